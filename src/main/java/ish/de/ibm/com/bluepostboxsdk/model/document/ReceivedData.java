/*
 * Groups one batch of deserialized data: a client and provider ID, a session key, a sent date, and
 * lists of messages, nodes and additional infos. Gson fills the annotated fields from JSON. The
 * setters let callers replace any field, including whole lists.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceivedData implements Serializable {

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
    /**
     * The sent date is kept as the String from the JSON, while Message stores its own sentDate as
     * a long.
     */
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
     * The getters hand out the stored lists themselves, so changes a caller makes to a returned
     * list also change this object's contents.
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

    public void setAdditionalInfos(ArrayList<AdditionalInfo> additionalInfos) {
        this.additionalInfos = additionalInfos;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    public void setNodes(ArrayList<Node> nodes) {
        this.nodes = nodes;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

}
