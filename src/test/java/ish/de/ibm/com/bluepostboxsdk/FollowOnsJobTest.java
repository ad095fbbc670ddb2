/*
 * Checks follow-ons and additional infos on a pushed message after switching them on at the stub.
 * It reads the follow-ons and the additional infos per attachment and per message, and the count
 * of messages with open to-dos. It then marks follow-on 1 as done, waits until the stub reports it
 * as completed and expects the open to-do count to drop to zero. Finally it sets an internal
 * status on the message-level info through an AsyncTask and reads it back as that info's extra
 * data.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static ish.de.ibm.com.bluepostboxsdk.RegisteredApp.count;
import static org.junit.Assert.assertEquals;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.AdditionalInfosCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnUpdateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A pushed message's follow-ons and additional infos: read back, one follow-on marked done and synced to the stub. */
@RunWith(RobolectricTestRunner.class)
public class FollowOnsJobTest {

    /**
     * Routes the body or the error into r, for RegisteredApp.await.
     */
    private static AdditionalInfosCallBack infos(AtomicReference<Object> r) {
        return new AdditionalInfosCallBack() {
            public void onSuccess(Response<List<AdditionalInfo>> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        };
    }

    @Test
    public void followOnMarkedDoneIsSyncedToTheService() throws Exception {
        RegisteredApp app = new RegisteredApp();
        BluePostBoxSDK sdk = app.sdk;
        // Switched on before the push. The checks below expect the pushed message to carry one
        // follow-on.
        app.server.command("followons on");
        Message message = app.push("Rechnung", "Ihre Rechnung", Map.of("rechnung.pdf", "%PDF".getBytes(StandardCharsets.UTF_8)));
        // Every call below is keyed by the message ID and the first attachment's attachment ID,
        // not by getId.
        String id = message.getMessageID(), attachment = message.getAttachments().get(0).getAttachmentId();

        List<FollowOn> followOns = app.await(r -> sdk.getFollowOnsForAttachment(id, attachment, new FollowOnsCallBack() {
            public void onSuccess(Response<List<FollowOn>> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        assertEquals(1, followOns.size());
        assertEquals(2, followOns.get(0).getAdditionalInfosMap().size());
        // The attachment has three additional infos in all, one more than the two inside its
        // follow-on.
        assertEquals(3, app.<List<AdditionalInfo>>await(r -> sdk.getAdditionalInfoForAttachment(id, attachment, infos(r))).size());
        // The first info that is not tied to a follow-on must be the amount.
        AdditionalInfo amount = app.<List<AdditionalInfo>>await(r -> sdk.getAdditionalInfoForAttachmentWithoutFallowOn(id, attachment, infos(r))).get(0);
        assertEquals("42,00 EUR", amount.getValue());
        assertEquals("Betrag", amount.getCaptionsMap().values().iterator().next().getCaption());
        AdditionalInfo note = app.<List<AdditionalInfo>>await(r -> sdk.getAdditionalInfoForMessage(id, infos(r))).get(0);
        assertEquals("Bitte beachten", note.getValue());
        // The undone follow-on makes this message count as one with an open to-do.
        assertEquals(1, (int) app.<Integer>await(r -> sdk.getMessagesWithOpenToDosCount(count(r))));

        // Follow-on number 1 matches the _1 suffix the stub reports below, and the callback body
        // must be "OK".
        assertEquals("OK", app.await(r -> sdk.updateFollowOnDoneStatus(id, attachment, message.getClientID(), message.getProviderID(),
                1, true, false, new FollowOnUpdateCallback() {
                    public void onSuccess(Response<String> response) { r.set(response.getBody()); }
                    public void onFailure(BluePostBoxError error) { r.set(error); }
                })));
        app.awaitAtStub("the synced follow-on", attachment + " BP_FOLLOW_ON_COMPLETED_1=true");
        // Once follow-on 1 is done, no message has open to-dos left.
        assertEquals(0, (int) app.<Integer>await(r -> sdk.getMessagesWithOpenToDosCount(count(r))));

        // This call returns an AsyncTask instead of taking a callback, so the test polls its
        // status until FINISHED.
        AsyncTask<?, ?, ?> task = sdk.updateAdditionalInfoInternalStatus(note.getId(), "gelesen");
        app.host.runUntil("the internal status", 20_000, () -> task.getStatus() == AsyncTask.Status.FINISHED);
        // The status just set comes back as the extra data of the message-level info.
        assertEquals("gelesen", app.<List<AdditionalInfo>>await(r -> sdk.getAdditionalInfoForMessage(id, infos(r))).get(0).getExtraData());
    }
}
