/*
 * Reuses the one-page scan from the submission job test, submits it and waits on the history until
 * the row reports one of one photos uploaded. Long-presses therefore act on a finished entry. The
 * first long-press is answered with the negative button and the second with the positive one, and
 * the same ListView instance is read throughout.
 */
package com.ibm.de.ish.photo.gui.core.activities.history;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.submission.PhotoSubmissionJobTest;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;

/** A sent submission is deleted from the history after the confirmation (a Cancel keeps it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class SubmissionDeleteJobTest {

    @Test
    public void submissionIsDeletedAfterTheConfirmation() throws Exception {
        AppHost host = new AppHost();
        PhotoSubmissionJobTest.scanOnePage(host);
        host.click(R.id.submit_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        // Presses the positive button of the dialog showing when the history opens, before the
        // wait for the upload.
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.runUntil("the upload", 30_000, () -> host.listRow(R.id.container, "1 von 1 Fotos hochgeladen") != null);
        ListView list = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        HistoryJobTest.longPress(host, list, 0);
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Advancing half a second gives a wrongly started deletion time to show, so a count of 1
        // means the Cancel kept the row.
        host.advance(500);
        assertEquals(1, list.getCount());
        HistoryJobTest.longPress(host, list, 0);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.runUntil("the deleted submission", 10_000, () -> list.getCount() == 0);
        // An empty list alone is not enough: the no_data view must also become visible.
        host.runUntil("the empty history", 10_000, () -> host.view(R.id.no_data).isShown());
    }
}
