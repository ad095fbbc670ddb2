package com.ibm.de.ish.photo.gui.core.activities.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import stubserver.StubServer;

/**
 * A forgotten password on the lock screen against the stub server: mismatching new passwords are
 * refused, the recovery sends a code, an early resend is refused, a typo in the code counts once
 * though the user leaves and returns, the code resets the password, and the new password opens
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryJobTest {

    @Test
    public void forgottenPasswordIsRecoveredWithTheCode() throws Exception {
        AppHost host = new AppHost();
        StubServer server = AppHost.server();
        host.launch();
        host.registerToMain("Passwort1");
        host.coldStart();
        host.runUntilScreen(LockScreenActv.class, 30_000);
        // The new process connects from the lock screen while the user reads it.
        host.runUntil("the connection", 30_000, () -> MqttManager.getInstance().isMqttConnected());

        host.click(R.id.lock_forgot_btn);
        host.type(R.id.lock_new_password, "Neuwort22");
        host.type(R.id.lock_new_password_confirm, "Neuwort23");
        host.click(R.id.lock_recover_send_btn);
        assertEquals(host.app().getString(R.string.register_step_one_mismatch_pass), host.text(R.id.lock_recover_message));

        host.type(R.id.lock_new_password_confirm, "Neuwort22");
        host.click(R.id.lock_recover_send_btn);
        String sent = host.app().getString(R.string.lock_screen_recover_code_sent);
        host.runUntil("the code entry", 30_000, () -> host.text(R.id.lock_recover_message).equals(sent));
        String first = server.lastVerificationCode();

        // The SDK resends only an expired code, so a resend now is refused and the code stays.
        host.click(R.id.lock_resend_btn);
        host.runUntil("the refusal", 30_000, () -> !host.text(R.id.lock_recover_message).equals(sent));
        assertEquals(first, server.lastVerificationCode());

        // A typo in the code is counted once, however often the user leaves and comes back.
        host.type(R.id.lock_code, first.substring(0, 5) + (first.charAt(5) == '1' ? "2" : "1"));
        host.click(R.id.lock_verify_btn);
        String bad = host.app().getString(R.string.lock_screen_recover_bad_code);
        host.runUntil("the refusal of the typo", 30_000, () -> host.text(R.id.lock_recover_message).equals(bad));
        for (int i = 0; i < 2; i++) {
            LockScreenActv left = (LockScreenActv) host.currentActivity();
            host.home();
            host.launch();
            host.runUntil("the lock screen again", 30_000,
                    () -> host.currentActivity() instanceof LockScreenActv && host.currentActivity() != left);
        }
        assertEquals(1, AppPreferences.getInstance().getRecoverPasswordErrorCounter().getFailureCount());
        host.type(R.id.lock_code, first);
        host.click(R.id.lock_verify_btn);
        String done = host.app().getString(R.string.lock_screen_recover_done);
        host.runUntil("the reset password", 30_000, () -> host.text(R.id.lock_recover_message).equals(done));
        host.runUntil("the end of the verification", 30_000,
                () -> !BluePostBoxTask.containsTask("action_request_verify_recover_password"));
        assertTrue(BluePostBoxSDK.getInstance().getExistingRecoverPasswordStatus().isCompleted());

        host.type(R.id.lock_password, "Neuwort22");
        host.click(R.id.lock_login_btn);
        host.runUntilScreen(MainScreenActv.class, 30_000);
    }
}
