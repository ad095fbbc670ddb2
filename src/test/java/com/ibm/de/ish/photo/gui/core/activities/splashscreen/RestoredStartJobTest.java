package com.ibm.de.ish.photo.gui.core.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.lockscreen.LockScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

/**
 * A restored registration with a password: the start checks whether a password is required, shows
 * the lock screen (a wrong password is refused), and after the right one moves the registration to
 * a new app identifier at the server and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoredStartJobTest {

    @Test
    public void restoredRegistrationAsksThePasswordAndMovesToANewAppIdentifier() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain("Passwort1");

        String appId = BluePostBoxSDK.getInstance().getAppIdentifier();
        host.restoreBackupAndStart();
        host.runUntilScreen(LockScreenActv.class, 30_000);

        host.type(R.id.lock_password, "Passwort2");
        host.click(R.id.lock_login_btn);
        host.runUntil("the error", 10_000, () -> host.text(R.id.lock_error).length() > 0);
        assertEquals(host.app().getString(R.string.lock_screen_wrong_password, 1), host.text(R.id.lock_error));
        assertEquals(appId, BluePostBoxSDK.getInstance().getAppIdentifier());

        host.type(R.id.lock_password, "Passwort1");
        host.click(R.id.lock_login_btn);
        host.runUntilScreen(MainScreenActv.class, 30_000);

        String newAppId = BluePostBoxSDK.getInstance().getAppIdentifier();
        assertNotEquals(appId, newAppId);
        assertTrue(AppHost.server().command("status").contains("app=" + newAppId));
        assertFalse(SharedPreferencesManager.getInstance().isRestored());
    }
}
