/*
 * Builds the SDK's error values: each static factory pairs a message with a code and goes through
 * the single private constructor. Messages are either fixed text or come from ErrorManager
 * getters, and codes are either ErrorManager constants, ErrorManager getters or values the caller
 * supplies. Several factories share one code and differ only in message, such as the three
 * initialisation errors and the three network errors. Code checks like isPasswordRequiredError
 * therefore match a whole group. Only databaseError and unexpectedError keep a cause; every other
 * factory passes null.
 */
package ish.de.ibm.com.bluepostboxsdk.error;

/**
 * Unchecked error with a numeric code next to the message. Callers tell errors apart by
 * getErrorCode, not by subclass. Codes come from ErrorManager.
 */
public class BluePostBoxError extends RuntimeException
{

    /**
     * Set once by the constructor; because it is public it can be read directly as well as through
     * getErrorCode.
     */
    public int errorCode;

    /**
     * Private, so the static factories are the only way to create an instance; throwable becomes
     * the exception cause and may be null.
     */
    private BluePostBoxError(String errorMessage, int errorCode, Throwable throwable)
    {
        super(errorMessage, throwable);
        this.errorCode = errorCode;
    }

    /**
     * Keeps the database failure as the cause, so getCause and the printed stack trace show the
     * underlying exception.
     */
    public static BluePostBoxError databaseError(Throwable throwable)
    {

        return new BluePostBoxError(ErrorManager.getDatabaseErrorMessage(), ErrorManager.getDatabaseErrorCode(), throwable);
    }

    public static BluePostBoxError deleteRegistrationError()
    {
        return new BluePostBoxError("Only failed registrations can be removed", ErrorManager.DELETE_REGISTRATION_ERROR_CODE, null);
    }

    public static BluePostBoxError deregistrationError()
    {
        return new BluePostBoxError(ErrorManager.getDeregisterFromDefaultRegistrationMessage(), ErrorManager.getDeregisterFromDefaultRegistrationErrorCode(), null);
    }

    public static BluePostBoxError duplicatedRegistrationNotAllowed()
    {
        return new BluePostBoxError(" A registration with same data already exists.", ErrorManager.DUPLICATE_REGISTRATION_ERROR_CODE, null);
    }

    public static BluePostBoxError duplicatedResendVerificationCodeRequest()
    {
        return new BluePostBoxError(" A resend verification code request is already in progress.", ErrorManager.RESEND_VERIFICATION_CODE_ALREADY_IN_PROGRESS_ERROR_CODE, null);
    }

    public static BluePostBoxError duplicatedVerificationCodeRequest()
    {
        return new BluePostBoxError(" A verification code request is already in progress.", ErrorManager.VERIFICATION_CODE_ALREADY_IN_PROGRESS_ERROR_CODE, null);
    }

    /**
     * The three initialisation factories share getInitialisationErrorCode, so a caller checking
     * only the code cannot tell them apart; only the message text differs.
     */
    public static BluePostBoxError initialisationErorMissingApiKey()
    {
        return new BluePostBoxError(ErrorManager.getInitMissingApiKeyErrorMessage(), ErrorManager.getInitialisationErrorCode(), null);
    }

    public static BluePostBoxError initialisationErorMissingAppVersion()
    {
        return new BluePostBoxError(ErrorManager.getInitMissingAppVersionErrorMessage(), ErrorManager.getInitialisationErrorCode(), null);
    }

    public static BluePostBoxError initialisationErorMissingContext()
    {
        return new BluePostBoxError(ErrorManager.getInitMissingContextErrorMessage(), ErrorManager.getInitialisationErrorCode(), null);
    }

    public static BluePostBoxError internatError()
    {
        return new BluePostBoxError(ErrorManager.getUnexpectedErrorMessage(), ErrorManager.getUnexpectedErrorCode(), null);
    }

    /**
     * Returns false for null and for any exception that is not a BluePostBoxError, since
     * instanceof is false in both cases. Otherwise it compares codes, so an error from
     * securityPasswordRequiredError returns true and one from securityPasswordMismatchError
     * returns false unless ErrorManager gives both the same code.
     */
    public static boolean isPasswordRequiredError(Exception error)
    {
        return  error instanceof BluePostBoxError && ( ( BluePostBoxError ) error ).getErrorCode() == ErrorManager.getSecurityPasswordRequiredErrorCode();
    }

