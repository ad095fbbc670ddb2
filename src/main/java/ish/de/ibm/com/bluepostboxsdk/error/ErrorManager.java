/*
 * Keeps the SDK's error vocabulary as pairs of an int code and an English message held in static
 * final fields, so a failure can be reported with a fixed number and text. Callers read the public
 * fields directly. The private ones are reached only through the static getters below, each of
 * which returns its field unchanged, with no state and no side effect. getBluePostBoxError is the
 * one routine that builds an object: it passes an existing BluePostBoxError through and wraps
 * anything else with the code 1000 pair. getItemNotFoundMessage is the one message built at call
 * time, by formatting a key into a template.
 */
package ish.de.ibm.com.bluepostboxsdk.error;

/**
 * Central table of numeric error codes and their messages. Codes fall into bands: 1000-1018 for
 * general and SDK errors, 2000-2011 for password, recovery and provider errors, 2100-2101 for
 * segment sequences, and 3000-3100 for registration and configuration. 13 stands outside these
 * bands.
 */
public class ErrorManager {

    /**
     * Holds the fully qualified name from Class.getName,
     * ish.de.ibm.com.bluepostboxsdk.error.ErrorManager, fixed once when the class is initialised.
     */
    public static final String TAG = ErrorManager.class.getName();

    /**
     * Code 13 pairs with UPGRADE_REQUIRED_ERROR_MESSAGE; both are public and have no getter, so
     * callers read the fields directly.
     */
    public static final int UPGRADE_REQUIRED_ERROR_CODE = 13;
    /**
     * No two code constants in this class share a value, and the order of declaration carries no
     * meaning, so 1018 placed above 1017 has no effect. Each public code here pairs with the
     * public message field of matching name further down.
     */
    public static final int DUPLICATE_REGISTRATION_ERROR_CODE = 1013;
    public static final int VERIFICATION_CODE_ALREADY_IN_PROGRESS_ERROR_CODE = 1014;
    public static final int RESEND_VERIFICATION_CODE_ALREADY_IN_PROGRESS_ERROR_CODE = 1015;
    public static final int NULL_OR_EMPTY_ERROR_CODE = 1016;
    public static final int NO_DEFAULT_REGISTRATION_ERROR_CODE = 1018;
    public static final int NO_VALIDATED_REGISTRATION_ERROR_CODE = 1017;
    public static final int MISSING_MESSAGE__ERROR_CODE = 1006;
    public static final int MISSING_ATTACHMENT__ERROR_CODE = 1007;
    public static final int RECOVER_PASSWORD_ERROR_CODE = 1008;
    public static final int RESEND_VERIFICATION_CODE_NOT_ALLOWED_ERROR_CODE = 1009;
    public static final int MISSING_RECOVER_STATUS_ERROR_CODE = 1010;
    public static final int PUBLISH_ERROR_CODE = 1011;

    /**
     * 3001 pairs with DELETE_REGISTRATION_MESSAGE and 3002 with the format template
     * ITEM_NOT_FOUND_MESSAGE; the other three codes in this band are private and are read through
     * their getters.
     */
    public static final int DELETE_REGISTRATION_ERROR_CODE = 3001;
    public static final int ITEM_NOT_FOUND_ERROR_CODE = 3002;
    private static final int DEREGISTER_FROM_DEFAULT_REGISTRATION_ERROR_CODE = 3000;
    private static final int PERMISSION_DENIED_ERROR_CODE = 3010;
    private static final int MISSING_LANGUAGE_FILE_ERROR_CODE = 3100;

