/*
 * Return code and message shared by the response types that extend it, read by Gson from
 * "returnCode" and "returnMessage".
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BoBaseResponse implements Serializable {
    @SerializedName(value = "returnCode")
    private int returnCode;
    @SerializedName(value = "returnMessage")
    private String returnMessage;

    /**
     * Static, so it can test a bare code; it returns true only for 13.
     */
    public static boolean isUpgradeRequired(int errorCode) {
        return errorCode == 13;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMessage() {
        return returnMessage;
    }
}
