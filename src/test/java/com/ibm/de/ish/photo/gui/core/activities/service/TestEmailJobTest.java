/*
 * Checks the test e-mail screen. An incomplete address ("erika@") is refused with the shared
 * REFUSED dialog, and the full address returns to the Services list. The address goes with the
 * next request: an address change with postcode 70115 is sent, and the stub's last received
 * request must end with the e-mail field.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Test email from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TestEmailJobTest {

    @Test
    public void testEmailRefusesAnIncompleteAddressThenGoesWithTheNextRequest() throws Exception {
        AppHost host = ServiceJobs.services();
        host.clickListItem(R.id.lv_service, "Test-E-Mail");
        host.runUntilScreen(TestEmailActv.class, 10_000);
        host.type(R.id.email_input, "erika@");
        host.click(R.id.send_email_btn);
        // The refusal is checked without polling, so the dialog is expected to be up right after
        // the click.
        assertEquals(ServiceJobs.REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.email_input, "erika@example.org");
        host.click(R.id.send_email_btn);
        host.runUntilScreen(ServiceActv.class, 10_000);
        ServiceJobs.sendAddress(host, "70115");
        // Thirty seconds are allowed for the address submission to finish and open History before
        // the stub's log is read.
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        // The request is passed as the failure message, so a mismatch prints what the server
        // actually received.
        assertTrue(ServiceJobs.last(), ServiceJobs.last().endsWith(" eMail=erika@example.org"));
    }
}