    /**
     * Several public messages start with a space character, which is part of the value, so code
     * that compares, joins or trims these strings must allow for it.
     */
    public static final String DUPLICATE_REGISTRATION_ERROR_MESSAGE = " A registration with same data already exists.";
    public static final String VERIFICATION_CODE_ALREADY_IN_PROGRESS_ERROR_MESSAGE = " A verification code request is already in progress.";
    public static final String RESEND_VERIFICATION_CODE_ALREADY_IN_PROGRESS_ERROR_MESSAGE = " A resend verification code request is already in progress.";
    public static final String NULL_OR_EMPTY_ERROR_MESSAGE = "Null or empty parameter not allowed.";
    public static final String NO_DEFAULT_REGISTRATION_ERROR_MESSAGE = " Curently there is not default registration.";
    public static final String NO_VALIDATED_REGISTRATION_ERROR_MESSAGE = " Curently there is no validated registration.";
    public static final String MISSING_MESSAGE_ERROR_MESSAGE = "Unable to get message from database.";
    public static final String MISSING_ATTACHMENT_ERROR_MESSAGE = "Unable to get attachment from database.";
    public static final String RECOVER_PASSWORD_ERROR_MESSAGE = "Internal recover password error.";
    public static final String RESEND_VERIFICATION_CODE_NOT_ALLOWED_ERROR_MESSAGE = "Resend verification code request not allowed.";
    public static final String MISSING_RECOVER_STATUS_ERROR_MESSAGE = "Unable to get recover status from database.";
    public static final String PUBLISH_ERROR_MESSAGE = "Unable to publish the message.";
    public static final String UPGRADE_REQUIRED_ERROR_MESSAGE = "Version outdated, update is mandatory.";
    public static final String DELETE_REGISTRATION_MESSAGE = "Only failed registrations can be removed";

    private static final String DEREGISTER_FROM_DEFAULT_REGISTRATION_MESSAGE = "Unable to unregister from default registration";
    private static final String PERMISSION_DENIED_MESSAGE = "No permission to configure endpoints";
    /**
     * Template with exactly one %s slot, filled only by getItemNotFoundMessage; its code is the
     * public ITEM_NOT_FOUND_ERROR_CODE, 3002.
     */
    private static final String ITEM_NOT_FOUND_MESSAGE = "Item with id %s doesn't exist";
    private static final String MISSING_LANGUAGE_FILE_ERROR_MESSAGE = "Language file is missing";

    /**
     * Code 1000 is the fallback that getBluePostBoxError assigns to any exception that is not
     * already a BluePostBoxError, so changing it changes the code of every wrapped foreign
     * exception.
     */
    private static final int UNEXPECTED_ERROR_CODE = 1000;
    private static final String UNEXPECTED_ERROR_MESSAGE = "Unexpected error occurred.";

    private static final int DATABASE_ERROR_CODE = 1001;
    private static final String DATABASE_ERROR_MESSAGE = "Database error occurred.";

    private static final int MISSING_REGISTRATION_STATUS_ERROR_CODE = 1002;
    private static final String MISSING_REGISTRATION_STATUS_ERROR_MESSAGE = "Unable to get registration status for specified provider.";

    /**
     * One code, 1003, serves all three SDK initialisation messages below; only the message tells
     * which setting was absent, the application context, the API key or the app version.
     */
    private static final int INITIALISATION_ERROR_CODE = 1003;

    private static final int SERVER_UNAVAILABLE_ERROR_CODE = 1004;
    private static final String SERVER_UNAVAILABLE_ERROR_MESSAGE = "Server is unavailable";

    /**
     * Code 1005 stands beside three connection messages, so callers must pick the message to tell
     * a plain connect failure from no internet or a lost connection, since the code alone cannot.
     */
    private static final int NETWORK_CONNECT_ERROR_CODE = 1005;
    private static final String NETWORK_CONNECT_ERROR_MESSAGE = "Unable to connect to network.";
    private static final String NETWORK_CONNECT_NO_INTERNET_ERROR_MESSAGE = "Unable to connect to network. No internet connection available";


    private static final String NETWORK_CONNECTION_LOST_ERROR_MESSAGE = "Network connection lost.";

    /**
     * 1012 is declared apart from the public 1000-band codes above and, unlike them, is private,
     * read through getMqttNotConnectedErrorCode.
     */
    private static final int MQTT_NOT_CONNECTED_ERROR_CODE = 1012;
    private static final String MQTT_NOT_CONNECTED_ERROR_MESSAGE = "Mqtt is not connected.";


    private static final String INIT_MISSING_CONTEXT_ERROR_MESSAGE = "SDK was not properly initialised. Application context is missing.";

    private static final String INIT_MISSING_API_KEY_ERROR_MESSAGE = "SDK was not properly initialised. API KEY is missing.";

    private static final String INIT_MISSING_APP_VERSION_ERROR_MESSAGE = "SDK was not properly initialised. AppVersion is missing.";

