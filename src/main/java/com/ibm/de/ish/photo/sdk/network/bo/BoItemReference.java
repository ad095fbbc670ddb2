/*
 * Holds one item ID read from the itemID key; BoCorrelatedResponse returns a list of these.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoItemReference implements Serializable {

    @SerializedName("itemID")
    private String  itemId;

    /**
     * @return the itemId
     */
    public String getItemId() {
        return itemId;
    }
}
