package ish.de.ibm.com.bluepostboxsdk.validation;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;

public class RegistrationValidator extends ParamValidator {


    /**
     * Failures are thrown rather than passed to a callback, so this either throws or returns true.
     * It never returns false.
     */
    public static boolean checkVerificationCodeRequest(final RegistrationStatusDetailed status) {
        boolean success = false;
        // database registration status is missing, throw exception
        if (status == null) {
            throw BluePostBoxError.missingDbRegistrationStatusError();
        } else {
            // Duplicate Request - verify code is being send,
            // throw error
            if (status.isWaitingForSecurityCodeResponse()) {
                throw BluePostBoxError.duplicatedVerificationCodeRequest();
            } else {
                success = true;
            }
        }
        return success;
    }

    /**
     * performs all the validations for registration request
     *
     * @param listener callback to handle errors
     */
    public static boolean checkRegistrationData(final String id, final RegistrationData regData,
                                                final RegistrationRequestCallback listener) {

        // The id is checked first, so a call with both arguments bad reports a single failure.
        if (!RegistrationValidator.checkNotEmptyStrings(listener, id)) {
            return false;
        }

        // Only presence is checked here; the fields of the registration data are not inspected.
        if (regData == null) {
            if (listener != null) {
                listener.onFailure(BluePostBoxError.nullOrEmptyParameterError());
            }
            return false;
        }

        return true;
    }

    /**
     * Check if you are allowed to request verification code resend
     */
    public static boolean checkResendVerificationCodeRequest(final RegistrationStatusDetailed status) {
        // Like the verification-code check, this throws on failure and otherwise returns true.
        boolean success = false;
        // database registration status is missing, throw exception
        if (status == null) {
            throw BluePostBoxError.missingDbRegistrationStatusError();
        } else {
            // status is not correct for requesting verification code resend,
            // fire error
            if (!status.isResendVerificationCodeRequestAllowed()) {
                throw BluePostBoxError.requestResendVerificationCodeNotAllowed();
            }
            // Duplicate Request for verification code resend,
            // throw error
            else if (status.isWaitingForResendVerificationCodeRequestResponse()) {
                throw BluePostBoxError.duplicatedResendVerificationCodeRequest();
            } else {
                success = true;
            }
        }
        return success;
    }
}
