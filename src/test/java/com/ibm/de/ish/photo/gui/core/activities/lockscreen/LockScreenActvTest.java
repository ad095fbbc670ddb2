package com.ibm.de.ish.photo.gui.core.activities.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.model.PasswordRecoveryState;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The lock screen's own rules: a wrong password is counted and keeps the app locked; a recovery
 * locked after too many wrong codes cannot be restarted before the lockout ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActvTest {

    @Test
    public void wrongPasswordIsCountedAndTheScreenStays() throws Exception {
        LockScreenActv screen = Robolectric.buildActivity(LockScreenActv.class).setup().get();
        ((EditText) screen.findViewById(R.id.lock_password)).setText("wrong");
        screen.findViewById(R.id.lock_login_btn).performClick();
        // The SDK answers from a background task.
        for (int i = 0; i < 50 && AppPreferences.getInstance().getLockScreenErrorCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, AppPreferences.getInstance().getLockScreenErrorCount());
        assertTrue(((TextView) screen.findViewById(R.id.lock_error)).getText().toString().contains("1."));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void lockedRecoveryStaysClosed() {
        PasswordRecoveryState state = new PasswordRecoveryState();
        state.setLockoutEndTime(System.currentTimeMillis() + 10 * 60 * 1000);
        AppPreferences.getInstance().setRecoverPasswordErrorCounter(state);

        LockScreenActv screen = Robolectric.buildActivity(LockScreenActv.class).setup().get();
        screen.findViewById(R.id.lock_forgot_btn).performClick();

        assertEquals(View.GONE, screen.findViewById(R.id.lock_recover_container).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.lock_error)).getText().toString().contains("Minuten"));
    }
}
