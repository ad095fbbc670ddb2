/*
 * Starts from ServiceJobs.services() and sends a four-digit postcode, which is refused with the
 * shared REFUSED message. It then retypes five digits into the same form and sends again. Sending
 * lands on the history with a confirmation dialog, and ServiceJobs.last() holds the text the stub
 * received.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Change address from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAddressJobTest {

    @Test
    public void changeAddressRefusesAShortPostcodeThenSendsAndShowsTheHistory() throws Exception {
        AppHost host = ServiceJobs.services();
        // "7011" has four digits, one short of a five-digit postcode.
        ServiceJobs.sendAddress(host, "7011");
        assertEquals(ServiceJobs.REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the postcode is retyped; the other fields filled by sendAddress stay as they were.
        host.type(R.id.change_address_plz, "70115");
        host.click(R.id.send_btn);
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        assertEquals("Ihre Adressänderung wurde übertragen.", host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The stub's reply to the request arrives with the history's message refresh and marks it unread.
        host.runUntil("the reply", 20_000, () -> {
            View row = host.listRow(R.id.container, "Adressänderung");
            return row != null && row.findViewById(R.id.history_row_unread).getVisibility() == View.VISIBLE;
        });
        // The postcode in the received text is the corrected 70115; startsWith leaves room for
        // further fields after the city.
        assertTrue(ServiceJobs.last().startsWith("Adressaenderung: name=Erika Muster address=Hauptstr. 5 zipCode=70115 city=Stuttgart"));
    }
}
