package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.NewsMessagesActv;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.common.utils.WebViewUtility;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import java.util.List;
import java.util.Map;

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

    private static void sendAddress(AppHost host, String postcode) {
        host.clickListItem(R.id.lv_service, "Adresse ändern");
        host.runUntilScreen(ChangeAddressActv.class, 10_000);
        host.type(R.id.change_address_name, "Erika Muster");
        host.type(R.id.change_address_street_number, "Hauptstr. 5");
        host.type(R.id.change_address_plz, postcode);
        host.type(R.id.change_address_ort, "Stuttgart");
        host.click(R.id.send_btn);
    }

    @Test
    public void changeAddressRefusesAShortPostcodeThenSendsAndShowsTheHistory() throws Exception {
        AppHost host = services();
        sendAddress(host, "7011");
        assertEquals(REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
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
        assertTrue(last().startsWith("Adressaenderung: name=Erika Muster address=Hauptstr. 5 zipCode=70115 city=Stuttgart"));
    }

    private static String last() throws Exception {
        List<String> received = AppHost.server().receivedRequests();
        return received.get(received.size() - 1);
    }

    @Test
    public void changeBankAccountWantsTheBicOfAForeignIbanThenSends() throws Exception {
        AppHost host = services();
        host.clickListItem(R.id.lv_service, "Bankverbindung ändern");
        host.runUntilScreen(ChangeBankAccountActv.class, 10_000);
        host.type(R.id.change_bank_account_owner_name, "Erika Muster");
        host.type(R.id.change_bank_account_iban, "DE89370400440532013000");
        assertEquals(View.GONE, host.view(R.id.change_bank_account_bic).getVisibility());
        host.type(R.id.change_bank_account_iban, "nl91abna0417164300");
        host.click(R.id.send_btn);
        assertEquals(REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.change_bank_account_bic, "abnanl2a");
        ((Spinner) host.view(R.id.change_bank_account_spinner)).setSelection(1);
        host.click(R.id.send_btn);
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        assertTrue(last(), last().startsWith("Bankverbindung: owner=Erika Muster IBAN=NL91ABNA0417164300 BIC=ABNANL2A role=Erstattungen"));
    }

    @Test
    public void testEmailRefusesAnIncompleteAddressThenGoesWithTheNextRequest() throws Exception {
        AppHost host = services();
        host.clickListItem(R.id.lv_service, "Test-E-Mail");
        host.runUntilScreen(TestEmailActv.class, 10_000);
        host.type(R.id.email_input, "erika@");
        host.click(R.id.send_email_btn);
        assertEquals(REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.type(R.id.email_input, "erika@example.org");
        host.click(R.id.send_email_btn);
        host.runUntilScreen(ServiceActv.class, 10_000);
        sendAddress(host, "70115");
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        assertTrue(last(), last().endsWith(" eMail=erika@example.org"));
    }

    @Test
    public void myVsnrShowsTheRegisteredNumber() throws Exception {
        AppHost host = services();
        host.clickListItem(R.id.lv_service, "Meine Versichertennummer");
        host.runUntilScreen(MyVsnrActv.class, 10_000);
        assertEquals("12345678", host.text(R.id.vsnr_number));
    }

    @Test
    public void phoneCallRequestRefusesAShortNumberThenTakesOneFromTheContacts() throws Exception {
        AppHost host = services();
        host.clickListItem(R.id.lv_service, "Rückruf vereinbaren");
        host.runUntilScreen(PhoneCallRequestActv.class, 10_000);
        Spinner subjects = host.view(R.id.phone_call_request_actv_subject_spinner);
        host.runUntil("the callback config", 20_000, () -> subjects.getCount() > 0);
        host.type(R.id.phone_call_request_actv_phone_edtxt, "12");
        host.click(R.id.toolbar_right_action_btn);
        assertEquals(REFUSED, host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.phone_call_request_actv_phone_book);
        host.runUntilScreen(com.ibm.ish.permissions.RequestPermissionsActv.class, 10_000);
        host.answerPermissions(true);
        host.runUntilScreen(PhoneCallRequestActv.class, 10_000);
        host.pickPhoneNumber("+49 711 123456");
        assertEquals("+49 711 123456", host.text(R.id.phone_call_request_actv_phone_edtxt));
        subjects.setSelection(1);
        host.advance(200);
        host.click(R.id.toolbar_right_action_btn);
        host.runUntilScreen(HistoryScreenActv.class, 30_000);
        assertEquals("Ihre Rückrufbitte wurde übertragen.", host.dialogMessage());
        assertTrue(last(), last().startsWith("Rueckrufwunsch: phoneNumber=+49 711 123456 startTS="));
        assertTrue(last(), last().contains(" subject=" + subjects.getItemAtPosition(1)));
        assertEquals("+49 711 123456", PhotoSDK.getInstance().getUserData().getPhoneNumber());
    }

    @Test
    public void testOAuthTokenIsRefusedWithoutATokenAndAcceptedWithTheIssuedOne() throws Exception {
        AppHost host = services();
        host.clickListItem(R.id.lv_service, "OAuth-Token testen");
        host.runUntilScreen(TestOAuthTokenActv.class, 10_000);
        host.click(R.id.btn_access_url);
        host.runUntil("the request status", 10_000, () -> "ERROR 401".equals(host.dialogMessage()));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click(R.id.btn_get_token);
        host.runUntil("the token", 20_000, () -> host.text(R.id.et_token).length() > 0);
        host.click(R.id.btn_access_url);
        host.runUntil("the request status", 10_000, () -> "OK".equals(host.dialogMessage()));
    }

    /** The news row's unread badge: its count, or "none" while hidden. */
    private static String badge(AppHost host) {
        TextView badge = host.listRow(R.id.lv_service, "Nachrichten").findViewById(R.id.service_newsletter_count);
        return badge.getVisibility() == View.GONE ? "none" : badge.getText().toString();
    }

    @Test
    public void servicesListShowsUnreadNewsAndOpensNewsWebPagesAndTheStore() throws Exception {
        AppHost host = services();
        assertEquals("Version v2.1.0", host.text(R.id.version_txt));
        assertEquals(15, ((ListView) host.view(R.id.lv_service)).getCount());
        host.runUntil("no badge without news", 10_000, () -> "none".equals(badge(host)));
        AppHost.server().addLetter("*", "Neu", "Unser Newsletter", Map.of());
        host.back();
        host.click(R.id.main_history_btn);
        host.runUntilScreen(HistoryScreenActv.class, 10_000);
        host.back();
        host.runUntil("the news on the main screen", 20_000, () -> "1".equals(host.text(R.id.main_service_badge)));
        host.click(R.id.main_service_btn);
        host.runUntil("the news badge", 10_000, () -> "1".equals(badge(host)));
        host.clickListItem(R.id.lv_service, "Nachrichten");
        host.runUntilScreen(NewsMessagesActv.class, 10_000);
        host.back();
        host.clickListItem(R.id.lv_service, "Impressum");
        WebViewUtility page = host.runUntilScreen(WebViewUtility.class, 10_000);
        assertEquals("https://localhost:18443/photo/info/impressum.html", page.getIntent().getStringExtra("EXTRA_WEBVIEW_URL"));
        host.back();
        host.clickListItem(R.id.lv_service, "App bewerten");
        Intent store = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ibm.de.ish.photo.gui.core", store.getDataString());
    }
}
