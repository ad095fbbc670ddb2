/*
 * Describes one node as Gson maps it from JSON. Its string IDs locate the node itself and its
 * parent, reference and root nodes, and an int type comes with each of those IDs. An index field
 * and a name sit alongside them. id and receivedDataID carry no @SerializedName and are otherwise
 * set through the setters. All accessors store and return values unchanged.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Node implements Serializable {

    private int id;
    @SerializedName("index")
    private int index;
    @SerializedName("nodeID")
    private String nodeID;
    @SerializedName("nodeName")
    private String nodeName;
    @SerializedName("nodeType")
    private int nodeType;
    /**
     * parentNodeID, referenceNodeID and rootNodeID are Strings of the same type as nodeID, each
     * paired with its own int type field.
     */
    @SerializedName("parentNodeID")
    private String parentNodeID;
    @SerializedName("parentNodeType")
    private int parentNodeType;
    private int receivedDataID;
    @SerializedName("referenceNodeID")
    private String referenceNodeID;
    @SerializedName("referenceNodeType")
    private int referenceNodeType;
    @SerializedName("rootNodeID")
    private String rootNodeID;
    /**
     * The JSON key is "rootNoteType", spelled as it is here. Changing the key string would stop
     * Gson from filling this field from payloads that use this spelling.
     */
    @SerializedName("rootNoteType")
    private int rootNoteType;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getNodeID() {
        return nodeID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getParentNodeID() {
        return parentNodeID;
    }

    public int getParentNodeType() {
        return parentNodeType;
    }

    public int getReceivedDataID() {
        return receivedDataID;
    }

    public String getReferenceNodeID() {
        return referenceNodeID;
    }

    public int getReferenceNodeType() {
        return referenceNodeType;
    }

    public String getRootNodeID() {
        return rootNodeID;
    }

    public int getRootNoteType() {
        return rootNoteType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public void setParentNodeID(String parentNodeID) {
        this.parentNodeID = parentNodeID;
    }

    public void setParentNodeType(int parentNodeType) {
        this.parentNodeType = parentNodeType;
    }

    public void setReceivedDataID(int receivedDataID) {
        this.receivedDataID = receivedDataID;
    }

    public void setReferenceNodeID(String referenceNodeID) {
        this.referenceNodeID = referenceNodeID;
    }

    public void setReferenceNodeType(int referenceNodeType) {
        this.referenceNodeType = referenceNodeType;
    }

    public void setRootNodeID(String rootNodeID) {
        this.rootNodeID = rootNodeID;
    }

    public void setRootNoteType(int rootNoteType) {
        this.rootNoteType = rootNoteType;
    }

}
