/*
 * Holds the state of one document submission as a plain mutable bean: its identifiers (submission
 * ID, number, correlation and process IDs), an encrypted key, the photo groups and folders it
 * carries, several counters, its type and its sent status. Every value is read and written through
 * plain accessors with no checks and no derived values. The counters are therefore kept in step
 * with the folders or photo groups only by whoever sets them. The type and status checks each
 * compare the stored enum against a single constant.
 */
package com.ibm.de.ish.photo.sdk.model;

import com.ibm.de.ish.photo.sdk.network.bo.BoFolder;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Submission extends BaseHistory {


    private List<Barcode> barcodes;
    private byte[] encryptedKey;
    private Map<Integer, PhotoGroup> photoGroupsMap;
    /**
     * Starts as an empty list and has no setter, so callers fill it through the list returned by
     * getFolders.
     */
    private List<BoFolder> folders = new ArrayList<>();

    /**
     * A new submission starts as NotSent, so isUnsent is true until setStatus changes it.
     */
    private SentStatus sentStatus = SentStatus.NotSent;
    private int infoType;
    private int photosCount;
    private int uploadedPhotosCount;
    private int id;
    private String submissionID;
    private int submissionNo;
    private String correlationID;
    private String processID;
    private SubmissionType type;
    private long creationTime;
    private int barcodesCount;
    private boolean restructured;

    /**
     * Public and written directly, unlike the private fields that go through accessors.
     */
    public boolean hasUnreadMessages;


    public int getBarcodesCount() {
        return barcodesCount;
    }

    public String getCorrelationID() {
        return correlationID;
    }

    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Returns the stored array itself, so changing its bytes changes this submission's key.
     */
    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    public List<BoFolder> getFolders() {
        return folders;
    }

    /**
     * Checks only the first folder: true when it exists and has at least one supporting document;
     * documents in later folders are never looked at.
     */
    public boolean hasItems() {
        return folders != null && folders.size() > 0 && folders.get(0).getSupportingDocuments() != null && folders.get(0).getSupportingDocuments().size() > 0;
    }

    public int getId() {
        return id;
    }

    public int getInfoType() {
        return infoType;
    }

    public Map<Integer, PhotoGroup> getPhotoGroupsMap() {
        return photoGroupsMap;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public String getProcessID() {
        return processID;
    }

    public SentStatus getStatus() {
        return sentStatus;
    }

    public String getSubmissionID() {
        return submissionID;
    }

    public int getSubmissionNo() {
        return submissionNo;
    }

    public SubmissionType getType() {
        return type;
    }

    public int getUploadedPhotosCount() {
        return uploadedPhotosCount;
    }

    /**
     * type has no default value, so this and the other type checks throw NullPointerException
     * until setType has been called.
     */
    public boolean isInvoice() {
        return type.equals(SubmissionType.Invoice);
    }

    public boolean isInvoiceWithKeyValues() {
        return type.equals(SubmissionType.InvoiceWithKeyValues);
    }

    public boolean isKeyValuePair() {
        return type.equals(SubmissionType.KeyValuePair);
    }

    public boolean isRestructured() {
        return restructured;
    }

    /**
     * isSent and isUnsent each test a single status value, so if SentStatus has any other value,
     * both return false for it.
     */
    public boolean isSent() {
        return sentStatus.equals(SentStatus.Sent);
    }


    public boolean isUnknown() {
        return type.equals(SubmissionType.Unknown);
    }

    public boolean isUnsent() {
        return sentStatus.equals(SentStatus.NotSent);
    }


    public void setBarcodesCount(int barcodesCount) {
        this.barcodesCount = barcodesCount;
    }

    public void setCorrelationID(String correlationID) {
        this.correlationID = correlationID;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setPhotoGroupsMap(Map<Integer, PhotoGroup> photoGroupsMap) {
        this.photoGroupsMap = photoGroupsMap;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    public void setRestructured(boolean restructured) {
        this.restructured = restructured;
    }


    public void setStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public void setSubmissionID(String submissionID) {
        this.submissionID = submissionID;
    }

    public void setSubmissionNo(int submissionNo) {
        this.submissionNo = submissionNo;
    }

    public void setType(SubmissionType type) {
        this.type = type;
    }

    public void setUploadedPhotosCount(int uploadedPhotosCount) {
        this.uploadedPhotosCount = uploadedPhotosCount;
    }
}
