/*
 * Response shape that adds a correlation ID and a list of item references to the base return code
 * and message, read by Gson from correlationID and itemID.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BoCorrelatedResponse extends BoBaseResponse {

    @SerializedName("correlationID")
    private String              correlationId;
    /**
     * Each element is an object with its own itemID key, not a bare string.
     */
    @SerializedName("itemID")
    private List<BoItemReference>    itemIds;

    /**
     * @return the correlationId
     */
    public String getCorrelationId() {
        return correlationId;
    }

    /**
     * @return the itemIds
     */
    public List<BoItemReference> getItemIds() {
        return itemIds;
    }
}
