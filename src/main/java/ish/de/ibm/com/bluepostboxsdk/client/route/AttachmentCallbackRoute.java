/*
 * Routes the result of an attachment task to one caller through two static fields shared by the
 * whole process: the callback and the expected attachment id must be set with the setters before
 * the task response arrives, and a later set replaces the earlier one.
 */
package ish.de.ibm.com.bluepostboxsdk.client.route;

import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;

/**
 * This class is a worker class that checks
 * that the current received attachment is the
 * one needed by the caller. If so it routes the
 * response to the caller's AttachmentCallBack
 *
 * */
public class AttachmentCallbackRoute {
    private static AttachmentCallBack attachmentCallBack;
    private static int expectedAttachmentId;

    public static void onAttachmentResponseReceived(BluePostBoxTaskResponse bluePostBoxTaskResponse) {
        // With no callback set the response is dropped, and a null response also does nothing.
        if (attachmentCallBack != null) {
            // An error is checked first, so the callback gets onFailure even if a body is present
            // too.
            if (bluePostBoxTaskResponse != null && bluePostBoxTaskResponse.getError() != null) {
                attachmentCallBack.onFailure(bluePostBoxTaskResponse.getError());
            } else if (bluePostBoxTaskResponse != null && bluePostBoxTaskResponse.getBody() != null) {
                Attachment attachment = (Attachment) bluePostBoxTaskResponse.getBody();
                // A mismatch is ignored silently: expecting 7 and receiving attachment 9 calls
                // neither onSuccess nor onFailure.
                if (attachment.getId() == expectedAttachmentId) {
                    Response<Attachment> attachmentResponse = new Response<>();
                    attachmentResponse.setBody(attachment);
                    attachmentCallBack.onSuccess(attachmentResponse);
                }
            }
        }
    }

    public static void setAttachmentCallBack(AttachmentCallBack attachmentCallBack) {
        AttachmentCallbackRoute.attachmentCallBack = attachmentCallBack;
    }

    public static void setExpectedAttachmentId(int id) {
        AttachmentCallbackRoute.expectedAttachmentId = id;
    }
}
