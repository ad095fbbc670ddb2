/*
 * One sync entry for a provider and client, naming a message or attachment with its deleted,
 * archived and read flags and dates. It also has lists of Message and Attachment objects that are
 * set later through setters.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;

@Getter
public class BoSyncData implements Serializable {

    @SerializedName(value = "providerID")
    private String providerID;

    @SerializedName(value = "clientID")
    private String clientID;

    @SerializedName(value = "messageID")
    private String messageID;

    @SerializedName(value = "attachmentID")
    private String attachmentID;

    @SerializedName(value = "deleted")
    private boolean deleted;

    @SerializedName(value = "archived")
    private boolean archived;

    @SerializedName(value = "archivedDate")
    private String archivedDate;

    @SerializedName(value = "read")
    private boolean read;

    @SerializedName(value = "readDate")
    private String readDate;

    /**
     * Has no SerializedName, so Gson would match the key "messagesToSync" by field name; otherwise
     * it stays null until the setter runs.
     */
    private List<Message> messagesToSync;

    /**
     * The Lombok getter is turned off; getAttachmentList() below returns this list instead.
     */
    @Getter(AccessLevel.NONE)
    private List<Attachment> attachmentsToSync;

    public List<Attachment> getAttachmentList() {
        return attachmentsToSync;
    }

    public void setMessagesToSync(List<Message> messagesToSync) {
        this.messagesToSync = messagesToSync;
    }

    public void setAttachmentsToSync(List<Attachment> attachmentsToSync) {
        this.attachmentsToSync = attachmentsToSync;
    }

}
