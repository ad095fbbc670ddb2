/*
 * Provider list response: an array of Provider entries, the ID of the default provider and a
 * checksum string, all mapped by Gson.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.Provider;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoProvidersResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "defaultProviderID")
    private String defaultProviderID;
    @SerializedName(value = "checksum")
    private String checksum;
    @SerializedName(value = "providers")
    private Provider[] providers;
}
