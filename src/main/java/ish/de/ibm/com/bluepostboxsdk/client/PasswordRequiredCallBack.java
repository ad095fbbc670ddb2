package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Tells whether the user must give the password to unlock the SDK.
 */
public interface PasswordRequiredCallBack {
    void passwordIsNotRequired();

    void passwordIsRequired(BluePostBoxError error);
}
