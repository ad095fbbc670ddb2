/*
 * On top of the registration RegisteredApp makes, the test makes a second one with the
 * "local-direct" provider and then deregisters it. The registration is answered with a status
 * whose correlation id is polled until it completes. The deregistration has two callbacks: the
 * per-request callback, which await requires to succeed, and the outcome set with
 * setDeregisterCallback, which the test polls separately. After a successful deregistration the
 * stub must no longer list the client and one registration must remain. A repeated deregistration
 * must end with an error in the outcome callback.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** A second registration (provider without two steps) made through the SDK, then deregistered. */
@RunWith(RobolectricTestRunner.class)
public class DeregistrationJobTest {

    @Test
    public void secondRegistrationIsDeregistered() throws Exception {
        RegisteredApp app = new RegisteredApp();
        BluePostBoxSDK sdk = app.sdk;
        // The provider info itself is not used, but await still fails the test if the call does.
        app.await(r -> sdk.getProviderInfo("local-direct", "de", new ProviderInfoCallback() {
            public void onSuccess(Response<ProviderInfo> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        RegistrationData data = new RegistrationData();
        data.addItem("vsnr", "87654321");
        data.addItem("birthDate", "01.02.1980");
        data.addItem("mobile", "01701234567");
        RegistrationStatus started = app.await(r -> sdk.registerWithProviderId("local-direct", false, data,
                new RegistrationRequestCallback() {
                    public void onSuccess(Response<RegistrationStatus> response) { r.set(response.getBody()); }
                    public void onFailure(BluePostBoxError error) { r.set(error); }
                }));
        // Polls the status by correlation id for up to 20 s until it reports completion.
        app.host.runUntil("the second registration", 20_000,
                () -> sdk.getRegistrationStatusByCorrelationId(started.getCorrelationId()).isCompleted());
        // Read again once completed; its provider, correlation and client ids feed both
        // deregistration calls.
        RegistrationStatus second = sdk.getRegistrationStatusByCorrelationId(started.getCorrelationId());

        AtomicReference<Object> outcome = new AtomicReference<>();
        // The deregistration's result arrives here, separately from the request callbacks below.
        sdk.setDeregisterCallback(new DeregisterCallback() {
            public void onSuccess(Response<String> response) { outcome.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { outcome.set(error); }
        });
        app.await(r -> sdk.deregister(second.getProviderId(), second.getCorrelationId(), second.getClientId(),
                new DeregisterRequestCallback() {
                    public void onSuccess(Response<String> response) { r.set(response.getBody()); }
                    public void onFailure(BluePostBoxError error) { r.set(error); }
                }));
        app.host.runUntil("the deregistration", 20_000, () -> outcome.get() != null);
        assertFalse(String.valueOf(outcome.get()), outcome.get() instanceof BluePostBoxError);
        // The stub's status must no longer contain the second registration's client id.
        assertFalse(app.server.command("status").contains(second.getClientId()));
        assertEquals(1, sdk.getExistingRegistrations().size());

        // The server refuses a second deregistration; the app hears of it.
        outcome.set(null);
        // outcome was cleared just before this call, so the wait below sees only this call's
        // answer. Because await fails the test on an error, the request callback must still
        // succeed, and the refusal can only arrive through the outcome callback.
        app.await(r -> sdk.deregister(second.getProviderId(), second.getCorrelationId(), second.getClientId(),
                new DeregisterRequestCallback() {
                    public void onSuccess(Response<String> response) { r.set(response.getBody()); }
                    public void onFailure(BluePostBoxError error) { r.set(error); }
                }));
        app.host.runUntil("the refused deregistration", 20_000, () -> outcome.get() != null);
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof BluePostBoxError);
    }
}
