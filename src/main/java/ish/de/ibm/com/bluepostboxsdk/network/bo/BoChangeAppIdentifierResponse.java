/*
 * Reply to an app identifier change. It holds a correlation ID and the access token as a plain
 * string, not as an AuthenticationData object.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoChangeAppIdentifierResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "correlationID")
    private String correlationID;
    @SerializedName(value = "accessToken")
    private String accessToken;

}
