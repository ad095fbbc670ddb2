/*
 * Walks from the main screen into Help and checks each entry in turn: two web pages with their URL
 * and margin flag, the About screen's versions and the licence screen. loadedPage fetches over
 * HTTPS the URL that the shadowed web view last received, because nothing renders it. The test
 * then checks the page's content.
 */
package com.ibm.de.ish.photo.gui.core.activities.helpscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.common.utils.WebViewUtility;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Help, About and Licence from the program's start (main screen -> Help). */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    /** The page the screen's web view loads, as its server answers it (the host has no web engine). */
    private static String loadedPage(AppHost host) throws Exception {
        // The shadow records the URL handed to the web view; the connection goes to the local
        // server at port 18443 named in that URL.
        HttpsURLConnection page = (HttpsURLConnection) new URL(shadowOf((WebView) host.view(R.id.web_view)).getLastLoadedUrl()).openConnection();
        // Any status other than 200 fails here before the body is read, so a missing page shows up
        // as a status mismatch.
        assertEquals(200, page.getResponseCode());
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void helpPagesKeepTheirMarginsAboutShowsTheVersionsAndLeadsToTheLicence() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        host.click(R.id.main_help_btn);
        host.runUntilScreen(HelpActv.class, 10_000);
        host.clickListItem(R.id.listview, "Häufige Fragen");
        Intent page = host.runUntilScreen(WebViewUtility.class, 10_000).getIntent();
        // The intent extras carry the URL and the margin flag to WebViewUtility.
        assertEquals("https://localhost:18443/photo/info/faq.html", page.getStringExtra("EXTRA_WEBVIEW_URL"));
        // A default of true means a missing extra fails this check; the next page uses a default
        // of false for the opposite case.
        assertFalse(page.getBooleanExtra("EXTRA_WEBVIEW_MARGIN", true));
        assertTrue(loadedPage(host).contains("<h1>Häufige Fragen</h1>"));
        host.back();
        host.clickListItem(R.id.listview, "So fotografieren Sie Belege");
        page = host.runUntilScreen(WebViewUtility.class, 10_000).getIntent();
        assertEquals("https://localhost:18443/photo/info/fotografieren.html", page.getStringExtra("EXTRA_WEBVIEW_URL"));
        assertTrue(page.getBooleanExtra("EXTRA_WEBVIEW_MARGIN", false));
        host.back();
        host.clickListItem(R.id.listview, "Über die App");
        host.runUntilScreen(AboutApp.class, 10_000);
        assertEquals("2.1.0", host.text(R.id.settings_app_version));
        assertEquals("1.2.1", host.text(R.id.settings_sdk_version));
        // Compared with the SDK's own report rather than with a fixed string.
        assertEquals(PhotoSDK.getInstance().getBluePostBoxSDKVersion(), host.text(R.id.settings_bpb_version));
        host.click(R.id.settings_license_container);
        host.runUntilScreen(LicensActv.class, 10_000);
        assertTrue(host.text(R.id.licens).startsWith("Lizenzen"));
    }
}
