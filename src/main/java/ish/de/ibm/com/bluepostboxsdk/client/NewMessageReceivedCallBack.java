/*
 * Success delivers the received messages as a list body; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

public interface NewMessageReceivedCallBack extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<Message>> response);
}
