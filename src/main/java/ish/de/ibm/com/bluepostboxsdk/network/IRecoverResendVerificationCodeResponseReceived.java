/*
 * Callback that receives an untyped result from resending a verification code during recovery.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

public interface IRecoverResendVerificationCodeResponseReceived {
    void onResendVerificationCodeResponseReceived(Object result);
}
