package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Page of a supporting document. serverId maps JSON "ID" and partId maps "partID"; id and
 * documentId carry no JSON key annotation.
 */
public class BoPage implements Serializable {

    /**
     * id has only a getter; no method here writes it.
     */
    private int       id;
    private int       documentId;
    @SerializedName("partID")
    private String    partId;
    @SerializedName("ID")
    private String    serverId;
    @SerializedName("sequenceNo")
    private int       sequenceNo;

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
     * @param serverId the serverId to set
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * @return the documentId
     */
    public int getDocumentId() {
        return documentId;
    }

    /**
     * @param partId the partId to set
     */
    public void setPartId(String partId) {
        this.partId = partId;
    }

    /**
     * @param sequenceNo the sequenceNo to set
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    /**
     * @return the serverId
     */
    public String getServerId() {
        return serverId;
    }

    /**
     * @return the partId
     */
    public String getPartId() {
        return partId;
    }

    /**
     * @return the sequenceNo
     */
    public int getSequenceNo() {
        return sequenceNo;
    }
}