    /**
     * itemName is handed to ErrorManager to build the message; the code is the same whatever item
     * is named.
     */
    public static BluePostBoxError itemNotFoundError(String itemName)
    {
        return new BluePostBoxError(ErrorManager.getItemNotFoundMessage(itemName), ErrorManager.ITEM_NOT_FOUND_ERROR_CODE, null);
    }

    public static BluePostBoxError missingDbAttachmentError()
    {
        return new BluePostBoxError("Unable to get attachment from database.", ErrorManager.MISSING_ATTACHMENT__ERROR_CODE, null);
    }

    public static BluePostBoxError missingDbMessageError()
    {
        return new BluePostBoxError("Unable to get message from database.", ErrorManager.MISSING_MESSAGE__ERROR_CODE, null);
    }

    public static BluePostBoxError missingDbRecoverStatusError()
    {
        return new BluePostBoxError("Unable to get recover status from database.", ErrorManager.MISSING_RECOVER_STATUS_ERROR_CODE, null);
    }

    public static BluePostBoxError missingDbRegistrationStatusError()
    {
        return new BluePostBoxError(ErrorManager.getMissingRegistrationStatusErrorMessage(), ErrorManager.getMissingRegistrationStatusErrorCode(), null);
    }

    public static BluePostBoxError missingLanguageFileError()
    {
        return new BluePostBoxError(ErrorManager.getMissingLanguageFileErrorMessage(), ErrorManager.getMissingLanguageFileErrorCode(), null);
    }

    public static BluePostBoxError mqttNotConnecttedError()
    {
        return new BluePostBoxError(ErrorManager.getMqttNotConnectedErrorMessage(), ErrorManager.getMqttNotConnectedErrorCode(), null);
    }

    /**
     * The three network factories share getNetworkConnectErrorCode and differ only in message, so
     * code checks treat a failed connect, no internet and a lost connection alike.
     */
    public static BluePostBoxError networkConnectError()
    {
        return new BluePostBoxError(ErrorManager.getNetworkConnectErrorMessage(), ErrorManager.getNetworkConnectErrorCode(), null);
    }

    public static BluePostBoxError networkConnectErrorNoInternet()
    {
        return new BluePostBoxError(ErrorManager.getNetworkConnectNoInternetErrorMessage(), ErrorManager.getNetworkConnectErrorCode(), null);
    }

    public static BluePostBoxError networkConnectionLostError()
    {
        return new BluePostBoxError(ErrorManager.getNetworkConnectionLostErrorMessage(), ErrorManager.getNetworkConnectErrorCode(), null);
    }

    public static BluePostBoxError noDefaultProviderError()
    {
        return new BluePostBoxError(ErrorManager.getDefaultProviderMissingErrorMessage(), ErrorManager.getDefaultProviderMissingErrorCode(), null);
    }

    public static BluePostBoxError noDefaultRegistrationError()
    {
        return new BluePostBoxError(" Curently there is not default registration.", ErrorManager.NO_DEFAULT_REGISTRATION_ERROR_CODE, null);
    }

    public static BluePostBoxError noRecoverPasswordInProgress()
    {
        return new BluePostBoxError(ErrorManager.getNotExistingRecoverPasswordErrorMessage(), ErrorManager.getNotExistingRecoverPasswordErrorCode(), null);
    }

    public static BluePostBoxError noValidatedRegistrationError()
    {
        return new BluePostBoxError(" Curently there is no validated registration.", ErrorManager.NO_VALIDATED_REGISTRATION_ERROR_CODE, null);
    }

    public static BluePostBoxError nullOrEmptyParameterError()
    {
        return new BluePostBoxError("Null or empty parameter not allowed.", ErrorManager.NULL_OR_EMPTY_ERROR_CODE, null);
    }

