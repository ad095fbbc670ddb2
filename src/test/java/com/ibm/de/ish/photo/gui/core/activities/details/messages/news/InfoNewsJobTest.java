/*
 * Reaches the news list as a user would: launch and registration, a visit to the history, the main
 * screen's badge, then the services list. The test then checks long-press deletion, cancelling
 * once before confirming. ReSubmissionJobTest shares newsList and seeds a different message kind
 * before calling it; the helper waits for exactly one row.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryJobTest;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.service.ServiceActv;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Services -> News from the program's start: the info message the server sent is listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class InfoNewsJobTest {

    /** A registered install that fetched the server's one info message (on opening the history), on Services -> News. */
    static ListView newsList(AppHost host) throws Exception {
        host.launch();
        host.registerToMain(null);
        // This history visit is what fetches the server's message, so the badge can only appear
        // after it.
        host.click(R.id.main_history_btn);
        host.runUntilScreen(HistoryScreenActv.class, 10_000);
        host.back();
        // The badge shows the count of news as text, so one message reads "1".
        host.runUntil("the news on the main screen", 20_000, () -> "1".equals(host.text(R.id.main_service_badge)));
        host.click(R.id.main_service_btn);
        host.runUntilScreen(ServiceActv.class, 10_000);
        // The services row is picked by its shown label.
        host.clickListItem(R.id.lv_service, "Nachrichten");
        host.runUntilScreen(NewsMessagesActv.class, 10_000);
        // The list sits inside the screen's EmptyCompoundList container.
        ListView list = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        host.runUntil("the news", 10_000, () -> list.getChildCount() == 1);
        return list;
    }

    @Test
    public void newsIsListedAndDeleted() throws Exception {
        AppHost host = new AppHost();
        // Queued before launch, so the first fetch after registration already returns it.
        AppHost.server().addNews("*", "Neu", "Unser Newsletter");
        ListView list = newsList(host);
        // The mistake: a long press on the news, then Cancel; it stays.
        HistoryJobTest.longPress(host, list, 0);
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        host.advance(500);
        // Cancelling the dialog leaves the row in place.
        assertEquals(1, list.getChildCount());
        HistoryJobTest.longPress(host, list, 0);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.runUntil("the deleted news", 10_000, () -> list.getChildCount() == 0);
        // Once the list is empty, the screen's empty-state view is shown.
        assertEquals(View.VISIBLE, host.view(R.id.no_data).getVisibility());
    }
}
