/*
 * Holds one attachment: its ID, type, title, content type, inline content string and zip flag, its
 * read and archived state with their dates as strings, an expiry date and a received time. The
 * content can also sit in a file. readContent takes contentPath, reads that file through FileUtils
 * and decrypts it with the CryptoFacade password routine into contentAsByte. Callers therefore set
 * contentPath, call readContent and then use getContentAsByte; before that call, or when no path
 * is set, the byte array keeps whatever it held.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.Serializable;

public class Attachment implements Serializable
{
    @SerializedName("attachmentID")
    private String attachmentId;
    @SerializedName("attachmentType")
    private int attachmentType;
    @SerializedName("title")
    private String title;
    @SerializedName("contentType")
    private String contentType;
    @SerializedName("content")
    private String content;
    /**
     * Has no SerializedName key; readContent is the only method here that uses it.
     */
    private String contentPath;
    /**
     * Has no setter; readContent is the only place that assigns it.
     */
    private byte[] contentAsByte;
    /**
     * Carries the JSON key zip and is read through getZipFlag; nothing here unpacks the content.
     */
    @SerializedName("zip")
    private boolean zipFlag;
    private int id;
    private int messageID;
    @SerializedName("read")
    private boolean isRead;
    @SerializedName("readDate")
    private String readDate;
    @SerializedName("archived")
    private boolean isArchived;
    @SerializedName("archivedDate")
    private String archivedDate;
    @SerializedName("expiryDate")
    private String expiryDate;
    /**
     * A long, unlike the read, archived and expiry dates, which are strings.
     */
    private long receivedDate;
    
    public String getArchivedDate()
    {
        return archivedDate;
    }
    
    public String getAttachmentId()
    {
        return attachmentId;
    }
    
    public int getAttachmentType()
    {
        return attachmentType;
    }
    
    public String getContent()
    {
        return content;
    }
    
    public byte[] getContentAsByte()
    {
        return contentAsByte;
    }
    
    public String getContentPath()
    {
        return contentPath;
    }
    
    public String getContentType()
    {
        return contentType;
    }
    
    public String getExpiryDate()
    {
        return expiryDate;
    }
    
    public int getId()
    {
        return id;
    }
    
    /**
     * Boxes the primitive flag, so it never returns null.
     */
    public Boolean getIsArchived()
    {
        return isArchived;
    }
    
    public Boolean getIsRead()
    {
        return isRead;
    }
    
    public int getMessageID()
    {
        return messageID;
    }
    
    public String getReadDate()
    {
        return readDate;
    }
    
    public long getReceivedDate()
    {
        return receivedDate;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public boolean getZipFlag()
    {
        return zipFlag;
    }
    
    /**
     * A null or empty path skips both the read and the decryption and leaves contentAsByte
     * unchanged. Each call reads and decrypts the file again and replaces the previous bytes.
     */
    public void readContent()
    {
        if (!StrUtils.isNullOrEmpty(getContentPath()))
        {
            CryptoFacade cryptoFacade = CryptoFacade.getInstance();
            contentAsByte = cryptoFacade.decryptBytesWithPassword(FileUtils.getContentFromFile(getContentPath()));
        }
    }
    
    public void setArchivedDate(String archivedDate)
    {
        this.archivedDate = archivedDate;
    }
    
    public void setAttachmentId(String attachmentId)
    {
        this.attachmentId = attachmentId;
    }
    
    public void setAttachmentType(int attachmentType)
    {
        this.attachmentType = attachmentType;
    }
    
    public void setContent(String content)
    {
        this.content = content;
    }
    
    public void setContentPath(String contentPath)
    {
        this.contentPath = contentPath;
    }
    
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }
    
    public void setExpiryDate(String expiryDate)
    {
        this.expiryDate = expiryDate;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    /**
     * The Boolean is unboxed into a primitive, so passing null throws NullPointerException.
     */
    public void setIsArchived(Boolean isArchived)
    {
        this.isArchived = isArchived;
    }
    
    public void setIsRead(Boolean isRead)
    {
        this.isRead = isRead;
    }
    
    public void setMessageID(int messageID)
    {
        this.messageID = messageID;
    }
    
    public void setReadDate(String readDate)
    {
        this.readDate = readDate;
    }
    
    public void setReceivedDate(long receivedDate)
    {
        this.receivedDate = receivedDate;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setZipFlag(boolean zipFlag)
    {
        this.zipFlag = zipFlag;
    }
}
