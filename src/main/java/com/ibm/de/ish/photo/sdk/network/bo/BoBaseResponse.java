package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base class for responses carrying a return code and message.
 */
public class BoBaseResponse implements Serializable {

    /**
     * BoRawResponse treats a returnCode of 0 as success and reads further fields only then.
     */
    @SerializedName("returnCode")
    protected int       returnCode;
    @SerializedName("returnMessage")
    protected String    returnMessage;

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
}
