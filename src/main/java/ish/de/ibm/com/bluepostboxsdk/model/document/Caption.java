/*
 * Holds one caption text with its language, plus a local id and the additionalInfoID it belongs
 * to. Only language and caption carry SerializedName keys; the two ids are set through the
 * constructor or the setters.
 */
package ish.de.ibm.com.bluepostboxsdk.model.document;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Caption implements Serializable
{
    private int id;
    private int additionalInfoID;
    @SerializedName("language")
    private String language;
    @SerializedName("caption")
    private String caption;
    
    public Caption()
    {
    }
    
    /**
     * associatedID is stored as additionalInfoID. The no-argument form leaves both ids at 0 and
     * the strings null.
     */
    public Caption(int id, int associatedID, String language, String caption)
    {
        this.id = id;
        this.additionalInfoID = associatedID;
        this.language = language;
        this.caption = caption;
    }
    
    public int getAdditionalInfoID()
    {
        return additionalInfoID;
    }
    
    public String getCaption()
    {
        return caption;
    }
    
    public int getId()
    {
        return id;
    }
    
    public String getLanguage()
    {
        return language;
    }
    
    public void setAdditionalInfoID(int associatedID)
    {
        this.additionalInfoID = associatedID;
    }
    
    public void setCaption(String caption)
    {
        this.caption = caption;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public void setLanguage(String language)
    {
        this.language = language;
    }
    
}
