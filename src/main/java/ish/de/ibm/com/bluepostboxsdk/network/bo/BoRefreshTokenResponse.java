/*
 * Token refresh reply with a correlation ID and the renewed credentials.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.AuthenticationData;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoRefreshTokenResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "correlationID")
    private String correlationID;

    /**
     * The "accessToken" key holds a JSON object mapped to AuthenticationData, not a string.
     */
    @SerializedName(value = "accessToken")
    private AuthenticationData authenticationData;

}
