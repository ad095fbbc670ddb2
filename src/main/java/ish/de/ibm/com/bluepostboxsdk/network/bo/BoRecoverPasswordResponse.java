/*
 * Password recovery reply carrying a correlation ID and a master key string, alongside the
 * inherited return code.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoRecoverPasswordResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "correlationID")
    private String correlationId;

    @SerializedName(value = "masterKey")
    private String masterKey;

}
