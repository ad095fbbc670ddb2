/*
 * Reply that restores archived data: one Message with its session key, sent date, and client,
 * provider and correlation IDs, plus the inherited return code.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoRestoreArchivedDataResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "clientID")
    private String clientID;
    @SerializedName(value = "correlationID")
    private String correlationId;
    @SerializedName(value = "message")
    private Message message;
    @SerializedName(value = "providerID")
    private String providerID;
    @SerializedName(value = "sessionKey")
    private String sessionKey;

    @SerializedName(value = "sentDate")
    private String sentDate;


}
