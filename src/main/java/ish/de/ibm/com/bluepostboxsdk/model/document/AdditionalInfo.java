/*
 * Holds one key/value entry with its captions, context and root-context IDs and types, client and
 * provider IDs, importance, format type and index. The JSON-named fields come in through
 * SerializedName, while updateTime, receivedDataID, id and extraData have no annotation and are
 * set through setters. Captions exist in two forms, the list under the captions key and a separate
 * integer-keyed map, and nothing here copies one into the other.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdditionalInfo implements Serializable
{
    
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;
    /**
     * List form of the captions; it is kept apart from captionsMap.
     */
    @SerializedName("captions")
    private ArrayList<Caption> captions;
    /**
     * Context and root-context types are plain ints; no mapping to names is made here.
     */
    @SerializedName("contextType")
    private int contextType;
    @SerializedName("contextRootType")
    private int contextRootType;
    @SerializedName("contextID")
    private String contextID;
    @SerializedName("contextRootID")
    private String contextRootID;
    @SerializedName("clientID")
    private String clientID;
    @SerializedName("importance")
    private int importance;
    @SerializedName("providerID")
    private String providerID;
    @SerializedName("formatType")
    private int formatType;
    @SerializedName("index")
    private int index;
    private long updateTime;
    /**
     * Package-private and created empty with the object. It has no setter, so it is filled through
     * the reference returned by getCaptionsMap, and any change made there is seen by every holder
     * of this object.
     */
    Map<Integer, Caption> captionsMap = new HashMap<Integer, Caption>();
    private int receivedDataID;
    private int id;
    private String extraData;
    
    
    public ArrayList<Caption> getCaptions()
    {
        return captions;
    }
    
    public Map<Integer, Caption> getCaptionsMap()
    {
        return this.captionsMap;
    }
    
    public String getClientID()
    {
        return clientID;
    }
    
    public String getContextID()
    {
        return contextID;
    }
    
    public String getContextRootID()
    {
        return contextRootID;
    }
    
    public int getContextRootType()
    {
        return contextRootType;
    }
    
    public int getContextType()
    {
        return contextType;
    }
    
    public String getExtraData()
    {
        return extraData;
    }
    
    public int getFormatType()
    {
        return formatType;
    }
    
    public int getId()
    {
        return id;
    }
    
    public int getImportance()
    {
        return importance;
    }
    
    public int getIndex()
    {
        return index;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public String getProviderID()
    {
        return providerID;
    }
    
    public int getReceivedDataID()
    {
        return receivedDataID;
    }
    
    public long getUpdateTime()
    {
        return updateTime;
    }
    
    public String getValue()
    {
        return value;
    }
    
    /**
     * True only when extraData is exactly BP_FOLLOW_ON_COMPLETED_MANUALLY. Calling equals on the
     * literal makes a null extraData give false instead of throwing. Any other text, including a
     * difference in case, also gives false.
     */
    public boolean isManuallyUpdated()
    {
        if("BP_FOLLOW_ON_COMPLETED_MANUALLY".equals(extraData)){
            return true;
        }else{
            return false;
        }
    }
    
    public void setCaptions(ArrayList<Caption> captions)
    {
        this.captions = captions;
    }
    
    public void setClientID(String clientID)
    {
        this.clientID = clientID;
    }
    
    public void setContextID(String contextID)
    {
        this.contextID = contextID;
    }
    
    public void setContextRootID(String contextRootID)
    {
        this.contextRootID = contextRootID;
    }
    
    public void setContextRootType(int contextRootType)
    {
        this.contextRootType = contextRootType;
    }
    
    public void setContextType(int contextType)
    {
        this.contextType = contextType;
    }
    
    public void setExtraData(String extraData)
    {
        this.extraData = extraData;
    }
    
    public void setFormatType(int formatType)
    {
        this.formatType = formatType;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setImportance(int importance)
    {
        this.importance = importance;
    }
    
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public void setProviderID(String providerID)
    {
        this.providerID = providerID;
    }
    
    public void setReceivedDataID(int receivedDataID)
    {
        this.receivedDataID = receivedDataID;
    }
    
    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }
    
}
