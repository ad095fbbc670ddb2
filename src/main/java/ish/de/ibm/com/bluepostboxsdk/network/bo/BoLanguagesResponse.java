/*
 * Response holding the list of Language objects from "languages". If the key is missing, Gson
 * leaves the list null.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.Language;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;

@Getter
public class BoLanguagesResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "languages")
    private List<Language> languages;

}
