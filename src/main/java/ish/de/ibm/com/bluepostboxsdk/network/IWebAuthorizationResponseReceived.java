/*
 * Callback that receives the task response of a web authorization request.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

public interface IWebAuthorizationResponseReceived {
    void onWebAuthorizationResponseReceived(BluePostBoxTaskResponse response);
}
