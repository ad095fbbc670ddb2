/*
 * Checks the SDK's registration queries on an app that has already registered through the screens.
 * Synchronous queries and callback-based queries must all report the same single completed
 * registration with the "local-insurer" provider. A second registration with "local-direct" and
 * empty data is then started and left to fail. It is removed, and the completed registration is
 * checked again afterwards. The asynchronous calls go through app.await, which hands each lambda
 * an AtomicReference that the callback fills with either the response body or the error.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.query.RemoveRegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The registration queries after a registration through the screens, and a failed registration removed. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationQueriesJobTest {

    @Test
    public void queriesShowTheRegistrationAndAFailedOneIsRemoved() throws Exception {
        // The RegisteredApp holds the host and the SDK instance that the test queries.
        RegisteredApp app = new RegisteredApp();
        BluePostBoxSDK sdk = app.sdk;
        assertTrue(sdk.isDefaultProviderRegistered());
        assertTrue(sdk.existsRegistrationActive());
        List<RegistrationStatus> existing = sdk.getExistingRegistrations();
        // Exactly one registration exists, so get(0) below is the completed default one.
        assertEquals(1, existing.size());
        RegistrationStatus registration = existing.get(0);
        assertEquals("local-insurer", registration.getProviderId());
        assertTrue(sdk.getClientIDsForCompletedRegistrations().contains(registration.getClientId()));
        assertTrue(sdk.getRegistrationStatusByCorrelationId(registration.getCorrelationId()).isCompleted());
        // Both the provider query and the history query are answered through the statuses helper.
        // Each should return that one registration in step Completed with the same client id.
        List<RegistrationStatus> forProvider = app.await(r -> sdk.getRegistrationStatusesForProvider(registration.getProviderId(), statuses(r)));
        assertEquals(1, forProvider.size());
        assertEquals(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed, forProvider.get(0).getRegistrationStep());
        assertEquals(registration.getClientId(), forProvider.get(0).getClientId());
        List<RegistrationStatus> history = app.await(r -> sdk.getRegistrationHistory(registration.getCorrelationId(), statuses(r)));
        assertEquals(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed, history.get(0).getRegistrationStep());
        assertEquals(registration.getClientId(), history.get(0).getClientId());

        // A registration with the second provider lacking its mandatory fields fails at the stub.
        RegistrationStatus started = app.await(r -> sdk.registerWithProviderId("local-direct", false, new RegistrationData(),
                new RegistrationRequestCallback() {
                    // The response body, a RegistrationStatus, is the started registration whose
                    // correlation id is used below.
                    public void onSuccess(Response<RegistrationStatus> response) { r.set(response.getBody()); }
                    // On failure the error lands in the same reference. The cast to
                    // RegistrationStatus through await would then not match, so the test relies on
                    // the start itself succeeding.
                    public void onFailure(BluePostBoxError error) { r.set(error); }
                }));
        // The correlation id is captured once and reused for the polling, the removal and the
        // final lookup.
        String failed = started.getCorrelationId();
        // The failure arrives asynchronously. The host runs the device in 50 ms steps until the
        // stored status reports failed, for up to 20 seconds of device and real time.
        app.host.runUntil("the failed registration", 20_000, () -> sdk.getRegistrationStatusByCorrelationId(failed).isFailed());
        app.await(r -> sdk.removeFailedRegistration(failed, new RemoveRegistrationCallback() {
            public void onSuccess(Response<String> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        }));
        // Once removed, the lookup by that correlation id yields null rather than a failed status.
        assertNull(sdk.getRegistrationStatusByCorrelationId(failed));
        // Removing the failed registration leaves the completed default-provider registration in
        // place.
        assertTrue(sdk.isDefaultProviderRegistered());
    }

    /**
     * Builds the callback shared by both list queries: the success path stores the list body and
     * the failure path stores the error, so await can return whichever arrives.
     */
    private static RegistrationStatusCallback statuses(AtomicReference<Object> r) {
        return new RegistrationStatusCallback() {
            public void onSuccess(Response<List<RegistrationStatus>> response) { r.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { r.set(error); }
        };
    }
}