    public static BluePostBoxError permissionDeniedError()
    {
        return new BluePostBoxError(ErrorManager.getPermissionDeniedMessage(), ErrorManager.getPermissionDenied_errorCode(), null);
    }

    /**
     * Both message and code come from the caller, so the code need not be one of ErrorManager's;
     * no cause is kept.
     */
    public static BluePostBoxError providerKeysError(String errorMessage, int errorCode)
    {
        return new BluePostBoxError(errorMessage, errorCode, null);
    }

    public static BluePostBoxError publishError()
    {
        return new BluePostBoxError("Unable to publish the message.", ErrorManager.PUBLISH_ERROR_CODE, null);
    }

    public static BluePostBoxError recoverPasswordAlreadyInProgressError()
    {
        return new BluePostBoxError(ErrorManager.getRecoverPasswordAlreadyInProgressMessage(), ErrorManager.getRecoverPasswordAlreadyInProgressErrorCode(), null);
    }

    public static BluePostBoxError recoverPasswordInternalError()
    {
        return new BluePostBoxError(ErrorManager.RECOVER_PASSWORD_ERROR_MESSAGE, ErrorManager.RECOVER_PASSWORD_ERROR_CODE, null);
    }

    public static BluePostBoxError requestResendVerificationCodeNotAllowed()
    {
        return new BluePostBoxError("Resend verification code request not allowed.", ErrorManager.RESEND_VERIFICATION_CODE_NOT_ALLOWED_ERROR_CODE, null);
    }

    public static BluePostBoxError requestResendVerificationCodeTimeOutError()
    {
        return new BluePostBoxError(ErrorManager.getResendVerificationCodeTimeOutErrorMessage(), ErrorManager.getResendVerificationCodeTimeOutErrorCode(), null);
    }

    public static BluePostBoxError securityPasswordMismatchError()
    {
        return new BluePostBoxError(ErrorManager.getSecurityPasswordMismatchErrorMessage(), ErrorManager.getSecurityPasswordMismatchErrorCode(), null);
    }

    public static BluePostBoxError securityPasswordRequiredError()
    {
        return new BluePostBoxError(ErrorManager.getSecurityPasswordRequiredErrorMessage(), ErrorManager.getSecurityPasswordRequiredErrorCode(), null);
    }

    public static BluePostBoxError securityUserPasswordAlreadySetError()
    {
        return new BluePostBoxError(ErrorManager.getSecurityUserPasswordAlreadySetMessage(), ErrorManager.getSecurityUserPasswordAlreadySetErrorCode(), null);
    }

    public static BluePostBoxError securityUserPasswordNotSet()
    {
        return new BluePostBoxError(ErrorManager.getSecurityUserPasswordNotSetMessage(), ErrorManager.getSecurityUserPasswordNotSetErrorCode(), null);
    }

    public static BluePostBoxError segmentSequenceMissingLastSegment()
    {
        return new BluePostBoxError(ErrorManager.getSegmentSequenceMissingLastSegmentMessage(), ErrorManager.getSegmentSequenceMissingLastSegmentErrorCode(), null);
    }

    public static BluePostBoxError segmentSequenceNotComplete()
    {
        return new BluePostBoxError(ErrorManager.getSegmentSequenceNotCompleteMessage(), ErrorManager.getSegmentSequenceNotCompleteErrorCode(), null);
    }

    /**
     * Same shape as providerKeysError: the given message and code pass through unchanged and no
     * cause is kept.
     */
    public static BluePostBoxError serverError(String errorMessage, int errorCode)
    {
        return new BluePostBoxError(errorMessage, errorCode, null );
    }

    /**
     * The only factory that takes a caller-chosen code together with a cause.
     */
    public static BluePostBoxError unexpectedError(String message, int code, Throwable cause )
    {
        return new BluePostBoxError(message, code, cause );
    }

    public static BluePostBoxError upgradeRequiredError()
    {
        return new BluePostBoxError("Version outdated, update is mandatory.", ErrorManager.UPGRADE_REQUIRED_ERROR_CODE, null);
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Returns the parent message unchanged, which is the errorMessage passed to the constructor.
     */
    @Override
    public String getMessage()
    {
        return super.getMessage();
    }
}
