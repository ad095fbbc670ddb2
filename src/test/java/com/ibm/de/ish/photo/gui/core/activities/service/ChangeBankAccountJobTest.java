/*
 * Opens the bank account form from the Services list. A German IBAN keeps the BIC field hidden,
 * while a lower-case Dutch IBAN without a BIC is refused. After a BIC is typed and the spinner's
 * second entry is chosen, the form is sent, and the received text shows IBAN and BIC in upper case
 * with the role Erstattungen.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Change bank account from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeBankAccountJobTest {

    @Test
    public void changeBankAccountWantsTheBicOfAForeignIbanThenSends() throws Exception {
        AppHost host = ServiceJobs.services();
        host.clickListItem(R.id.lv_service, "Bankverbindung ändern");
        host.runUntilScreen(ChangeBankAccountActv.class, 10_000);
        host.type(R.id.change_bank_account_owner_name, "Erika Muster");
        host.type(R.id.change_bank_account_iban, "DE89370400440532013000");
        // With a DE IBAN the BIC field is GONE.
        assertEquals(View.GONE, host.view(R.id.change_bank_account_bic).getVisibility());
        host.type(R.id.change_bank_account_iban, "nl91abna0417164300");
        // The foreign IBAN is sent without a BIC, which the form refuses.
        host.click(R.id.send_btn);
        assertEquals(ServiceJobs.REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.change_bank_account_bic, "abnanl2a");
        ((Spinner) host.view(R.id.change_bank_account_spinner)).setSelection(1);
        host.click(R.id.send_btn);
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        // The values were typed in lower case and arrive upper-cased; the message argument prints
        // the full received text if the prefix differs.
        assertTrue(ServiceJobs.last(), ServiceJobs.last().startsWith("Bankverbindung: owner=Erika Muster IBAN=NL91ABNA0417164300 BIC=ABNANL2A role=Erstattungen"));
    }
}
