package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Folder of supporting documents. serverId holds the JSON "ID" string, while id is a separate int
 * with no JSON key annotation.
 */
public class BoFolder implements Serializable {

    private int                               id;
    private int                               submissionId;
    @SerializedName("ID")
    private String                            serverId;
    @SerializedName("name")
    private String                            name;
    /**
     * sequenceNo, encrypted, encryptedKeyId and timestamp keep their defaults (0, false) when the
     * JSON omits them.
     */
    @SerializedName("sequenceNo")
    private int                               sequenceNo;
    @SerializedName("encrypted")
    private boolean                           encrypted;
    @SerializedName("encryptedKeyID")
    private int                               encryptedKeyId;
    @SerializedName("timestamp")
    private long                              timestamp;
    /**
     * The JSON key is the singular "supportingDocument" but holds an array. The list starts empty,
     * so a folder built in code returns an empty list rather than null.
     */
    @SerializedName("supportingDocument")
    private List<BoSupportingDocument>        supportingDocuments = new ArrayList<BoSupportingDocument>();

    /**
     * Starts null, unlike supportingDocuments, and has no JSON key annotation.
     */
    private List<BoMetaInfo>                  metainfosList;
    /**
     * Public field with no accessors; code reads and writes it directly.
     */
    public boolean                            isRestructured;

    /** A map of supporting documents keyed by an integer. */
    private Map<Integer, BoSupportingDocument> supportingDocumentsMap;

    /**
     * @return the encryptedKeyID
     */
    public int getEncryptedKeyID() {
        return encryptedKeyId;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the metainfosList
     */
    public List<BoMetaInfo> getMetainfosList() {
        return metainfosList;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the sequenceNo
     */
    public int getSequenceNo() {
        return sequenceNo;
    }

    /**
     * @return the serverID
     */
    public String getServerID() {
        return serverId;
    }

    /**
     * @return the submissionID
     */
    public int getSubmissionID() {
        return submissionId;
    }

    /**
     * @return the supportingDocuments
     */
    public List<BoSupportingDocument> getSupportingDocuments() {
        return supportingDocuments;
    }
    
    /**
     * Returns null until setSupportingDocumentsHashMap is called.
     */
    public Map<Integer, BoSupportingDocument> getSupportingDocumentsMap() {
        return supportingDocumentsMap;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the encrypted
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * @param encrypted the encrypted to set
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * @param encryptedKeyId the encryptedKeyID to set
     */
    public void setEncryptedKeyID(int encryptedKeyId) {
        this.encryptedKeyId = encryptedKeyId;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param metainfosList the metainfosList to set
     */
    public void setMetainfosList(List<BoMetaInfo> metainfosList) {
        this.metainfosList = metainfosList;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param sequenceNo the sequenceNo to set
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    /**
     * @param serverId the serverID to set
     */
    public void setServerID(String serverId) {
        this.serverId = serverId;
    }

    /**
     * @param submissionId the submissionID to set
     */
    public void setSubmissionID(int submissionId) {
        this.submissionId = submissionId;
    }
    
    /**
     * Stores the given map itself, not a copy. It accepts any Map, and iteration order is whatever
     * that map keeps.
     */
    public void setSupportingDocumentsHashMap(final Map<Integer, BoSupportingDocument> supportingDocumentsLinkedHashMap) {
        this.supportingDocumentsMap = supportingDocumentsLinkedHashMap;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
