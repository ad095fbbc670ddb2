/*
 * Registers with the password "Passwort1" and cold-starts, so the lock screen comes up, then types
 * a wrong password followed by the right one. The error count is read directly from
 * AppPreferences: it is 1 after the wrong try and back to 0 after the successful login.
 */
package com.ibm.de.ish.photo.gui.core.activities.lockscreen;

import static org.junit.Assert.assertEquals;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/**
 * The lock screen on a start with a password set: a wrong password is counted and refused, the
 * right one opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobTest {

    @Test
    public void wrongPasswordIsCountedAndTheRightOneOpensTheApp() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain("Passwort1");
        host.coldStart();
        host.runUntilScreen(LockScreenActv.class, 30_000);

        host.type(R.id.lock_password, "Passwort2");
        host.click(R.id.lock_login_btn);
        // Waits on the stored counter rather than on the text, so the message check below runs
        // only after the count has been written.
        host.runUntil("the error", 10_000, () -> AppPreferences.getInstance().getLockScreenErrorCount() == 1);
        // The expected message is the format string filled with 1, the count just reached.
        assertEquals(host.app().getString(R.string.lock_screen_wrong_password, 1), host.text(R.id.lock_error));

        host.type(R.id.lock_password, "Passwort1");
        host.click(R.id.lock_login_btn);
        host.runUntilScreen(MainScreenActv.class, 30_000);
        // A successful login resets the stored count to zero.
        assertEquals(0, AppPreferences.getInstance().getLockScreenErrorCount());
    }
}
