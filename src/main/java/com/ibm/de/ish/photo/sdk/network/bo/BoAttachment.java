package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Attachment of a message. Only contentType, contentId and fileName carry an explicit JSON key,
 * and each key equals its field name.
 */
public class BoAttachment implements Serializable {

    private int     id;
    @SerializedName("contentType")
    private String  contentType;
    @SerializedName("contentId")
    private String  contentId;
    @SerializedName("fileName")
    private String  fileName;
    /**
     * setContent and getContent pass this array by reference, so later changes by a caller show in
     * this object.
     */
    private byte[]  content;
    /**
     * Starts null and stays so until setContentPath is called.
     */
    private String  contentPath = null;
    private int     messageId;

    /**
     * @return the content
     */
    public byte[] getContent() {
        return content;
    }

    /**
     * @return the contentId
     */
    public String getContentId() {
        return contentId;
    }

    public String getContentPath() {
        return contentPath;
    }

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }
    
    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * The accessor pair is spelled MessageID while the field is messageId.
     */
    public int getMessageID() {
        return messageId;
    }

    /**
     * @param content the content to set
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * @param contentId the contentId to set
     */
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @param fileName the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setMessageID(int messageId) {
        this.messageId = messageId;
    }

}
