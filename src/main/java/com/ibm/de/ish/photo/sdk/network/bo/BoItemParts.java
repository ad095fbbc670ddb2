/*
 * Pairs one item ID with its part IDs; BoRawResponse builds these by hand for entries carrying
 * both keys.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import java.io.Serializable;
import java.util.ArrayList;

public class BoItemParts implements Serializable {

    private String              itemId;
    private ArrayList<String>    partIds;

    /**
     * The part list starts empty and is filled through the getter, as there is no setter.
     */
    public BoItemParts() {
        partIds = new ArrayList<String>();
    }
    /**
     * @return the itemId
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * @return the partIds
     */
    public ArrayList<String> getPartIds() {
        return partIds;
    }
}
