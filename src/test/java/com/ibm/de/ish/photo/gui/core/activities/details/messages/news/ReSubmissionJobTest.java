package com.ibm.de.ish.photo.gui.core.activities.details.messages.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.details.SubmissionDetailsJobTest;
import com.ibm.de.ish.photo.gui.core.activities.submission.SubmissionScreenActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** A message asking for a re-submission: its full view's button opens a new submission in rescan mode. */
@RunWith(RobolectricTestRunner.class)
public class ReSubmissionJobTest {

    @Test
    public void reSubmissionButtonOpensSubmissionInRescanMode() throws Exception {
        AppHost host = new AppHost();
        AppHost.server().addRescanRequest("*", "Bitte erneut einreichen", "Seite 2 ist unleserlich.");
        ListView list = InfoNewsJobTest.newsList(host);
        SubmissionDetailsJobTest.tap(host, list, 0);
        host.runUntilScreen(FullMessageActv.class, 10_000);
        assertEquals("Bitte erneut einreichen", host.text(R.id.subject_label));
        assertEquals(View.VISIBLE, host.view(R.id.reSubmission_btn).getVisibility());
        host.click(R.id.reSubmission_btn);
        SubmissionScreenActv submission = host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        assertTrue(submission.getIntent().getBooleanExtra("EXTRA_ISRESCAN", false));
    }
}
