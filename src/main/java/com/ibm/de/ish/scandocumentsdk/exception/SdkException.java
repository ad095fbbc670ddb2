package com.ibm.de.ish.scandocumentsdk.exception;

/**
 * Exceptions thrown by SDK user mistakes
 */
public class SdkException extends RuntimeException {

    /**
     * Additional error code to be send out
     */
    private int errorCode;

    /**
     * SDK for Android exception
     *
     * @param message - message to be displayed
     * @param code    - error code
     * @param cause   - original cause of the exception
     */
    private SdkException(String message, int code, Throwable cause) {
        // Private, so instances come only from the static factories such as notInitialised.
        super(message, cause);

        errorCode = code;
    }

    /**
     * Is used if the developer using SDK did not initialise it properly
     *
     * @return exception for not initialised SDK
     */
    public static SdkException notInitialised() {
        // Carries error code 5001 and no cause.
        return new SdkException("Scan Document SDK was not properly initialised.", 5001, null);
    }

    /**
     * Return message
     */
    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