    /**
     * The four password messages match codes 2000 to 2003 in the same order: required, mismatch,
     * already set, not set.
     */
    private static final String SECURITY_PASSWORD_REQUIRED_ERROR_MESSAGE = "Security error, password required";
    private static final String SECURITY_PASSWORD_MISMATCH_ERROR_MESSAGE = "Security error, password mismatch";
    private static final String SECURITY_USER_PASSWORD_ALREADY_SET_MESSAGE = "Security error,user password already set";
    private static final String SECURITY_USER_PASSWORD_NOT_SET_MESSAGE = "Security error, user password needs to be set firstly";

    private static final int SECURITY_PASSWORD_REQUIRED_ERROR_CODE = 2000;
    private static final int SECURITY_PASSWORD_MISMATCH_ERROR_CODE = 2001;
    private static final int SECURITY_USER_PASSWORD_ALREADY_SET_ERROR_CODE = 2002;
    private static final int SECURITY_USER_PASSWORD_NOT_SET_ERROR_CODE = 2003;

    /**
     * The recovery codes are not sequential: not started is 2010, already in progress is 2006 and
     * time out is 2011, so code that tests ranges must not assume adjacent numbers.
     */
    private static final int NOT_EXISTING_RECOVER_PASSWORD_ERROR_CODE = 2010;
    private static final String NOT_EXISTING_RECOVER_PASSWORD_ERROR_MESSAGE = "Recover password not started";
    private static final int RECOVER_PASSWORD_ALREADY_IN_PROGRESS_ERROR_CODE = 2006;
    private static final String RECOVER_PASSWORD_ALREADY_IN_PROGRESS_MESSAGE = "Recover password already in progress";
    private static final String RESEND_VERIFICATION_CODE_TIME_OUT_ERROR_MESSAGE = "Recover password is in time out";
    private static final int RECOVER_PASSWORD_TIME_OUT_ERROR_CODE = 2011;

    private static final int PROVIDER_PUBLIC_KEY_MISSING_ERROR_CODE = 2007;
    private static final String PROVIDER_PUBLIC_KEY_MISSING_ERROR_MESSAGE = "Provider's public key missing";

    private static final int DEFAULT_PROVIDER_MISSING_ERROR_CODE = 2008;
    private static final String DEFAULT_PROVIDER_MISSING_ERROR_MESSAGE = "Default provider is missing";

    private static final int DEFAULT_REGISTRATION_MISSING_ERROR_CODE = 2009;
    private static final String DEFAULT_REGISTRATION_MISSING_ERROR_MESSAGE = "Default registration is missing";

    /**
     * 2100 and 2101 tell apart a segment sequence reported as not complete from one in which no
     * segment carries last_segment.
     */
    private static final int SEGMENT_SEQUENCE_NOT_COMPLETE_ERROR_CODE = 2100;
    private static final String SEGMENT_SEQUENCE_NOT_COMPLETE_MESSAGE = "The segment sequence is not complete";

    private static final int SEGMENT_SEQUENCE_MISSING_LAST_SEGMENT_ERROR_CODE = 2101;
    private static final String SEGMENT_SEQUENCE_MISSING_LAST_SEGMENT_MESSAGE = "No segment with last_segment was found";

    /**
     * Passes a BluePostBoxError through unchanged. Any other exception becomes an unexpected error
     * with code 1000. The exception e itself is handed on as the cause. A null e fails the
     * instanceof test and is handed on as a null cause.
     */
    public static BluePostBoxError getBluePostBoxError(Exception e) {
        // An existing BluePostBoxError is returned as the same instance, keeping its own code and
        // message; only other exceptions are relabelled with 1000 and the unexpected error text.
        return (e instanceof BluePostBoxError ? (BluePostBoxError) e : BluePostBoxError.unexpectedError(getUnexpectedErrorMessage(), getUnexpectedErrorCode(), e));
    }

    public static int getUnexpectedErrorCode() {
        return UNEXPECTED_ERROR_CODE;
    }

    public static String getUnexpectedErrorMessage() {
        return UNEXPECTED_ERROR_MESSAGE;
    }

    public static int getDatabaseErrorCode() {
        return DATABASE_ERROR_CODE;
    }

