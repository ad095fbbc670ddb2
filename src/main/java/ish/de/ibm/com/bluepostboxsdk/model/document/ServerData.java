/*
 * Mirrors the JSON layout of ReceivedData, with the same keys for messages, nodes, additional
 * infos, IDs, session key and sent date. It offers setters only for clientID, id, providerID and
 * sessionKey. The lists and sentDate can therefore be filled only by deserialization or
 * reflection.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerData implements Serializable {

    @SerializedName("additionalInfos")
    private ArrayList<AdditionalInfo> additionalInfos;
    @SerializedName("clientID")
    private String clientID;
    private int id;
    @SerializedName("messages")
    private ArrayList<Message> messages;
    @SerializedName("nodes")
    private ArrayList<Node> nodes;
    @SerializedName("providerID")
    private String providerID;
    @SerializedName("sentDate")
    private String sentDate;
    @SerializedName("sessionKey")
    private String sessionKey;

    public ArrayList<AdditionalInfo> getAdditionalInfos() {
        return additionalInfos;
    }

    public String getClientID() {
        return clientID;
    }

    public int getId() {
        return id;
    }

    /**
     * The getters return the stored lists themselves, which are null when the JSON lacks the
     * matching key.
     */
    public ArrayList<Message> getMessages() {
        return messages;
    }

    public ArrayList<Node> getNodes() {
        return nodes;
    }

    public String getProviderID() {
        return providerID;
    }

    public String getSentDate() {
        return sentDate;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

}
