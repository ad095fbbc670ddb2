/*
 * Describes one item read by Gson: two integer type codes, an item ID and the IDs of its parts,
 * each taken from the key named on its field. BoSubmissionInfo keeps a list of these as its
 * initial items.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BoItemDocInfo implements Serializable {

    @SerializedName("type")
    private int                    type;
    @SerializedName("docInfoType")
    private int                    docInfoType;
    @SerializedName("itemID")
    private String                 itemId;
    /**
     * The singular key partID holds an array of strings.
     */
    @SerializedName("partID")
    private ArrayList<String>      partIds;

    /**
     * @return the itemId
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the docInfoType
     */
    public int getDocInfoType() {
        return docInfoType;
    }

    /**
     * @return the partIds
     */
    public ArrayList<String> getPartIds() {
        return partIds;
    }
}
