/*
 * Gets a raw task response that holds either a body or an error.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

public interface IRestoredMessageReceived {
    void onRestoredMessageReceived(BluePostBoxTaskResponse response);
}
