/*
 * Callback that receives the BluePostBoxTaskResponse of an attachment request.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

public interface IAttachmentResponseReceived {
    void onAttachmentResponseReceived(BluePostBoxTaskResponse response);
}