    public static String getDatabaseErrorMessage() {
        return DATABASE_ERROR_MESSAGE;
    }

    /**
     * Returns 1003 for every initialisation failure; pair it with whichever of
     * getInitMissingContextErrorMessage, getInitMissingApiKeyErrorMessage or
     * getInitMissingAppVersionErrorMessage fits the absent setting.
     */
    public static int getInitialisationErrorCode() {
        return INITIALISATION_ERROR_CODE;
    }

    public static String getInitMissingContextErrorMessage() {
        return INIT_MISSING_CONTEXT_ERROR_MESSAGE;
    }

    public static String getInitMissingApiKeyErrorMessage() {
        return INIT_MISSING_API_KEY_ERROR_MESSAGE;
    }

    public static String getInitMissingAppVersionErrorMessage() {
        return INIT_MISSING_APP_VERSION_ERROR_MESSAGE;
    }

    public static int getMissingRegistrationStatusErrorCode() {
        return MISSING_REGISTRATION_STATUS_ERROR_CODE;
    }

    public static String getMissingRegistrationStatusErrorMessage() {
        return MISSING_REGISTRATION_STATUS_ERROR_MESSAGE;
    }

    /**
     * Returns 2007, which sits in the 2000 band although its message concerns a provider's public
     * key rather than a password.
     */
    public static int getProviderPublicKeyMissingErrorCode() {
        return PROVIDER_PUBLIC_KEY_MISSING_ERROR_CODE;
    }

    public static String getProviderPublicKeyMissingErrorMessage() {
        return PROVIDER_PUBLIC_KEY_MISSING_ERROR_MESSAGE;
    }


    static public String getNetworkConnectErrorMessage() {
        return NETWORK_CONNECT_ERROR_MESSAGE;
    }

    static public int getNetworkConnectErrorCode() {
        return NETWORK_CONNECT_ERROR_CODE;
    }

    static public String getMqttNotConnectedErrorMessage() {
        return MQTT_NOT_CONNECTED_ERROR_MESSAGE;
    }

    static public int getMqttNotConnectedErrorCode() {
        return MQTT_NOT_CONNECTED_ERROR_CODE;
    }

    static public int getServerUnavailableErrorCode() {
        return SERVER_UNAVAILABLE_ERROR_CODE;
    }

    static public String getServerUnavailableErrorMessage() {
        return SERVER_UNAVAILABLE_ERROR_MESSAGE;
    }

    /**
     * Has no code of its own; it shares 1005 from getNetworkConnectErrorCode, as does
     * getNetworkConnectionLostErrorMessage.
     */
    static public String getNetworkConnectNoInternetErrorMessage() {
        return NETWORK_CONNECT_NO_INTERNET_ERROR_MESSAGE;
    }

    static public String getNetworkConnectionLostErrorMessage() {
        return NETWORK_CONNECTION_LOST_ERROR_MESSAGE;
    }

    static public String getSecurityPasswordRequiredErrorMessage() {
        return SECURITY_PASSWORD_REQUIRED_ERROR_MESSAGE;
    }

    static public String getSecurityPasswordMismatchErrorMessage() {
        return SECURITY_PASSWORD_MISMATCH_ERROR_MESSAGE;
    }

    static public String getSecurityUserPasswordAlreadySetMessage() {
        return SECURITY_USER_PASSWORD_ALREADY_SET_MESSAGE;
    }

    static public String getSecurityUserPasswordNotSetMessage() {
        return SECURITY_USER_PASSWORD_NOT_SET_MESSAGE;
    }

    /**
     * Returns 2000; the three getters after it return 2001, 2002 and 2003, matching the message
     * getters above in the same order.
     */
    static public int getSecurityPasswordRequiredErrorCode() {
        return SECURITY_PASSWORD_REQUIRED_ERROR_CODE;
    }

    static public int getSecurityPasswordMismatchErrorCode() {
        return SECURITY_PASSWORD_MISMATCH_ERROR_CODE;
    }

    static public int getSecurityUserPasswordAlreadySetErrorCode() {
        return SECURITY_USER_PASSWORD_ALREADY_SET_ERROR_CODE;
    }

    static public int getSecurityUserPasswordNotSetErrorCode() {
        return SECURITY_USER_PASSWORD_NOT_SET_ERROR_CODE;
    }

