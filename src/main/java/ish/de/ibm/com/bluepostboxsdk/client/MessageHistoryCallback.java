/*
 * Success delivers a list of MessageStatus entries in the body; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;

public interface MessageHistoryCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<MessageStatus>> response);
}
