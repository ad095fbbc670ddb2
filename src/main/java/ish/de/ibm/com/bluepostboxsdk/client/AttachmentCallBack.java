/*
 * Success carries a single Attachment body; errors arrive through the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;

public interface AttachmentCallBack extends BaseBluePostBoxCallback {
    void onSuccess(Response<Attachment> response);
}
