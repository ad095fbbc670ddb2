package com.ibm.de.ish.photo.gui.core.activities.splashscreen;

import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import stubserver.StubServer;

/**
 * A start while the messaging service does not answer (its port closes every connection) reports
 * the failure; once the service is back, the next start connects and opens the registration.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineStartJobTest {

    @Test
    public void startAfterAFailedConnectConnects() throws Exception {
        AppHost host = new AppHost();
        StubServer server = AppHost.server();
        server.stop();
        try (ServerSocket down = new ServerSocket()) {
            down.setReuseAddress(true);
            down.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), StubServer.MQTT_PORT));
            Thread refuser = new Thread(() -> {
                while (!down.isClosed()) {
                    try (Socket s = down.accept()) {
                        // closed at once
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            refuser.start();
            host.launch();
            host.runUntil("the connection error", 30_000, () -> host.dialogMessage() != null);
        }
        server.start();
        host.restart();
        host.runUntilScreen(RegisterActv.class, 60_000);
    }
}
