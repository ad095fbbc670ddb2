/*
 * Checks that a message pushed to a registered app shows up in the SDK's queries and counts, and
 * how reading it and redelivery change them. The first message must be listed, found by search,
 * and counted and listed as unread with no open to-dos. Once it is marked read, the stub must
 * record the read, the unread count must fall to zero and the message must have a history. With
 * redelivery on, a push that repeats the first message must add only the new one. A third message
 * then leaves two unread.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static ish.de.ibm.com.bluepostboxsdk.RegisteredApp.count;
import static ish.de.ibm.com.bluepostboxsdk.RegisteredApp.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.client.MessageHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Messages the service pushes, read back through the SDK's public calls after the app registered. */
@RunWith(RobolectricTestRunner.class)
public class PushedMessagesJobTest {

    @Test
    public void pushedMessageReachesCallbackAndQueries() throws Exception {
        RegisteredApp app = new RegisteredApp();
        BluePostBoxSDK sdk = app.sdk;
        Message message = app.push("Erstattung", "Ihre Rechnung wurde erstattet", Collections.emptyMap());
        assertEquals("Erstattung", message.getSubject());

        // Only the one message pushed so far exists, so every query and count sees just it.
        assertEquals(1, app.<List<Message>>await(r -> sdk.getAllMessagesWithoutContent(new MessagesQueryParameters(), messages(r))).size());
        assertEquals(1, app.<List<Message>>await(r -> sdk.getMessagesBySearchTerm("Erstattung", false, messages(r))).size());
        assertEquals(1, (int) app.<Integer>await(r -> sdk.getUnreadMessagesCount(count(r))));
        assertEquals(1, app.<List<Message>>await(r -> sdk.getUnreadMessages(messages(r))).size());
        assertEquals(0, (int) app.<Integer>await(r -> sdk.getMessagesWithOpenToDosCount(count(r))));
        assertEquals(0, app.<List<Message>>await(r -> sdk.getMessagesWithOpenToDos(messages(r))).size());

        // The message is marked by its id, while the stub's status is keyed by its message ID.
        sdk.markMessageAsRead(message.getId());
        app.awaitAtStub("the read confirmation", message.getMessageID() + " received=true read=true");
        assertEquals(0, (int) app.<Integer>await(r -> sdk.getUnreadMessagesCount(count(r))));
        List<MessageStatus> history = app.await(r -> sdk.getMessageHistory(message.getId(), new MessageHistoryCallback() {
            public void onSuccess(Response<List<MessageStatus>> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        assertTrue(history.size() > 0);

        // A push that carries the first message again before a new one: the duplicate is skipped, the new one kept.
        app.server.command("redeliver on");
        byte[] pdf = "%PDF".getBytes(StandardCharsets.UTF_8);
        // push returns the first message of the callback's list. That it is "Bescheid" shows the
        // repeated first message was not handed to the callback.
        assertEquals("Bescheid", app.push("Bescheid", "Ihr Bescheid", Map.of("a.pdf", pdf, "b.pdf", pdf)).getSubject());
        // Two messages are stored, not three.
        assertEquals(2, app.<List<Message>>await(r -> sdk.getAllMessagesWithoutContent(new MessagesQueryParameters(), messages(r))).size());
        // Two unread messages, one with two attachments: each counts once.
        app.push("Mahnung", "Ihre Mahnung", Collections.emptyMap());
        // The first message was marked read, so only Bescheid and Mahnung are unread. Counting per
        // attachment would give 3 instead of 2.
        assertEquals(2, (int) app.<Integer>await(r -> sdk.getUnreadMessagesCount(count(r))));
    }
}
