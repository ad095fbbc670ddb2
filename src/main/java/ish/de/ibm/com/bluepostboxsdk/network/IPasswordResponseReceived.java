/*
 * Two callbacks that receive task responses, one for a password change and one for password
 * recovery.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

public interface IPasswordResponseReceived {
    void onChangePasswordResponseReceived(BluePostBoxTaskResponse response);

    void onRecoverPasswordResponseReceived(BluePostBoxTaskResponse response);
}
