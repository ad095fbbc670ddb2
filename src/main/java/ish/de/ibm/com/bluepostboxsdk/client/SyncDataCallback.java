/*
 * Receives the lists a sync notification changes, with one method for each kind of data and no
 * failure path.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

/**
 * Receives the data changed by a sync notification from the server.
 */
public interface SyncDataCallback {
    void onMessageChange(List<Message> messages);

    void onAttachmentChange(List<Attachment> attachments);

    void onDeregisterChange(List<RegistrationStatus> registrations);

    /**
     * Changed follow-on data arrives as flat AdditionalInfo items, not as grouped FollowOn
     * objects.
     */
    void onFollowOnChange(List<AdditionalInfo> followOns);
}
