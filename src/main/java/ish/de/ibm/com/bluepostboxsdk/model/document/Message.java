/*
 * Holds one message as Gson maps it from JSON, together with local state such as deletion,
 * new-message and to-do flags that callers set afterwards. Fields annotated with @SerializedName
 * take their JSON key from the annotation, which differs from the field name for the archived and
 * read flags. Everything is reached through plain getters and setters that store or return values
 * without checks or copies. The only derived container, the attachment map, is filled separately
 * from the attachment list.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Message implements Serializable {

    /**
     * archivedDate, expiryDate and readDate stay as the Strings found in the JSON, while
     * receivedDate and sentDate below are longs; this class converts between none of them.
     */
    @SerializedName("archivedDate")
    private String archivedDate;
    @SerializedName("attachments")
    private ArrayList<Attachment> attachments;
    private String clientID;
    @SerializedName("contextID")
    private String contextID;
    @SerializedName("contextRootID")
    private String contextRootID;
    @SerializedName("contextRootType")
    private int contextRootType;
    @SerializedName("contextType")
    private int contextType;
    @SerializedName("expiryDate")
    private String expiryDate;
    @SerializedName("icon")
    private String icon;
    @SerializedName("iconType")
    private int iconType;
    private int id;
    @SerializedName("importance")
    private int importance;
    /**
     * The JSON key is "archived", not the field name. getIsArchived boxes this primitive, and
     * setIsArchived unboxes its Boolean argument, so passing null throws a NullPointerException.
     */
    @SerializedName("archived")
    private boolean isArchived;
    private boolean isDeleted;
    /**
     * Every instance created through the constructor starts as new, and stays so until
     * setIsNewMessage(false) is called.
     */
    private boolean isNewMessage = true;
    /**
     * The JSON key is "read". As with the archived flag, setIsRead(null) throws a
     * NullPointerException when the argument is unboxed.
     */
    @SerializedName("read")
    private boolean isRead;
    private boolean isRestoringFromArchive;
    @SerializedName("longDescription")
    private String longDescription;
    @SerializedName("messageID")
    private String messageID;
    @SerializedName("messageType")
    private int messageType;
    private String providerID;
    @SerializedName("readDate")
    private String readDate;
    private int receivedDataID;
    private long receivedDate;
    private long sentDate;
    @SerializedName("shortDescription")
    private String shortDescription;
    @SerializedName("subject")
    private String subject;

    /**
     * Both flags are boxed and stay null until set, so callers can tell "not yet known" from an
     * explicit false. Their getters then return null, and unboxing that result without a check
     * throws.
     */
    private Boolean hasOpenToDos = null;
    private Boolean hasToDos  = null;

    /**
     * Package-private and created empty for each instance. setAttachments never touches it, so it
     * holds only what callers put in through the map that getAttachmentTableMap returns.
     */
    Map<Integer,Attachment> attachmentsMap = new HashMap<>();

    public String getArchivedDate() {
        return archivedDate;
    }

    /**
     * Returns the live map rather than a copy, so entries a caller adds or removes change this
     * message's map.
     */
    public Map<Integer, Attachment> getAttachmentTableMap() {
        return attachmentsMap;
    }

    /**
     * Returns the stored list reference, which is null until deserialization or setAttachments
     * supplies a list.
     */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public String getClientID() {
        return clientID;
    }

    public String getContextID() {
        return contextID;
    }

    public String getContextRootID() {
        return contextRootID;
    }

    public int getContextRootType() {
        return contextRootType;
    }

    public int getContextType() {
        return contextType;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public Boolean getHasOpenToDos()  { return hasOpenToDos; }

    public Boolean getHasToDos()  { return hasToDos; }

    public String getIcon() {
        return icon;
    }

    public int getIconType() {
        return iconType;
    }

    public int getId() {
        return id;
    }

    public int getImportance() {
        return importance;
    }

    public Boolean getIsArchived() {
        return isArchived;
    }

    public boolean getIsDeleted()  { return isDeleted; }

    public Boolean getIsRead() {
        return isRead;
    }

    public boolean getIsRestoringFromArchive()  { return isRestoringFromArchive; }

    public String getLongDescription() {
        return longDescription;
    }

    public String getMessageID() {
        return messageID;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getReadDate() {
        return readDate;
    }

    public int getReceivedDataID() {
        return receivedDataID;
    }

    public long getReceivedDate() {
        return receivedDate;
    }

    public long getSentDate() {
        return sentDate;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isNewMessage() {
        return isNewMessage;
    }

    public void setArchivedDate(String archivedDate) {
        this.archivedDate = archivedDate;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    public void setContextRootID(String contextRootID) {
        this.contextRootID = contextRootID;
    }

    public void setContextRootType(int contextRootType) {
        this.contextRootType = contextRootType;
    }

    public void setContextType(int contextType) {
        this.contextType = contextType;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setHasOpenToDos(Boolean hasOpenToDos)  { this.hasOpenToDos = hasOpenToDos; }

    public void setHasToDos(Boolean hasToDos)  { this.hasToDos = hasToDos; }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setIsArchived(Boolean isArchived) {
        this.isArchived = isArchived;
    }

    public void setIsDeleted(boolean isDeleted)  { this.isDeleted = isDeleted; }

    public void setIsNewMessage(boolean isNewMessage) {
        this.isNewMessage = isNewMessage;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setReadDate(String readDate) {
        this.readDate = readDate;
    }

    public void setReceivedDataID(int receivedDataID) {
        this.receivedDataID = receivedDataID;
    }

    public void setReceivedDate(long receivedDate) {
        this.receivedDate = receivedDate;
    }

    public void setRestoringFromArchive(boolean isRestoringFromArchive) {
        this.isRestoringFromArchive = isRestoringFromArchive;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

}
