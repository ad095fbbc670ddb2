/*
 * Request body for getting an access token, written by Gson under the keys shown. Building one
 * also runs the inherited field initializers, so version, API key, device and app identifier
 * values are read at construction time.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

/**
 * Used for Access Token Request
 *
 */
public class BoAccessTokenRequest extends BoBaseRequestParams {

    @SerializedName(value = "providerID")
    protected String providerID;
    @SerializedName(value = "clientID")
    protected String clientID;
    @SerializedName(value = "registrationDataHash")
    protected String registrationDataHash;
    @SerializedName(value = "correlationID")
    protected String correlationID;

    public BoAccessTokenRequest(String providerID, String clientID, String registrationDataHash, String correlationID) {
        super();
        this.providerID = providerID;
        this.clientID = clientID;
        this.registrationDataHash = registrationDataHash;
        this.correlationID = correlationID;
    }

}
