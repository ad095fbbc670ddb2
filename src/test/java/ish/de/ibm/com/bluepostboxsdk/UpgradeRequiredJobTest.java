/*
 * Starts the real app through the host and waits until the registration form has been built from
 * the provider info answer. The stub server is then switched to answer with code 13. Each later
 * provider info request must fail with 13, even after the server is switched back. Only a ping
 * followed by time to reconnect clears the blocked state, and a further request then returns
 * ProviderInfo.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;

import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.service.BluePostBoxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import apphost.AppHost;

/** A reply with code 13 blocks the later calls; the ping after the next connect clears it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeRequiredJobTest {

    /**
     * Issues a provider info request for "local-insurer" in English and runs the host until the
     * callback fires. It returns either the ProviderInfo body or the BluePostBoxError, so callers
     * tell the two apart by type.
     */
    private static Object providerInfo(AppHost host) {
        AtomicReference<Object> result = new AtomicReference<>();
        BluePostBoxSDK.getInstance().getProviderInfo("local-insurer", "en", new ProviderInfoCallback() {
            public void onSuccess(Response<ProviderInfo> response) { result.set(response.getBody()); }
            public void onFailure(BluePostBoxError error) { result.set(error); }
        });
        host.runUntil("the provider info", 20_000, () -> result.get() != null);
        return result.get();
    }

    @Test
    public void upgradeRequiredBlocksUntilAPingClearsIt() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // The test waits up to 30 seconds for the registration screen before it looks at the form.
        host.runUntilScreen(RegisterActv.class, 30_000);
        // The registration form stands once the app's own provider info request was answered.
        host.runUntil("the registration form", 30_000, () -> {
            android.view.ViewGroup rows = host.currentActivity().findViewById(com.ibm.de.ish.photo.gui.core.R.id.container_inputs);
            // A non-empty input container means the provider's form fields have been added, so the
            // app's own request has already been answered.
            return rows != null && rows.getChildCount() > 0;
        });
        // The stub server is switched only after the form is up, so the app's startup request
        // still succeeds.
        AppHost.server().command("upgrade required");
        try {
            assertEquals(13, ((BluePostBoxError) providerInfo(host)).getErrorCode());
            AppHost.server().command("upgrade ok");
            // The second request fails with 13 although the server would answer normally again.
            // The blocked state is held on the client side.
            assertEquals(13, ((BluePostBoxError) providerInfo(host)).getErrorCode());
            BluePostBoxManager.getInstance().ping();
            // Three seconds of device time, in 50 ms steps, let the ping and the reconnect
            // complete.
            host.advance(3_000);
        } finally {
            // The stub server lives once per JVM and is shared by later tests, so it is reset even
            // when an assertion above fails.
            AppHost.server().command("upgrade ok");
        }
        assertTrue(providerInfo(host) instanceof ProviderInfo);
    }
}
