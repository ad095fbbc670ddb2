/*
 * Opens the callback form and waits for the subject spinner to fill from the callback config. It
 * checks that "Sonstiges" occurs once and last, and that a two-digit number is refused. It then
 * takes a number from the contacts after granting permission, chooses the subject at position 1
 * and sends. The received text and the phone number stored in the SDK's user data are both
 * checked.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Phone call request from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallRequestJobTest {

    @Test
    public void phoneCallRequestRefusesAShortNumberThenTakesOneFromTheContacts() throws Exception {
        AppHost host = ServiceJobs.services();
        host.clickListItem(R.id.lv_service, "Rückruf vereinbaren");
        host.runUntilScreen(PhoneCallRequestActv.class, 10_000);
        Spinner subjects = host.view(R.id.phone_call_request_actv_subject_spinner);
        // The spinner stays empty until the config arrives, so a count above zero marks its
        // arrival.
        host.runUntil("the callback config", 20_000, () -> subjects.getCount() > 0);
        // The server's subjects, then the app's own free-text entry, which is the only "Sonstiges".
        List<Object> items = IntStream.range(0, subjects.getCount()).mapToObj(subjects::getItemAtPosition).collect(Collectors.toList());
        assertEquals(1, Collections.frequency(items, "Sonstiges"));
        assertEquals("Sonstiges", items.get(items.size() - 1));
        // "12" is too short and draws the shared REFUSED message.
        host.type(R.id.phone_call_request_actv_phone_edtxt, "12");
        host.click(R.id.toolbar_right_action_btn);
        assertEquals(ServiceJobs.REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.phone_call_request_actv_phone_book);
        // The phone book button first goes through the permission screen; granting returns to the
        // form.
        host.runUntilScreen(com.ibm.ish.permissions.RequestPermissionsActv.class, 10_000);
        host.answerPermissions(true);
        host.runUntilScreen(PhoneCallRequestActv.class, 10_000);
        host.pickPhoneNumber("+49 711 123456");
        assertEquals("+49 711 123456", host.text(R.id.phone_call_request_actv_phone_edtxt));
        // Advancing 200 ms lets the selection settle before the send.
        subjects.setSelection(1);
        host.advance(200);
        host.click(R.id.toolbar_right_action_btn);
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        assertEquals("Ihre Rückrufbitte wurde übertragen.", host.dialogMessage());
        assertTrue(ServiceJobs.last(), ServiceJobs.last().startsWith("Rueckrufwunsch: phoneNumber=+49 711 123456 startTS="));
        // The subject is compared to the item at position 1 rather than a fixed text, because the
        // list comes from the server's config.
        assertTrue(ServiceJobs.last(), ServiceJobs.last().contains(" subject=" + subjects.getItemAtPosition(1)));
        // The sent number is also stored in the SDK's user data.
        assertEquals("+49 711 123456", PhotoSDK.getInstance().getUserData().getPhoneNumber());
    }
}
