package ish.de.ibm.com.bluepostboxsdk.model;

import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;

/**
 * An object to hold information about password recovery process
 */
public class RecoverPasswordStatus {

    /**
     * These are the wire values of recoverPasswordStep. The isX checks compare against them
     * exactly and case-sensitively.
     */
    public static final String BAD_VERIFICATION_CODE = "BadVerificationCode";

    public static final String COMPLETE = "Completed";

    public static final String FAIL = "Failed";

    public static final String STARTED = "Started";

    public static final String VERIFICATION_CODE_EXPIRED = "VerificationCodeExpired";

    public static final String WAIT_FOR_RESEND_VERIFICATION_CODE_RESPONSE = "WaitForResendVerificationCodeRequestResponse";

    public static final String WAITING_FOR_VERIFICATION_CODE =
            "WaitingForVerificationCode";

    public static final String WAITING_FOR_VERIFICATION_CODE_RESPONSE =
            "WaitingForVerificationCodeResponse";

    private static String TAG = RecoverPasswordStatus.class.getName();

    private String clientId;

    private String correlationId;

    private long date;

    private int id;

    /**
     * -1 marks a count that has not been set, which is distinct from 0 retries left.
     */
    private int nrAvailableRetries = -1;

    private String providerId;

    private String recoverPasswordStep;

    private int returnCode;

    private String returnMessage;

    /**
     * startedDate is compared with DateUtils.getNowDateTime(), so it must share that clock's unit.
     * The 432000000 window equals five days only in milliseconds.
     */
    private long startedDate;

    private String verificationCode;

    /**
     * Get the client id
     * 
     * @return
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Get the correlation id
     * 
     * @return
     */
    public String getCorrelationId() {
        return correlationId;
    }

    /**
     * Get the date
     * 
     * @return
     */
    public long getDate() {
        return date;
    }

    /**
     * Get the id of the current RecoverPasswordStatus
     */
    public int getId() {
        return id;
    }

    public int getNrAvailableRetries() {
        return nrAvailableRetries;
    }

    /**
     * Get the provider id
     * 
     * @return
     */
    public String getProviderId() {
        return providerId;
    }

    /**
     * Get the recover password step
     * 
     * @return
     */
    public String getRecoverPasswordStep() {
        return recoverPasswordStep;
    }

    // Remaining time until a new verification code may be requested (5 days after start)
    public long getResendVerificationCodeTimeout() {
        // Nonzero only in the expired step. Example: startedDate 0 and now 86400000 (one day
        // later) gives 345600000, four days left. After five days the result turns negative.
        if (isVerificationCodeExpired()) {
            return startedDate + 432000000L
                    - DateUtils.getNowDateTime();
        }
        return 0;
    }

    /**
     * Get the return code of the request
     * 
     * @return
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Get the return message
     * 
     * @return
     */
    public String getReturnMessage() {
        return returnMessage;
    }

    public long getStartedDate() {
        return startedDate;
    }

    /**
     * Get the verification code
     * 
     * @return
     */
    public String getVerificationCode() {
        return verificationCode;
    }

    /**
     * Is the step in bad verification code
     * 
     * @return
     */
    public boolean isBadVerificationCode() {
        // The step must be set before any isX check. Each check calls equals on it, and a null
        // step throws a NullPointerException.
        return this.recoverPasswordStep.equals(BAD_VERIFICATION_CODE);
    }

    public boolean isCompleted() {
        return this.recoverPasswordStep.equals(COMPLETE);
    }

    public boolean isFailed() {
        return this.recoverPasswordStep.equals(FAIL);
    }

    public boolean isResendVerificationCodeRequestAllowed() {
        // True exactly when getResendVerificationCodeTimeout would return a negative value: the
        // step is expired and more than 432000000 ms have passed since startedDate. At exactly
        // 432000000 ms it is still false.
        return this.isVerificationCodeExpired()
                && (DateUtils.getNowDateTime() - this.startedDate) > 432000000L;
    }

    public boolean isStarted() {
        return this.recoverPasswordStep.equals(STARTED);
    }

    public boolean isVerificationCodeExpired() {
        return this.recoverPasswordStep.equals(VERIFICATION_CODE_EXPIRED);
    }

    public boolean isWaitingForResendVerificationCodeRequestResponse() {
        return this.recoverPasswordStep
                .equals(WAIT_FOR_RESEND_VERIFICATION_CODE_RESPONSE);
    }

    public boolean isWaitingForVerificationCode() {
        return this.recoverPasswordStep.equals(WAITING_FOR_VERIFICATION_CODE);
    }

    public boolean isWaitingForVerificationCodeResponse() {
        return this.recoverPasswordStep
                .equals(WAITING_FOR_VERIFICATION_CODE_RESPONSE);
    }

    /**
     * Set the client id
     * 
     * @param clientId
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Set the correlation id
     * 
     * @param correlationId
     */
    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    /**
     * Set the date
     * 
     * @param date
     */
    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Set the id of current RecoverPasswordStatus
     * 
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setNrAvailableRetries(int nrAvailableRetries) {
        this.nrAvailableRetries = nrAvailableRetries;
    }

    /**
     * Set the provider id
     * 
     * @param providerId
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * Set the recover password step
     * 
     * @param recoverPasswordStep
     */
    public void setRecoverPasswordStep(String recoverPasswordStep) {
        this.recoverPasswordStep = recoverPasswordStep;
    }

    /**
     * Set the return code
     * 
     * @param returnCode
     */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Set the return message
     * 
     * @param returnMessage
     */
    public void setReturnMessage(String returnMessage) {
        this.returnMessage = returnMessage;
    }

    public void setStartedDate(long startedDate) {
        this.startedDate = startedDate;
    }

    /**
     * Set the verification code
     * 
     * @param verificationCode
     */
    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

}
