/*
 * Takes one pushed message through archive, restore and delete. It does so through the SDK calls
 * of an app that RegisteredApp has already registered. Each SDK call goes through
 * RegisteredApp.await, which runs the device until the callback answers and fails the test on a
 * BluePostBoxError. After the archive and after the delete, the test also waits for the stub's
 * status to report the change. The archive query must then find exactly that message, and a
 * default query must find nothing once it is deleted.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static ish.de.ibm.com.bluepostboxsdk.RegisteredApp.messages;
import static org.junit.Assert.assertEquals;

import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoreDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A pushed message archived (at the stub too), restored from the archive and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveRestoreDeleteJobTest {

    @Test
    public void archiveRestoreAndDelete() throws Exception {
        RegisteredApp app = new RegisteredApp();
        BluePostBoxSDK sdk = app.sdk;
        Message message = app.push("Bescheid", "Ihr Bescheid", Map.of("b.pdf", "%PDF".getBytes(StandardCharsets.UTF_8)));
        // Only the id is filled in, taken from the message as the push callback delivered it.
        MessageToArchive toArchive = new MessageToArchive();
        toArchive.setId(message.getId());
        app.await(r -> sdk.archiveData(Collections.singletonList(toArchive), new ArchiveDataCallback() {
            public void onSuccess(Response<String> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        // A success callback alone is not enough: the test waits until the stub's own status shows
        // the message as archived.
        app.awaitAtStub("the archive at the stub", "archived=true");
        MessagesQueryParameters archive = new MessagesQueryParameters();
        // Asks for archived messages only, and exactly the one just archived must come back.
        archive.setArhived(true);
        List<Message> inArchive = app.await(r -> sdk.getAllMessagesWithoutContent(archive, messages(r)));
        assertEquals(1, inArchive.size());

        Message restored = app.await(r -> sdk.restoreArchivedData(inArchive.get(0), new RestoreDataCallback() {
            public void onSuccess(Response<Message> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        // The restored message must carry the same message ID as the pushed one.
        assertEquals(message.getMessageID(), restored.getMessageID());

        app.await(r -> sdk.deleteData(Collections.singletonList(restored), new DeleteDataCallback() {
            public void onSuccess(Response<String> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        app.awaitAtStub("the delete at the stub", "deleted=true");
        // Once deleted, the message no longer shows up in a query with default parameters.
        assertEquals(0, app.<List<Message>>await(r -> sdk.getAllMessagesWithoutContent(new MessagesQueryParameters(), messages(r))).size());
    }
}
