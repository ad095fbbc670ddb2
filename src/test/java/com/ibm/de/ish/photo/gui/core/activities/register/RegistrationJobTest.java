package com.ibm.de.ish.photo.gui.core.activities.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.ish.permissions.RequestPermissionsActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;
import stubserver.StubServer;

/**
 * Registration steps two and three from the program's start against the stub server: a wrong code
 * is refused with the code's message, a resend is refused while the code is still valid (the SDK
 * allows it only for an expired code), and the right code leads through step three to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    @Test
    public void wrongCodeIsRefusedAndTheRightOneCompletesTheRegistration() throws Exception {
        AppHost host = new AppHost();
        StubServer server = AppHost.server();
        host.launch();
        host.registerStepOne("Passwort1");
        String correlationId = PhotoSDK.getInstance().getDefaultRegistration().getCorrelationId();
        String first = server.verificationCode(correlationId);

        host.enterCode(first.equals("000000") ? "111111" : "000000");
        host.runUntil("the wrong-code message", 30_000, () -> host.text(R.id.register_step_two_status)
                .equals(host.app().getString(R.string.register_step_two_bad_code)));

        host.click(R.id.register_step_two_resend_btn);
        host.runUntil("the refusal", 10_000, () -> host.dialogMessage() != null);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(first, server.verificationCode(correlationId));

        host.enterCode(first);
        host.runUntil("step three", 30_000, () -> host.currentActivity().findViewById(R.id.register_step_three_btn) != null
                && host.currentActivity().findViewById(R.id.register_step_three_btn).isShown());
        host.click(R.id.register_step_three_btn);
        host.runUntilScreen(RequestPermissionsActv.class, 30_000);
        host.answerPermissions(true);
        host.runUntilScreen(MainScreenActv.class, 30_000);
        assertTrue(PhotoSDK.getInstance().getDefaultRegistration().isCompleted());
    }
}
