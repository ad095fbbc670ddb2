/*
 * Callback that receives an untyped result from resending a verification code during registration.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

public interface IRegisterResendVerificationCodeResponseReceived {
    void onResendVerificationCodeResponseReceived(Object result);
}
