/*
 * Provider and client ID pair used as an entry of BoSyncDataFromServer's deregister list; Lombok
 * adds getters and setters.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class BoDeregistration implements Serializable {

    @SerializedName(value = "providerID")
    private String providerID;

    @SerializedName(value = "clientID")
    private String clientID;
}
