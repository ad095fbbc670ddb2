package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class BoDeregisterResponse extends BoBaseResponse implements Serializable {

    /**
     * Mapped from the JSON key "registrationCorrelationID", even though the field and its getter
     * use the deregistration name.
     */
    @SerializedName(value = "registrationCorrelationID")
    private String deregistrationCorrelationID;

}
