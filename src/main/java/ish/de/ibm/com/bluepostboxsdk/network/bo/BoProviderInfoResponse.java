/*
 * Response with a template language string and a ProviderInfo object parsed from the nested
 * "provider" JSON object, read through getProviderInfo().
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoProviderInfoResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "templateLanguage")
    private String templateLanguage;
    @SerializedName(value = "provider")
    private ProviderInfo providerInfo;

}
