package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** The service jobs from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    private static final String REFUSED = "Bitte füllen Sie alle Pflichtfelder korrekt aus.";

    private AppHost services() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        // A test before this one in the same process (one class, one process) has registered already.
        host.runUntil("the first screen", 30_000, () -> host.currentActivity() instanceof RegisterActv
                || host.currentActivity() instanceof MainScreenActv);
        if (host.currentActivity() instanceof RegisterActv) {
            host.registerToMain(null);
        }
        host.click(R.id.main_service_btn);
        host.runUntilScreen(ServiceActv.class, 10_000);
        return host;
    }

    @Test
    public void changeAddressRefusesAShortPostcodeThenSendsAndShowsTheHistory() throws Exception {
        AppHost host = services();
        host.clickListItem(R.id.lv_service, "Adresse ändern");
        host.runUntilScreen(ChangeAddressActv.class, 10_000);
        host.type(R.id.change_address_name, "Erika Muster");
        host.type(R.id.change_address_street_number, "Hauptstr. 5");
        host.type(R.id.change_address_plz, "7011");
        host.type(R.id.change_address_ort, "Stuttgart");
        host.click(R.id.send_btn);
        assertEquals(REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.change_address_plz, "70115");
        host.click(R.id.send_btn);
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        assertEquals("Ihre Adressänderung wurde übertragen.", host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.advance(3000);
        host.screenshot();
    }

    @Test
    public void myVsnrShowsTheRegisteredNumber() throws Exception {
        AppHost host = services();
        host.clickListItem(R.id.lv_service, "Meine Versichertennummer");
        host.runUntilScreen(MyVsnrActv.class, 10_000);
        assertEquals("12345678", host.text(R.id.vsnr_number));
    }
}
