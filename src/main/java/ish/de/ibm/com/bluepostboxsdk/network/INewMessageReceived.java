/*
 * Callback that receives the task response for a newly received message.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

public interface INewMessageReceived {
    void onNewMessageReceived(BluePostBoxTaskResponse response);
}