    static public int getRecoverPasswordAlreadyInProgressErrorCode() {
        return RECOVER_PASSWORD_ALREADY_IN_PROGRESS_ERROR_CODE;
    }

    static public String getRecoverPasswordAlreadyInProgressMessage() {
        return RECOVER_PASSWORD_ALREADY_IN_PROGRESS_MESSAGE;
    }

    /**
     * Returns 3000, the private code paired with the message for a failed deregistration from the
     * default registration.
     */
    static public int getDeregisterFromDefaultRegistrationErrorCode() {
        return DEREGISTER_FROM_DEFAULT_REGISTRATION_ERROR_CODE;
    }

    static public String getDeregisterFromDefaultRegistrationMessage() {
        return DEREGISTER_FROM_DEFAULT_REGISTRATION_MESSAGE;
    }

    /**
     * Returns 2008, which lies between the recovery codes 2006 and 2010 rather than next to them.
     */
    static public int getDefaultProviderMissingErrorCode() {
        return DEFAULT_PROVIDER_MISSING_ERROR_CODE;
    }

    static public String getDefaultProviderMissingErrorMessage() {
        return DEFAULT_PROVIDER_MISSING_ERROR_MESSAGE;
    }

    static public int getNotExistingRecoverPasswordErrorCode() {
        return NOT_EXISTING_RECOVER_PASSWORD_ERROR_CODE;
    }

    static public String getNotExistingRecoverPasswordErrorMessage() {
        return NOT_EXISTING_RECOVER_PASSWORD_ERROR_MESSAGE;
    }

    /**
     * Returns RECOVER_PASSWORD_TIME_OUT_ERROR_CODE, 2011, although the getter is named for resend
     * verification; its message getter below returns the text about recover password time out, so
     * the pair is 2011 with that text.
     */
    static public int getResendVerificationCodeTimeOutErrorCode() {
        return RECOVER_PASSWORD_TIME_OUT_ERROR_CODE;
    }

    static public String getResendVerificationCodeTimeOutErrorMessage() {
        return RESEND_VERIFICATION_CODE_TIME_OUT_ERROR_MESSAGE;
    }

    /**
     * Returns 2100; its partner getSegmentSequenceMissingLastSegmentErrorCode returns 2101, and
     * each has its own message getter.
     */
    static public int getSegmentSequenceNotCompleteErrorCode() {
        return SEGMENT_SEQUENCE_NOT_COMPLETE_ERROR_CODE;
    }

    static public String getSegmentSequenceNotCompleteMessage() {
        return SEGMENT_SEQUENCE_NOT_COMPLETE_MESSAGE;
    }

    static public int getSegmentSequenceMissingLastSegmentErrorCode() {
        return SEGMENT_SEQUENCE_MISSING_LAST_SEGMENT_ERROR_CODE;
    }

    static public String getSegmentSequenceMissingLastSegmentMessage() {
        return SEGMENT_SEQUENCE_MISSING_LAST_SEGMENT_MESSAGE;
    }

    /**
     * Returns 3010, paired with getPermissionDeniedMessage, which speaks of configuring endpoints.
     */
    static public int getPermissionDenied_errorCode() {
        return PERMISSION_DENIED_ERROR_CODE;
    }

    static public String getPermissionDeniedMessage() {
        return PERMISSION_DENIED_MESSAGE;
    }

    /**
     * Returns 3100, the highest code in this table, paired with
     * getMissingLanguageFileErrorMessage.
     */
    static public int getMissingLanguageFileErrorCode() {
        return MISSING_LANGUAGE_FILE_ERROR_CODE;
    }

    static public String getMissingLanguageFileErrorMessage() {
        return MISSING_LANGUAGE_FILE_ERROR_MESSAGE;
    }

    /**
     * Fills the single %s with key through String.format; for key 42 the result is Item with id 42
     * doesn't exist, and a null key puts the text null in its place. No code comes back here, so
     * callers pair it with the public ITEM_NOT_FOUND_ERROR_CODE, 3002.
     */
    static public String getItemNotFoundMessage(String key) {
        return String.format(ITEM_NOT_FOUND_MESSAGE, key);
    }

}
