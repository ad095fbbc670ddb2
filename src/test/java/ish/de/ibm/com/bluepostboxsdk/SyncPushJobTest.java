/*
 * Pushes a message to the registered app and then sends a sync change for it from the stub server.
 * The test waits until the SDK's sync callback receives the changed message list and checks that
 * it is marked read and archived. The callback is installed after the message exists and before
 * the sync push, so only the sync change can fill the reference.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.client.SyncDataCallback;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A sync push of the service (/data/sync/<appId>) reaches the sync callback with the changed message. */
@RunWith(RobolectricTestRunner.class)
public class SyncPushJobTest {

    @Test
    public void readAndArchivedChangesReachTheSyncCallback() throws Exception {
        RegisteredApp app = new RegisteredApp();
        // The pushed message provides the message id that the sync change refers to.
        Message message = app.push("Info", "Eine Information", Collections.emptyMap());
        AtomicReference<List<Message>> changed = new AtomicReference<>();
        app.sdk.setSyncCallback(new SyncDataCallback() {
            public void onMessageChange(List<Message> messages) { changed.set(messages); }
            // Only message changes are recorded; the other sync kinds are ignored here.
            public void onAttachmentChange(List<Attachment> attachments) { }
            public void onDeregisterChange(List<RegistrationStatus> registrations) { }
            public void onFollowOnChange(List<AdditionalInfo> followOns) { }
        });
        app.server.pushSync(message.getMessageID(), true, true, false);
        // Polls in host steps, up to 20 seconds, until the message list has arrived.
        app.host.runUntil("the sync change", 20_000, () -> changed.get() != null);
        assertTrue(changed.get().get(0).getIsRead());
        assertTrue(changed.get().get(0).getIsArchived());
    }
}
