/*
 * Attachment record sent by the server, with its ID, type, content, session key and read, archived
 * and zip flags. Gson fills it and it extends the base response, so it also carries the return
 * code and message. Lombok adds a getter for each field.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoAttachmentResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "attachmentID")
    private String attachmentID;
    @SerializedName(value = "attachmentType")
    private int attachmentType;
    @SerializedName(value = "archived")
    private boolean archived;
    @SerializedName(value = "clientID")
    private String clientID;
    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "contentType")
    private String contentType;
    @SerializedName(value = "correlationID")
    private String correlationID;
    @SerializedName(value = "expiryDate")
    private String expiryDate;
    @SerializedName(value = "messageID")
    private String messageID;
    @SerializedName(value = "providerID")
    private String providerID;
    @SerializedName(value = "read")
    private boolean read;
    @SerializedName(value = "sessionKey")
    private String sessionKey;
    /**
     * Gson reads this field from the key "tile", so renaming the field does not change which JSON
     * key it maps to.
     */
    @SerializedName(value = "tile")
    private String title;
    @SerializedName(value = "zip")
    private boolean zip;

}
