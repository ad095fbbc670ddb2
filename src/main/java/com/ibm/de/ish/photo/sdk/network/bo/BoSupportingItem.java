package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Item inside a supporting document. Only itemId and sequenceNo map to JSON keys; documentId is
 * set through setDocumentId.
 */
public class BoSupportingItem implements Serializable {

    /**
     * id has a getter but no setter; no method in this class writes it.
     */
    private int     id;
    private int     documentId;
    @SerializedName("itemID")
    private String  itemId;
    @SerializedName("sequenceNo")
    private int     sequenceNo;

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param documentId the documentId to set
     */
    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * @return the documentId
     */
    public int getDocumentId() {
        return documentId;
    }

    /**
     * @param sequenceNo the sequenceNo to set
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    /**
     * @return the itemId
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * @return the sequenceNo
     */
    public int getSequenceNo() {
        return sequenceNo;
    }
}
