package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Metadata entry. type selects how value is read: 0 text, 1 number, 2 date, 3 amount, 4 boolean.
 */
public class BoMetaInfo implements Serializable {

    /**
     * id and submissionId have no JSON key annotation and are set through their setters.
     */
    private int     id;
    private int     submissionId;
    @SerializedName("description")
    private String  description;
    @SerializedName("encrypted")
    private boolean encrypted;
    /**
     * No method in this class writes encryptedKeyId. It comes from the JSON "encryptedKeyID" key.
     */
    @SerializedName("encryptedKeyID")
    private int     encryptedKeyId;
    @SerializedName("hidden")
    private boolean hidden;
    @SerializedName("importance")
    private int     importance;
    @SerializedName("key")
    private String  key;
    @SerializedName("reference")
    private String  reference;
    @SerializedName("referenceType")
    private int     referenceType;
    @SerializedName("sequenceNo")
    private int     sequenceNo;
    @SerializedName("type")
    private int     type;
    /**
     * value is a string whatever the type, so callers parse numbers, dates, amounts and booleans
     * themselves.
     */
    @SerializedName("value")
    private String  value;

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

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
     * @return the importance
     */
    public int getImportance() {
        return importance;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the reference
     */
    public String getReference() {
        return reference;
    }

    /**
     * @return the referenceType
     */
    public int getReferenceType() {
        return referenceType;
    }

    /**
     * @return the sequenceNo
     */
    public int getSequenceNo() {
        return sequenceNo;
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
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @return whether the type is boolean
     */
    public boolean isBoolType() {
        // A type outside 0 to 4 makes all five type checks false.
        return type == 4;
    }

    /**
     * @return whether the type is amount
     */
    public boolean isAmountType() {
        return type == 3;
    }

    /**
     * @return whether the type is date
     */
    public boolean isDateType() {
        return type == 2;
    }

    /**
     * @return the encrypted
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * @return the hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @return whether the importance is high
     */
    public boolean isHighImportance() {
        // Only importance 1 counts as high; 0 and any other value do not.
        return importance == 1;
    }

    /**
     * @return whether the type is number
     */
    public boolean isNumberType() {
        return type == 1;
    }

    /**
     * @return whether the type is text
     */
    public boolean isTextType() {
        return type == 0;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param encrypted the encrypted to set
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * @param hidden the hidden to set
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param importance the importance to set
     */
    public void setImportance(int importance) {
        this.importance = importance;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param reference the reference to set
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * @param referenceType the referenceType to set
     */
    public void setReferenceType(int referenceType) {
        this.referenceType = referenceType;
    }

    /**
     * @param sequenceNo the sequenceNo to set
     */
    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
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

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
}
