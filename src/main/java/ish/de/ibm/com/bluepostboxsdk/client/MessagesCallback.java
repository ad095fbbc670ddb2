/*
 * Success hands over a list of Message in the body; failures reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public interface MessagesCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<Message>> response);
}
