package com.ibm.de.ish.photo.gui.core.activities.splashscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

/**
 * Second starts against the stub server: with a completed registration the app opens the main
 * screen; with a restored one it checks whether a password is required (none is set), moves the
 * registration to a new app identifier at the server and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoredStartJobTest {

    @Test
    public void restoredRegistrationMovesToANewAppIdentifier() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        host.restart();
        host.runUntilScreen(MainScreenActv.class, 30_000);

        String appId = BluePostBoxSDK.getInstance().getAppIdentifier();
        host.restoreBackupAndStart();
        host.runUntilScreen(MainScreenActv.class, 30_000);

        String newAppId = BluePostBoxSDK.getInstance().getAppIdentifier();
        assertNotEquals(appId, newAppId);
        assertTrue(AppHost.server().command("status").contains("app=" + newAppId));
        assertFalse(SharedPreferencesManager.getInstance().isRestored());
    }
}
