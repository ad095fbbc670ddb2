package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoEncryptedKey implements Serializable {

    @SerializedName("ID")
    private int     keyId;
    @SerializedName("value")
    private String  value;
    @SerializedName("initializationVector")
    private String  initializationVector;
    /**
     * keyBytes and ivBytes are not derived from value or initializationVector here. They stay null
     * until their setters are called, and the setters keep the caller's arrays.
     */
    private byte[]  keyBytes;
    private byte[]  ivBytes;

    /**
     * @return the keyId
     */
    public int getKeyId() {
        return keyId;
    }

    /**
     * @param keyBytes the keyBytes to set
     */
    public void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param ivBytes the ivBytes to set
     */
    public void setIvBytes(byte[] ivBytes) {
        this.ivBytes = ivBytes;
    }

    /**
     * @return the initializationVector
     */
    public String getInitializationVector() {
        return initializationVector;
    }

    /**
     * @return the keyBytes
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     * @return the ivBytes
     */
    public byte[] getIvBytes() {
        return ivBytes;
    }
}
