/*
 * Success hands over one Message body; failures come through the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public interface RestoredMessageCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<Message> response);
}
