package com.ibm.de.ish.photo.gui.core.activities.splashscreen;

import static org.junit.Assert.assertNotNull;

import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import stubserver.StubServer;

/**
 * A start while the messaging server cannot be reached reports the failure; once the server is
 * back, the next start connects and opens the registration.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartJobTest {

    @Test
    public void startAfterAFailedConnectConnects() throws Exception {
        AppHost host = new AppHost();
        StubServer server = AppHost.server();
        server.stop();
        host.launch();
        host.runUntil("the connection error", 30_000, () -> host.dialogMessage() != null);

        server.start();
        host.restart();
        host.runUntilScreen(RegisterActv.class, 30_000);
        assertNotNull(host.currentActivity());
    }
}
