/*
 * Reply to a resend-verification-code request. It tells which flow the code belongs to, along with
 * the client, correlation and provider IDs.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class BoResendVerificationCodeResponse extends BoBaseResponse implements Serializable {

    /**
     * Values of "process" that choose the flow; any other value makes both checks return false.
     */
    private static final int REGISTRATION_PROCESS = 1;
    private static final int RECOVERY_PASSWORD_PROCESS = 2;
    @SerializedName(value = "clientID")
    private String clientId;
    @SerializedName(value = "correlationID")
    private String correlationId;
    @SerializedName(value = "providerID")
    private String providerId;
    /**
     * The setter is turned off, so processType is set only by deserialization, while the other
     * fields get Lombok setters.
     */
    @Setter(AccessLevel.NONE)
    @SerializedName(value = "process")
    private int processType;

    public boolean isRegistrationPasswordProcess() {
        return processType == REGISTRATION_PROCESS;
    }

    public boolean isRecoverPasswordProcess() {
        return processType == RECOVERY_PASSWORD_PROCESS;
    }
}
