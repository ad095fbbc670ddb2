/*
 * Runs the Services list end to end on Robolectric against the stub server. ServiceJobs.services
 * registers a new install and opens the list, and the test checks the version line and the row
 * count. It waits for the news badge to be hidden, adds a news item on the stub and leaves and
 * re-enters screens until the unread count of 1 reaches the main screen and the list row. It then
 * opens the news, imprint and rating rows in turn, checking the web page URL in the intent extra
 * and the store intent sent outside the app.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.NewsMessagesActv;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.common.utils.WebViewUtility;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Services list from the program's start (main screen -> Services) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListJobTest {

    /** The news row's unread badge: its count, or "none" while hidden. */
    private static String badge(AppHost host) {
        // The badge is found inside the row whose label is "Nachrichten", so a reordered list
        // still finds it.
        TextView badge = host.listRow(R.id.lv_service, "Nachrichten").findViewById(R.id.service_newsletter_count);
        // GONE maps to "none" so one string comparison covers both the hidden and the shown badge;
        // any other visibility still returns the badge's text.
        return badge.getVisibility() == View.GONE ? "none" : badge.getText().toString();
    }

    @Test
    public void servicesListShowsUnreadNewsAndOpensNewsWebPagesAndTheStore() throws Exception {
        AppHost host = ServiceJobs.services();
        assertEquals("Version v2.1.0", host.text(R.id.version_txt));
        assertEquals(15, ((ListView) host.view(R.id.lv_service)).getCount());
        // Polled rather than asserted, because the badge state can settle after the screen opens.
        host.runUntil("no badge without news", 10_000, () -> "none".equals(badge(host)));
        AppHost.server().addNews("*", "Neu", "Unser Newsletter");
        host.back();
        // Leaving for History and coming back makes the main screen show again, and the test then
        // polls for the news count there.
        host.click(R.id.main_history_btn);
        host.runUntilScreen(HistoryScreenActv.class, 10_000);
        host.back();
        // Up to 20 seconds are allowed because the count from the stub server arrives
        // asynchronously after the return to the main screen.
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
        // The rating row opens nothing inside the app, so the last recorded outside intent is read
        // right after the click, with no wait.
        Intent store = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ibm.de.ish.photo.gui.core", store.getDataString());
    }
}
