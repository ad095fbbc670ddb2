package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessageHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import apphost.AppHost;

/** Messages the service pushes, read back through the SDK's public calls after the app registered. */
@RunWith(RobolectricTestRunner.class)
public class PushedMessagesJobTest {

    /** Waits on the host for a callback's answer; a failure ends the test. */
    static <T> T await(AppHost host, Consumer<AtomicReference<Object>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(result);
        host.runUntil("an answer", 20_000, () -> result.get() != null);
        if (result.get() instanceof BluePostBoxError) {
            throw new AssertionError("failed: " + ((BluePostBoxError) result.get()).getMessage());
        }
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    static MessagesCallback messages(AtomicReference<Object> r) {
        return new MessagesCallback() {
            public void onSuccess(Response<List<Message>> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        };
    }

    static MessagesCountCallback count(AtomicReference<Object> r) {
        return new MessagesCountCallback() {
            public void onSuccess(Response<Integer> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        };
    }

    @Test
    public void pushedMessageReachesCallbackAndQueries() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        BluePostBoxSDK sdk = BluePostBoxSDK.getInstance();
        AtomicReference<List<Message>> pushed = new AtomicReference<>();
        sdk.setNewMessageReceivedCallBack(new ish.de.ibm.com.bluepostboxsdk.client.NewMessageReceivedCallBack() {
            public void onSuccess(Response<List<Message>> response) { pushed.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { }
        });
        AppHost.server().pushMessage(sdk.getAppIdentifier(), "Erstattung", "Ihre Rechnung wurde erstattet", Collections.emptyMap());
        host.runUntil("the pushed message", 20_000, () -> pushed.get() != null);
        Message message = pushed.get().get(0);
        assertEquals("Erstattung", message.getSubject());

        List<Message> all = await(host, r -> sdk.getAllMessagesWithoutContent(new MessagesQueryParameters(), messages(r)));
        assertEquals(1, all.size());
        List<Message> found = await(host, r -> sdk.getMessagesBySearchTerm("Erstattung", false, messages(r)));
        assertEquals(1, found.size());
        assertEquals(1, (int) PushedMessagesJobTest.<Integer>await(host, r -> sdk.getUnreadMessagesCount(count(r))));
        assertEquals(1, PushedMessagesJobTest.<List<Message>>await(host, r -> sdk.getUnreadMessages(messages(r))).size());
        assertEquals(0, (int) PushedMessagesJobTest.<Integer>await(host, r -> sdk.getMessagesWithOpenToDosCount(count(r))));
        assertEquals(0, PushedMessagesJobTest.<List<Message>>await(host, r -> sdk.getMessagesWithOpenToDos(messages(r))).size());

        sdk.markMessageAsRead(message.getId());
        stubserver.StubServer server = AppHost.server();
        host.runUntil("the message read", 20_000, () -> server.command("status").contains(message.getMessageID() + " received=true read=true"));
        assertEquals(0, (int) PushedMessagesJobTest.<Integer>await(host, r -> sdk.getUnreadMessagesCount(count(r))));
        List<?> history = await(host, r -> sdk.getMessageHistory(message.getId(), new MessageHistoryCallback() {
            public void onSuccess(Response<List<ish.de.ibm.com.bluepostboxsdk.model.MessageStatus>> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        assertTrue(history.size() > 0);
    }
}
