package com.ibm.de.ish.photo.gui.core.activities.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/**
 * Registration step one on the form the stub provider's fields build: the date spinners open on a
 * finger's tap and set the date of birth, letters in the VSNR open its help and are dropped, an
 * impossible date of birth is refused, mismatching passwords keep the form from being sent, and the
 * corrected form is registered at the stub, which issues a code.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationStepOneJobTest {

    @Test
    public void formIsCheckedAndSentToTheProvider() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.runUntilScreen(RegisterActv.class, 30_000);
        host.runUntil("the form", 30_000, () -> host.currentActivity().findViewById(R.id.send_btn) != null
                && ((android.view.ViewGroup) host.view(R.id.container_inputs)).getChildCount() > 0);
        host.click(R.id.positiveButton);

        for (int spinner : new int[] {R.id.register_dateofbirth_spinner_day, R.id.register_dateofbirth_spinner_month, R.id.register_dateofbirth_spinner_year}) {
            host.tap(host.view(spinner));
            PopupWindow items = shadowOf(host.app()).getLatestPopupWindow();
            assertTrue(items != null && items.isShowing());
            ListView list = (ListView) items.getContentView();
            list.setSelection(0); // the finger scrolls to the top
            host.advance(50);
            host.tap(list.getChildAt(0));
        }
        assertEquals("01.01.1900", host.text(R.id.register_dateofbirth_input));

        Map<String, String> values = AppHost.registrationValues();
        values.put("Versichertennummer", "12AB345678");
        host.fillRegistrationForm(values);
        assertEquals(host.app().getString(R.string.register_dialog_vsnr_text), host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        values = AppHost.registrationValues();
        values.put("Geburtsdatum", "31.02.1980");
        host.fillRegistrationForm(values);
        assertEquals(host.app().getString(R.string.register_dialog_invalid_date_today), host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.password, "Passwort1");
        host.type(R.id.confirm_password, "Passwort2");
        assertEquals(host.app().getString(R.string.register_step_one_mismatch_pass),
                ((EditText) host.view(R.id.confirm_password)).getError().toString());
        assertFalse(host.view(R.id.send_btn).isEnabled());

        host.fillRegistrationForm(AppHost.registrationValues());
        host.type(R.id.confirm_password, "Passwort1");
        host.click(R.id.send_btn);
        host.runUntil("the code entry", 30_000, () -> host.currentActivity().findViewById(R.id.register_step_two_code_container) != null
                && host.currentActivity().findViewById(R.id.register_step_two_code_container).isShown());
        assertNotNull(AppHost.server().verificationCode(PhotoSDK.getInstance().getDefaultRegistration().getCorrelationId()));
    }
}
