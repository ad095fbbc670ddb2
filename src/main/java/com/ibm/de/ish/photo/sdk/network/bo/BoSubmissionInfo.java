/*
 * Describes one submission as read by Gson: a batch timestamp and correlation ID, the initial
 * items, restructuring as a folder list, metadata entries and encrypted keys. BoMessagesResponse
 * carries a list of these.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BoSubmissionInfo implements Serializable {

    @SerializedName("batchTS")
    private String                     batchTs;
    @SerializedName("batchCorrelationID")
    private String                     batchCorrelationId;
    /**
     * The singular key initialItem maps to a JSON array of BoItemDocInfo.
     */
    @SerializedName("initialItem")
    private ArrayList<BoItemDocInfo>   initialItems;
    /**
     * A single object whose own folder key wraps the folder array.
     */
    @SerializedName("restructureInfo")
    private BoFolderList               restructureInfo;
    @SerializedName("metaInfo")
    private ArrayList<BoMetaInfo>      metaInfos;
    /**
     * Each key arrives with its value and initialization vector as strings.
     */
    @SerializedName("encryptedKey")
    private ArrayList<BoEncryptedKey>  encryptedKeys;

    /**
     * @return the batchTS
     */
    public String getBatchTs() {
        return batchTs;
    }
    
    /**
     * @return the batchCorrelationId
     */
    public String getBatchCorrelationId() {
        return batchCorrelationId;
    }

    /**
     * @return the initialItems
     */
    public ArrayList<BoItemDocInfo> getInitialItems() {
        return initialItems;
    }

    /**
     * @return the restructureInfo
     */
    public BoFolderList getRestructureInfo() {
        return restructureInfo;
    }

    /**
     * @return the metaInfos
     */
    public ArrayList<BoMetaInfo> getMetaInfos() {
        return metaInfos;
    }

    /**
     * @return the encryptedKeys
     */
    public ArrayList<BoEncryptedKey> getEncryptedKeys() {
        return encryptedKeys;
    }
}
