/*
 * Web authorization reply carrying only a correlation ID besides the inherited return code.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoWebAuthorizationResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "correlationID")
    private String correlationID;

}
