package com.ibm.de.ish.photo.gui.core.fragments.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus.REGISTRATION_STATUS_STEP;

/**
 * Registration statuses posted on the step's bus (as RegistrationManager does): a status waiting
 * for the code opens the code entry, a completed one reopens the register screen on step three.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterStepTwoFragmentTest {

    @Test
    public void statusesOnTheBusLeadThroughTheStep() {
        // Any BaseCompactActivity can host the step.
        MainScreenActv host = Robolectric.buildActivity(MainScreenActv.class).setup().get();
        RegisterStepTwoFragment step = new RegisterStepTwoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, step).commitNow();
        shadowOf(host).clearNextStartedActivities();

        RegisterStepTwoFragment.bus.post(status(REGISTRATION_STATUS_STEP.WaitingForVerificationCode));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, step.getView().findViewById(R.id.register_step_two_code_container).getVisibility());

        RegisterStepTwoFragment.bus.post(status(REGISTRATION_STATUS_STEP.Completed));
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RegisterActv.class.getName(), next.getComponent().getClassName());
        assertEquals(RegisterActv.TAB_STEP_3, next.getIntExtra("EXTRA_REGISTER_TAB", -1));
    }

    private static RegistrationStatus status(REGISTRATION_STATUS_STEP step) {
        RegistrationStatus status = new RegistrationStatus();
        status.setRegistrationStep(step);
        return status;
    }
}
