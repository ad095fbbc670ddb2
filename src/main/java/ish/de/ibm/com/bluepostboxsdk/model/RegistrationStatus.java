/*
 * Holds the state of one client registration: the current step, retry count, verification code,
 * identifiers, start time, and the last return code and message. The step is stored as the enum
 * constant's name and rebuilt on every read, and each step check compares that rebuilt value with
 * one constant. The VerificationCodeExpired step and startedDate drive two time checks that share
 * one five-day window: the time remaining, and a flag that turns true once the window has passed.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class RegistrationStatus implements Cloneable
{
    /**
     * Object.clone gives a shallow copy, so strings and the registrationData reference are shared
     * with the original. If cloning is refused, the error is logged and null is returned instead
     * of throwing.
     */
    public RegistrationStatus clone()
    {
        RegistrationStatus obj;
        try
        {
            obj = (RegistrationStatus)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            LoggingUtil.error(TAG, " .clone() not suported exception");
            obj = null;
        }
        return obj;
    }
    
    /**
     * Each constant's name is the string kept in registrationStep, and getRegistrationStep turns
     * it back with valueOf.
     */
    public enum REGISTRATION_STATUS_STEP
    {
        NotRegistered, Started, WaitingForKeys, WaitingForVerificationCode, WaitingForVerificationCodeResponse, BadVerificationCode, Fail, VerificationCodeExpired,
        WaitForResendVerificationCodeRequestResponse, Completed, DeregisterStarted
    }
    
    private static String TAG = RegistrationStatus.class.getName();
    /**
     * Stays -1 until setNrAvailableRetries is called.
     */
    private int nrAvailableRetries = -1;
    private String verificationCode;
    private String clientId;
    /**
     * Holds the constant's name from toString, not the enum value itself.
     */
    private String registrationStep;
    /**
     * Treated as milliseconds by the five-day arithmetic below and compared with
     * DateUtils.getNowDateTime().
     */
    private long startedDate;
    private boolean requiresTwoStepRegistration;
    private RegistrationData registrationData;
    private String providerId;
    private int returnCode;
    private String returnMessage;
    private long date;
    private String correlationId;
    private boolean isDeleted;
    
    public String getClientId()
    {
        return clientId;
    }
    
    public String getCorrelationId()
    {
        return correlationId;
    }
    
    public long getDate()
    {
        return date;
    }
    
    public boolean getIsDeleted()
    {
        return isDeleted;
    }
    
    public int getNrAvailableRetries()
    {
        return nrAvailableRetries;
    }
    
    public String getProviderId()
    {
        return providerId;
    }
    
    public RegistrationData getRegistrationData()
    {
        return registrationData;
    }
    
    /**
     * A step must have been set first. Enum.valueOf throws NullPointerException for a null name,
     * and so does every step check that calls this.
     */
    public REGISTRATION_STATUS_STEP getRegistrationStep()
    {
        return REGISTRATION_STATUS_STEP.valueOf(registrationStep);
    }
    
    /**
     * Computed only in VerificationCodeExpired; every other step gives 0. The window is
     * 5*24*3600*1000 = 432,000,000 ms. With startedDate 1,000,000 and now 101,000,000 the result
     * is 332,000,000 ms. Once the window has passed, the value goes negative rather than stopping
     * at 0.
     */
    public long getResendVerificationCodeTimeout()
    {
        long returnValue;
        if (isVerificationCodeExpired())
        {
            // time left in msec until 5 days after startedDate
            returnValue = startedDate + 5 /* days */* 24 /* hours */* 3600 /* sec */* 1000/* msec */- DateUtils.getNowDateTime();
        }
        else
        {
            returnValue = 0;
        }
        return returnValue;
    }
    
    public int getReturnCode()
    {
        return returnCode;
    }
    
    public String getReturnMessage()
    {
        return returnMessage;
    }
    
    public long getStartedDate()
    {
        return startedDate;
    }
    
    public String getVerificationCode()
    {
        // Never returns null: an unset code comes back as an empty string.
        return (verificationCode != null ? verificationCode : "");
    }
    
    public boolean isBadVerificationCode()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.BadVerificationCode);
    }
    
    public boolean isCompleted()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Completed);
    }
    
    public boolean isDeregisterStarted()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.DeregisterStarted);
    }
    
    public boolean isFailed()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Fail);
    }
    
    public boolean isNotRegistered()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.NotRegistered);
    }
    
    /**
     * True only in VerificationCodeExpired and only when strictly more than 432,000,000 ms have
     * passed since startedDate. That is the same point at which getResendVerificationCodeTimeout
     * drops below 0. At exactly five days the timeout is 0 and this is still false.
     */
    public boolean isResendVerificationCodeRequestAllowed()
    {
        boolean returnValue;
        if (isVerificationCodeExpired() && (DateUtils.getNowDateTime() - startedDate) > 5 /* days */* 24 /* hours */*
                3600 /* sec */* 1000/* msec */)
        {
            returnValue = true;
        }
        else
        {
            returnValue = false;
        }
        return returnValue;
    }
    
    public boolean isStarted()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.Started);
    }
    
    public boolean isTwoStepRegistration()
    {
        return requiresTwoStepRegistration;
    }
    
    public boolean isVerificationCodeExpired()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.VerificationCodeExpired);
    }
    
    public boolean isWaitingForKeys()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitingForKeys);
    }
    
    public boolean isWaitingForResendVerificationCodeRequestResponse()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitForResendVerificationCodeRequestResponse);
    }
    
    /**
     * Checks WaitingForVerificationCode; the security-code names of these two methods map to the
     * verification-code steps.
     */
    public boolean isWaitingForSecurityCode()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitingForVerificationCode);
    }
    
    public boolean isWaitingForSecurityCodeResponse()
    {
        return getRegistrationStep().equals(REGISTRATION_STATUS_STEP.WaitingForVerificationCodeResponse);
    }
    
    public void seIsTwoStepRegistration(boolean isTwoStepRegistration)
    {
        requiresTwoStepRegistration = isTwoStepRegistration;
    }
    
    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }
    
    public void setCorrelationId(String correlationId)
    {
        this.correlationId = correlationId;
    }
    
    public void setDate(long date)
    {
        this.date = date;
    }
    
    public void setIsDeleted(boolean isDeleted)
    {
        this.isDeleted = isDeleted;
    }
    
    public void setNrAvailableRetries(int tries)
    {
        nrAvailableRetries = tries;
    }
    
    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }
    
    public void setRegistrationData(RegistrationData registrationData)
    {
        this.registrationData = registrationData;
    }
    
    /**
     * Stores the constant's name; a null argument throws NullPointerException at toString.
     */
    public void setRegistrationStep(REGISTRATION_STATUS_STEP registrationStep)
    {
        this.registrationStep = registrationStep.toString();
    }
    
    public void setReturnCode(int returnCode)
    {
        this.returnCode = returnCode;
    }
    
    public void setReturnMessage(String returnMessage)
    {
        this.returnMessage = returnMessage;
    }
    
    public void setStartedDate(long time)
    {
        startedDate = time;
    }
    
    public void setVerificationCode(String verificationCode)
    {
        this.verificationCode = verificationCode;
    }
    
}
