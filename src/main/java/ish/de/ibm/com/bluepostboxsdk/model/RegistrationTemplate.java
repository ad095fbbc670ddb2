/*
 * Read-only description of a registration form: a terms-of-service URL, short and long
 * descriptions, a two-step message and an array of fields. There are no setters, so the fields are
 * set only by a deserializer such as Gson, using the SerializedName keys.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.Serializable;

public class RegistrationTemplate implements Serializable, Cloneable
{
    /**
     * Shallow copy: the registrationFields array is shared, so changing an element through the
     * copy changes the original as well. Null is returned if cloning is refused.
     */
    public RegistrationTemplate clone()
    {
        RegistrationTemplate obj;
        try
        {
            obj = (RegistrationTemplate)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            LoggingUtil.error(TAG, " .clone() not suported exception");
            obj = null;
        }
        return obj;
    }
    
    private static final String TAG = RegistrationTemplate.class.getName();
    /**
     * The JSON key is tosURL, with a capital URL, while the field is tosUrl.
     */
    @SerializedName("tosURL")
    private String tosUrl;
    @SerializedName("description")
    private String description;
    @SerializedName("longDescription")
    private String longDescription;
    @SerializedName("twoStepMessage")
    private String twoStepMessage;
    @SerializedName("registrationFields")
    private RegistrationField[] registrationFields;
    
    public String getDescription()
    {
        return description;
    }
    
    public String getLongDescription()
    {
        return longDescription;
    }
    
    public RegistrationField[] getRegistrationFields()
    {
        return registrationFields;
    }
    
    public String getTosUrl()
    {
        return tosUrl;
    }
    
    public String getTwoStepMessage()
    {
        return twoStepMessage;
    }
}
