package com.ibm.de.ish.photo.gui.core.activities.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.model.PasswordRecoveryState;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/**
 * The lock screen's own rule beside its job test: a recovery locked after too many wrong codes
 * cannot be restarted before the lockout ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActvTest {

    @Test
    public void lockedRecoveryStaysClosed() throws Exception {
        new AppHost(); // the device the screen connects on
        PasswordRecoveryState state = new PasswordRecoveryState();
        state.setLockoutEndTime(System.currentTimeMillis() + 10 * 60 * 1000);
        AppPreferences.getInstance().setRecoverPasswordErrorCounter(state);

        LockScreenActv screen = Robolectric.buildActivity(LockScreenActv.class).setup().get();
        screen.findViewById(R.id.lock_forgot_btn).performClick();

        assertEquals(View.GONE, screen.findViewById(R.id.lock_recover_container).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.lock_error)).getText().toString().contains("Minuten"));
    }
}
