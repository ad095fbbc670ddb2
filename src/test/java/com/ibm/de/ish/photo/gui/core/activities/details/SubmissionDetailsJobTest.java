/*
 * Drives the app from a scanned page through submission to that submission's details, with the
 * stub server supplying the reply and the documents. The static tap helper builds a down and an up
 * touch at a row's center, and other job tests reuse it to open rows. Every wait polls a condition
 * through runUntil with a time limit instead of sleeping for a fixed time.
 */
package com.ibm.de.ish.photo.gui.core.activities.details;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.submission.PhotoSubmissionJobTest;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;
import stubserver.StubServer;

/** The sent submission's details from the history: the server's reply on the news tab, then the documents tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class SubmissionDetailsJobTest {

    /** A finger taps a list row. */
    public static void tap(AppHost host, ListView list, int position) {
        // getChildAt counts only the rows now laid out, so position is relative to the first
        // visible row, not an adapter index.
        View row = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        // The row's center in the list's coordinates: a 100-pixel row with its top at 200 gives y
        // = 250.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // No clock time passes between down and up, so the long press never fires and the list
        // reads a click; the 300 ms advance lets the click and any screen change run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        host.advance(300);
    }

    @Test
    public void detailsShowTheReplyAndTheDocuments() throws Exception {
        AppHost host = new AppHost();
        StubServer server = AppHost.server();
        PhotoSubmissionJobTest.scanOnePage(host);
        host.click(R.id.submit_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        // The history screen can appear before the upload lands, so the test waits on the server
        // side before it looks at rows.
        host.runUntil("the upload", 30_000, () -> !server.uploadedDocuments().isEmpty());
        ListView history = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        // The unread mark on the single row is the sign that the server's reply has arrived.
        host.runUntil("the reply mark", 20_000, () -> history.getChildCount() == 1
                && history.getChildAt(0).findViewById(R.id.history_row_unread).getVisibility() == View.VISIBLE);
        tap(host, history, 0);
        host.runUntilScreen(HistoryTabsDetailsActv.class, 10_000);
        // The mistake: a tap on the news tab that is already shown; it stays.
        host.click(R.id.tab_1);
        ListView news = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        // The placeholder the app inserted when sending, and the server's reply.
        host.runUntil("the reply", 10_000, () -> news.getCount() == 2);
        host.click(R.id.tab_2);
        // Page index 1 is the second tab, so the click has moved the pager to the documents.
        assertEquals(1, ((android.support.v4.view.ViewPager) host.view(R.id.viewpager)).getCurrentItem());
        ExpandableListView documents = host.view(R.id.listview);
        // The adapter is set later, so the condition checks for null before counting groups.
        host.runUntil("the sent folder", 10_000, () -> documents.getExpandableListAdapter() != null
                && documents.getExpandableListAdapter().getGroupCount() > 0);
    }
}
