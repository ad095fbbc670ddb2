/*
 * Success delivers a list of Attachment in the body; errors reach the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;

public interface AttachmentsCallBack extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<Attachment>> response);
}
