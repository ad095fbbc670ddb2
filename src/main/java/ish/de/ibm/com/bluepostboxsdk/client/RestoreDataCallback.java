/*
 * Success carries a single Message body; errors reach the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public interface RestoreDataCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<Message> response);
}
