/*
 * Submits one scanned page while a letter waits on the stub server. The test then checks that the
 * history lists both, and that the letter group is deleted only through the dialog's positive
 * button. The static longPress helper is shared with InfoNewsJobTest for the same
 * cancel-then-confirm pattern.
 */
package com.ibm.de.ish.photo.gui.core.activities.history;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.submission.PhotoSubmissionJobTest;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;
import stubserver.StubServer;

/** History from the program's start: the sent submission and a letter fetched from the server are listed, the letter group deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class HistoryJobTest {

    /** A finger holds a list row until the long press fires. */
    public static void longPress(AppHost host, ListView list, int position) {
        View row = list.getChildAt(position);
        long t = SystemClock.uptimeMillis();
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock 1000 ms with the finger down lets the list's pending long press fire
        // before the up arrives. The up then takes the advanced uptime as its event time.
        host.advance(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets the long press's result settle before the caller presses a dialog button.
        host.advance(100);
    }

    @Test
    public void refreshListsTheLetterAndItsGroupIsDeleted() throws Exception {
        AppHost host = new AppHost();
        StubServer server = AppHost.server();
        PhotoSubmissionJobTest.scanOnePage(host);
        server.addLetter("*", "Ihr Bescheid", "Die Erstattung ist angewiesen.", Collections.emptyMap());
        host.click(R.id.submit_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        host.runUntil("the upload", 30_000, () -> !server.uploadedDocuments().isEmpty());
        ListView list = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        // Two rows: the sent submission and the letter group.
        host.runUntil("the letter group", 20_000, () -> list.getCount() == 2);
        // Row order isn't fixed, so the letter's position is taken from the type of the adapter's
        // first item.
        int letter = list.getAdapter().getItem(0) instanceof com.ibm.de.ish.photo.sdk.model.BriefsGroup ? 0 : 1;
        // The mistake: a long press on the letter group, then Cancel; it stays.
        longPress(host, list, letter);
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        host.advance(500);
        // getCount reads the adapter, so this checks the data, not only the rows drawn.
        assertEquals(2, list.getCount());
        longPress(host, list, letter);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Only the submission is left after the deletion.
        host.runUntil("the deleted group", 10_000, () -> list.getCount() == 1);
    }
}
