/*
 * Wraps the "serverData" array as an ArrayList of ServerData. It does not extend BoBaseResponse,
 * so it carries no return code.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.ServerData;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Getter;

@Getter
public class BoServerDataListResponse implements Serializable {
    @SerializedName(value = "serverData")
    private ArrayList<ServerData> serverDataList;
}
