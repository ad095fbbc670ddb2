/*
 * Walks one registration through three rounds on the password manager: set, change, remove. Each
 * round is opened by openPasswordManager from the main screen. After setting and after changing,
 * unlock cold-starts and logs in with the current password, and the next round's
 * openPasswordManager waits for the main screen, which is what checks that the login worked. After
 * removal, a cold start must reach the main screen and stay there.
 */
package com.ibm.de.ish.photo.gui.core.activities.password;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.lockscreen.LockScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/**
 * Password protection from the services screen: a weak password is refused, the password is set,
 * changed and removed, and the next start asks for it only while it is set.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordProtectionJobTest {

    @Test
    public void passwordIsSetChangedAndRemoved() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);

        // First round: the checkbox switches protection on and shows the password fields.
        openPasswordManager(host);
        host.click(R.id.password_manager_checkbox);
        // The four-letter "kurz" is refused with the registration's wrong-password message in a
        // dialog, which is dismissed before the valid password is typed.
        host.type(R.id.password, "kurz");
        host.type(R.id.confirm_password, "kurz");
        host.click(R.id.set_password_btn);
        assertEquals(host.app().getString(R.string.register_step_one_wrong_pass), host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.password, "Passwort1");
        host.type(R.id.confirm_password, "Passwort1");
        host.click(R.id.set_password_btn);
        // Waits for the activation notice and dismisses it before the cold start in unlock.
        confirmInfo(host, R.string.password_manager_dialog_info_activated);
        unlock(host, "Passwort1");

        openPasswordManager(host);
        host.click(R.id.change_password);
        host.type(R.id.old_password, "Passwort1");
        host.type(R.id.password, "Passwort2");
        host.type(R.id.confirm_password, "Passwort2");
        host.click(R.id.set_password_btn);
        confirmInfo(host, R.string.password_manager_dialog_info_pssword_changed);
        unlock(host, "Passwort2");

        openPasswordManager(host);
        // Removal goes through two dialogs, each left with its negative button; the second dialog
        // holds the password field that must match "Passwort2".
        host.click(R.id.password_manager_checkbox2);
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        host.typeInDialog(R.id.password_manager_dialog_edtx, "Passwort2");
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        confirmInfo(host, R.string.password_manager_dialog_info_deactivated);
        host.coldStart();
        host.runUntilScreen(MainScreenActv.class, 30_000);
        // Two more seconds give a lock screen time to appear; the class still being MainScreenActv
        // proves no password was asked.
        host.advance(2000);
        assertEquals(MainScreenActv.class, host.currentActivity().getClass());
    }

    /**
     * Starts by waiting for the main screen, so it also confirms that a preceding unlock
     * succeeded.
     */
    private static void openPasswordManager(AppHost host) {
        host.runUntilScreen(MainScreenActv.class, 30_000);
        host.click(R.id.main_service_btn);
        host.clickListItem(R.id.lv_service, host.app().getString(R.string.service_actv_password_protection));
        host.runUntilScreen(PasswordManagerActv.class, 10_000);
    }

    /**
     * Polls up to 30 seconds because the notice may appear some time after the click; it then
     * presses the positive button to close it.
     */
    private static void confirmInfo(AppHost host, int message) {
        host.runUntil("the confirmation", 30_000, () -> host.app().getString(message).equals(host.dialogMessage()));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The next start asks for the password. */
    private static void unlock(AppHost host, String password) throws Exception {
        // Does not wait for the main screen itself; the caller's next openPasswordManager does.
        host.coldStart();
        host.runUntilScreen(LockScreenActv.class, 30_000);
        host.type(R.id.lock_password, password);
        host.click(R.id.lock_login_btn);
    }
}
