package com.ibm.de.ish.photo.gui.core.activities.details.messages.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.details.SubmissionDetailsJobTest;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews.EmptyCompoundList;
import com.ibm.ish.permissions.RequestPermissionsActv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

/**
 * A letter with an attachment from the server: history, the letter group's messages, the full message
 * (its attachment opens once the storage permission the user first denied is allowed) and its sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterMessageJobTest {

    @Test
    public void letterOpensWithItsAttachmentAndIsShared() throws Exception {
        // The device is in a zone other than the server's (German time) and the host machine's.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        AppHost host = new AppHost();
        Date sent = new Date();
        AppHost.server().addLetter("*", "Ihr Bescheid", "Die Erstattung ist angewiesen.",
                Collections.singletonMap("bescheid.txt", "Betrag: 42,00 EUR".getBytes(StandardCharsets.ISO_8859_1)));
        host.launch();
        host.registerToMain(null);
        host.click(R.id.main_history_btn);
        host.runUntilScreen(HistoryScreenActv.class, 10_000);
        ListView history = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        host.runUntil("the letter group", 20_000, () -> history.getChildCount() == 1);
        SubmissionDetailsJobTest.tap(host, history, 0);
        host.runUntilScreen(NewsMessagesActv.class, 10_000);
        ListView letters = ((EmptyCompoundList) host.view(R.id.container)).getListView();
        host.runUntil("the letter", 10_000, () -> letters.getChildCount() == 1);
        // The app takes German standard time out of the server's time, so in German summer time it shows an hour later.
        Date shown = new Date(sent.getTime() + (TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(sent) ? 3_600_000 : 0));
        assertEquals(new SimpleDateFormat("HH:mm").format(shown), ((TextView) letters.getChildAt(0).findViewById(R.id.hour_lable)).getText().toString());
        SubmissionDetailsJobTest.tap(host, letters, 0);
        host.runUntilScreen(FullMessageActv.class, 10_000);
        assertEquals("Ihr Bescheid", host.text(R.id.subject_label));
        host.runUntil("the attachment", 10_000, () -> ((android.view.ViewGroup) host.view(R.id.attachmentContainer)).getChildCount() == 1);
        assertEquals("bescheid.txt", ((TextView) ((android.view.ViewGroup) host.view(R.id.attachmentContainer)).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, host.view(R.id.reSubmission_btn).getVisibility());
        // Opening the attachment asks for storage first; denied, the user is told why and no viewer opens.
        ((android.view.ViewGroup) host.view(R.id.attachmentContainer)).getChildAt(0).performClick();
        host.runUntilScreen(RequestPermissionsActv.class, 10_000);
        host.answerPermissions(false);
        host.runUntilScreen(FullMessageActv.class, 10_000);
        assertEquals("Ohne Schreibzugriff auf den Speicher können keine Dateien gespeichert werden.", ShadowToast.getTextOfLatestToast());
        assertTrue(host.outsideIntents().stream().noneMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        // Asked again, the user allows it and a viewer gets the file.
        ((android.view.ViewGroup) host.view(R.id.attachmentContainer)).getChildAt(0).performClick();
        host.runUntilScreen(RequestPermissionsActv.class, 10_000);
        host.answerPermissions(true);
        host.runUntil("the viewer", 10_000, () -> Intent.ACTION_VIEW.equals(host.outsideIntents().get(host.outsideIntents().size() - 1).getAction()));
        Intent view = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals("Betrag: 42,00 EUR", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.ISO_8859_1));
        host.click(R.id.toolbar_right_action_image_btn);
        Intent chooser = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Die Erstattung ist angewiesen.", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
