/*
 * Authorizes a web request for the registered app twice with the same key through the SDK. The
 * first call must succeed with body "OK". The repeated call must reach the callback as a
 * BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.WebAuthorizationCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A web request authorized for the completed registrations; the service's refusal reaches the callback. */
@RunWith(RobolectricTestRunner.class)
public class WebAuthorizationJobTest {

    /**
     * Sends one authorization with the given key and a 32-byte device key encoded as Base64
     * without line wraps. It runs the host until the callback answers and returns the body or the
     * error.
     */
    private static Object authorize(RegisteredApp app, String key) {
        AtomicReference<Object> result = new AtomicReference<>();
        String deviceKey = Base64.encodeToString(new byte[32], Base64.NO_WRAP);
        app.sdk.authorizeWebRequest(key, deviceKey, new WebAuthorizationCallback() {
            public void onSuccess(Response<String> response) { result.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { result.set(error); }
        });
        app.host.runUntil("the web authorization", 20_000, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void authorizedOnceThenRefused() throws Exception {
        RegisteredApp app = new RegisteredApp();
        assertEquals("OK", authorize(app, "web-key-1"));
        // The same key a second time is refused, and the refusal reaches onFailure rather than
        // onSuccess.
        assertTrue(authorize(app, "web-key-1") instanceof BluePostBoxError);
    }
}
