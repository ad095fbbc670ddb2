/*
 * Seeds a re-submission request on the stub server and points a simulated camera at a receipt
 * image. The test opens that message through the shared news helper and follows its button into a
 * new submission. The final assertion reads the first request the server recorded, which must
 * carry the rescan flag.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.details.SubmissionDetailsJobTest;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.submission.PhotoSubmissionJobTest;
import com.ibm.de.ish.photo.gui.core.activities.submission.SubmissionScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;

/** A message asking for a re-submission: its full view's button opens a new submission, which the server reads as a rescan. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class ReSubmissionJobTest {

    @Test
    public void reSubmissionIsSentAsRescan() throws Exception {
        AppHost host = new AppHost();
        // The camera offers three preview sizes, so addPage can capture a page from the receipt
        // image.
        DeviceCamera.install("2592x1944,1280x960,640x480");
        DeviceCamera.pointAt(PhotoSubmissionJobTest.receipt());
        AppHost.server().addRescanRequest("*", "Bitte erneut einreichen", "Seite 2 ist unleserlich.");
        ListView list = InfoNewsJobTest.newsList(host);
        SubmissionDetailsJobTest.tap(host, list, 0);
        host.runUntilScreen(FullMessageActv.class, 10_000);
        assertEquals("Bitte erneut einreichen", host.text(R.id.subject_label));
        // This button is shown for a re-submission request; LetterMessageJobTest expects it gone
        // for a letter.
        assertEquals(View.VISIBLE, host.view(R.id.reSubmission_btn).getVisibility());
        host.click(R.id.reSubmission_btn);
        host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        // Lets the submission screen finish starting before a page is added.
        host.advance(500);
        PhotoSubmissionJobTest.addPage(host);
        host.click(R.id.submit_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        // get(0) relies on this submission being the first request the server recorded in this
        // run.
        assertEquals("Dokument mit 1 Seite(n) rescan=1", AppHost.server().receivedRequests().get(0));
    }
}
