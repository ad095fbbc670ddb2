package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;
import com.ibm.de.ish.photo.sdk.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;

public class BoMessage implements Serializable {

    /**
     * JSON "ID" lands here. messageId and id are separate values, so getMessageID and getId must
     * not be swapped.
     */
    @SerializedName("ID")
    private int                 messageId;
    /**
     * sentTs keeps the server string as is. sentTimestamp is a separate long, and neither setter
     * updates the other.
     */
    @SerializedName("sentTS")
    private String              sentTs;
    @SerializedName("batchTS")
    private String              batchTs;
    @SerializedName("addressType")
    private int                 addressType;
    @SerializedName("address")
    private String              address;
    /**
     * encryptedKey and initializationVector are held as the raw JSON strings; nothing in this
     * class decodes them.
     */
    @SerializedName("encryptedKey")
    private String              encryptedKey;
    @SerializedName("initializationVector")
    private String              initializationVector;
    @SerializedName("subject")
    private String              subject;
    @SerializedName("shortMsg")
    private String              shortMsg;
    @SerializedName("detailedMsg")
    private String              detailedMsg;
    /**
     * highImportance and encrypted are false when their keys are missing.
     */
    @SerializedName("highImportance")
    private boolean             highImportance;
    @SerializedName("type")
    private int                 type;
    /**
     * Null when the JSON has no "attachments" key, so callers must check before iterating.
     */
    @SerializedName("attachments")
    private ArrayList<BoAttachment> attachments;

    @SerializedName("contextIdentifierType")
    private int                 contextIdentifierType;
    @SerializedName("contextIdentifier")
    private String              contextIdentifier;
    @SerializedName("encrypted")
    private boolean             encrypted;

    private int                 id;
    private int                 submissionId;
    private int                 photoId;
    private int                 photoGroupId;
    private int                 barcodeId;
    private boolean             isRead;
    private long                sentTimestamp;

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return the addressType
     */
    public int getAddressType() {
        return addressType;
    }

    /**
     * @return the attachments
     */
    public ArrayList<BoAttachment> getAttachments() {
        return attachments;
    }

    /**
     * @return the barcodeID
     */
    public int getBarcodeID() {
        return barcodeId;
    }

    /**
     * @return the batchTS
     */
    public String getBatchTS() {
        return batchTs;
    }

    /**
     * @return the contextIdentifier
     */
    public String getContextIdentifier() {
        return contextIdentifier;
    }

    /**
     * @return the contextIdentifierType
     */
    public int getContextIdentifierType() {
        return contextIdentifierType;
    }

    /**
     * @return the detailedMsg
     */
    public String getDetailedMsg() {
        return detailedMsg;
    }

    /**
     * @return the encryptedKey
     */
    public String getEncryptedKey() {
        return encryptedKey;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the initializationVector
     */
    public String getInitializationVector() {
        return initializationVector;
    }

    /**
     * @return the isRead
     */
    public boolean getIsRead() {
        return isRead;
    }

    /**
     * @return the messageID
     */
    public int getMessageID() {
        return messageId;
    }

    /**
     * @return the photoGroupID
     */
    public int getPhotoGroupID() {
        return photoGroupId;
    }

    /**
     * @return the photoID
     */
    public int getPhotoID() {
        return photoId;
    }

    /**
     * @return the sentTS
     */
    public String getSentTS() {
        return sentTs;
    }

    /**
     * @return the sentTimestamp
     */
    public long getSentTimestamp() {
        return sentTimestamp;
    }

    /**
     * @return the shortMsg
     */
    public String getShortMsg() {
        return shortMsg;
    }

    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * @return the submissionID
     */
    public int getSubmissionID() {
        return submissionId;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Only type -1 counts as a dummy. A message that is never given a type has type 0 and is not a
     * dummy.
     */
    public boolean isDummy() {
        return type == Constants.MESSAGE_TYPE_DUMMY;
    }

    /**
     * @return the encrypted
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * @return the highImportance
     */
    public boolean isHighImportance() {
        return highImportance;
    }

    /**
     * Only type 45 counts as a rescan, so isDummy and isRescan are never both true.
     */
    public boolean isRescan() {
        return type == Constants.MESSAGE_TYPE_RESCAN;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @param addressType the addressType to set
     */
    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    /**
     * @param attachments the attachments to set
     */
    public void setAttachments(ArrayList<BoAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * @param barcodeId the barcodeID to set
     */
    public void setBarcodeID(int barcodeId) {
        this.barcodeId = barcodeId;
    }

    /**
     * @param batchTs the batchTS to set
     */
    public void setBatchTS(String batchTs) {
        this.batchTs = batchTs;
    }

    /**
     * @param contextIdentifier the contextIdentifier to set
     */
    public void setContextIdentifier(String contextIdentifier) {
        this.contextIdentifier = contextIdentifier;
    }

    /**
     * @param contextIdentifierType the contextIdentifierType to set
     */
    public void setContextIdentifierType(int contextIdentifierType) {
        this.contextIdentifierType = contextIdentifierType;
    }

    /**
     * @param detailedMsg the detailedMsg to set
     */
    public void setDetailedMsg(String detailedMsg) {
        this.detailedMsg = detailedMsg;
    }

    /**
     * @param encrypted the encrypted to set
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * @param encryptedKey the encryptedKey to set
     */
    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    /**
     * @param highImportance the highImportance to set
     */
    public void setHighImportance(boolean highImportance) {
        this.highImportance = highImportance;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param initializationVector the initializationVector to set
     */
    public void setInitializationVector(String initializationVector) {
        this.initializationVector = initializationVector;
    }

    /**
     * @param isRead the isRead to set
     */
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * @param messageId the messageID to set
     */
    public void setMessageID(int messageId) {
        this.messageId = messageId;
    }

    /**
     * @param photoGroupId the photoGroupID to set
     */
    public void setPhotoGroupID(int photoGroupId) {
        this.photoGroupId = photoGroupId;
    }

    /**
     * @param photoId the photoID to set
     */
    public void setPhotoID(int photoId) {
        this.photoId = photoId;
    }

    /**
     * @param sentTs the sentTS to set
     */
    public void setSentTS(String sentTs) {
        this.sentTs = sentTs;
    }

    /**
     * @param sentTimestamp the sentTimestamp to set
     */
    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    /**
     * @param shortMsg the shortMsg to set
     */
    public void setShortMsg(String shortMsg) {
        this.shortMsg = shortMsg;
    }

    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @param submissionId the submissionID to set
     */
    public void setSubmissionID(int submissionId) {
        this.submissionId = submissionId;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }
}
