/*
 * Ping reply with a correlation ID, an update-required flag and the latest SDK version string,
 * plus the inherited return code.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Getter;

@Getter
public class BoPingResponse extends BoBaseResponse implements Serializable {

    @SerializedName(value = "correlationID")
    private String correlationID;

    /**
     * Lombok's getter is turned off so the accessor is the getMustUpdate() below, not the
     * isMustUpdate() Lombok makes for booleans.
     */
    @Getter(AccessLevel.NONE)
    @SerializedName(value = "mustUpdate")
    private boolean mustUpdate;

    @SerializedName(value = "sdkLatestVersion")
    private String sdkLatestVersion;

    public boolean getMustUpdate() {
        return mustUpdate;
    }

}
