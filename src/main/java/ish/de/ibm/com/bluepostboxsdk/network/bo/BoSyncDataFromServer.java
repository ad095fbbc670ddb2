/*
 * Sync payload from the server with sync entries, additional info and deregistrations. It also
 * holds a syncData object and a SyncType that callers set afterwards.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class BoSyncDataFromServer implements Serializable {
    @SerializedName(value = "syncList")
    private List<BoSyncData> syncList;
    @SerializedName(value = "additionalInfos")
    private List<AdditionalInfo> additionalInfos;
    @SerializedName(value = "deregisterList")
    private List<BoDeregistration> deregisterList;
    /**
     * Untyped holder with no declared key, set through setSyncData.
     */
    private Object syncData;
    /**
     * Stays UNKNOWN until setSyncType is called.
     */
    @Setter
    private SyncType syncType = SyncType.UNKNOWN;

    public void setSyncData(Object syncData) {
        this.syncData = syncData;
    }

}
