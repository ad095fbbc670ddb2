package ish.de.ibm.com.bluepostboxsdk;

import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewMessageReceivedCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import apphost.AppHost;
import stubserver.StubServer;

/** For the SDK job tests: the app started and registered through AppHost, the SDK as its caller sees it. */
final class RegisteredApp {
    final AppHost host;
    final BluePostBoxSDK sdk;
    final StubServer server;

    RegisteredApp() throws Exception {
        host = new AppHost();
        host.launch();
        host.registerToMain(null);
        sdk = BluePostBoxSDK.getInstance();
        server = AppHost.server();
    }

    /** Has the stub push a message (attachments: file name -> bytes) and returns it as the new-message callback gets it. */
    Message push(String subject, String text, Map<String, byte[]> attachments) throws Exception {
        AtomicReference<List<Message>> pushed = new AtomicReference<>();
        sdk.setNewMessageReceivedCallBack(new NewMessageReceivedCallBack() {
            public void onSuccess(Response<List<Message>> response) { pushed.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { }
        });
        server.pushMessage(sdk.getAppIdentifier(), subject, text, attachments);
        host.runUntil("the pushed message", 20_000, () -> pushed.get() != null);
        return pushed.get().get(0);
    }

    /** Runs the device until the call's callback answered; a failure ends the test. */
    <T> T await(Consumer<AtomicReference<Object>> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(result);
        host.runUntil("an answer", 20_000, () -> result.get() != null);
        if (result.get() instanceof BluePostBoxError) {
            throw new AssertionError("failed: " + ((BluePostBoxError) result.get()).getMessage());
        }
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    /** Runs the device until the stub's status shows this text. */
    void awaitAtStub(String what, String text) {
        host.runUntil(what, 20_000, () -> server.command("status").contains(text));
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
}
