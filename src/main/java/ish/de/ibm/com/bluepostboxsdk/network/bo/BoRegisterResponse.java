/*
 * Registration reply. It carries credentials, a correlation ID, the client ID and client key, a
 * registration data hash for the app, and a private and public key pair, all read by Gson.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoRegisterResponse extends BoBaseResponse implements Serializable {

    /**
     * "accessToken" is parsed as an AuthenticationData object, as in BoRefreshTokenResponse.
     */
    @SerializedName(value = "accessToken")
    private AuthenticationData authenticationData;

    @SerializedName(value = "registrationCorrelationID")
    private String registrationCorrelationID;
    @SerializedName(value = "clientKey")
    private String clientKey;
    @SerializedName(value = "clientID")
    private String clientID;

    @SerializedName(value = "registrationDataHashForApp")
    private String registrationDataHashForApp;

    @SerializedName(value = "privateKey")
    private String privateKey;

    @SerializedName(value = "publicKey")
    private String publicKey;

}
