/*
 * Response with a registration correlation ID and a private and public key as strings. It is
 * Serializable through BoBaseResponse.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public class BoProviderKeysResponse extends BoBaseResponse {

    @SerializedName(value = "registrationCorrelationID")
    private String registrationCorrelationID;

    @SerializedName(value = "privateKey")
    private String privateKey;

    @SerializedName(value = "publicKey")
    private String publicKey;

}
