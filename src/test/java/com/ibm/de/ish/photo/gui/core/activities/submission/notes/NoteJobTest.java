/*
 * Uses PhotoSubmissionJobTest's helpers to open a submission and then add a page. It checks that
 * the toolbar action is hidden before the page exists. It then checks that saving a note with
 * characters outside ISO-8859-1 sets an error on the text field and keeps the note screen open.
 * Finally, the corrected text must turn up as the memo of the submission's second list group.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.submission.PhotoSubmissionJobTest;
import com.ibm.de.ish.photo.gui.core.activities.submission.SubmissionScreenActv;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews.EmptyCompoundExpandableList;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;

/** A submission note from the program's start: offered once the submission holds a page; a character outside ISO-8859-1 is refused, the corrected note is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class NoteJobTest {

    @Test
    public void noteWithInvalidCharacterIsRefusedThenSaved() throws Exception {
        AppHost host = new AppHost();
        // A note goes to a submission that exists: a new, empty one offers none; a scanned page starts it.
        PhotoSubmissionJobTest.openSubmission(host);
        host.advance(500);
        // The toolbar action stays hidden on the still-empty submission, so no note can be started
        // yet.
        assertFalse(host.view(R.id.toolbar_right_action_btn).isShown());
        PhotoSubmissionJobTest.addPage(host);
        host.click(R.id.toolbar_right_action_btn);
        host.runUntilScreen(NoteScreenActv.class, 10_000);
        // Both escaped characters lie above U+00FF and so outside ISO-8859-1, which makes this
        // save fail.
        host.type(R.id.edit_note, "Zahnarzt \u20ac\u2603");
        host.click(R.id.toolbar_right_action_btn);
        // The expected message is read from the app's own string resource, so the check follows
        // that resource rather than a copied text.
        assertEquals(host.app().getString(R.string.note_invalid_charset_error), ((EditText) host.view(R.id.edit_note)).getError().toString());
        // After the refused save, the user is still on the note screen.
        assertTrue(host.currentActivity() instanceof NoteScreenActv);
        host.type(R.id.edit_note, "Zahnarzt Rechnung vom 3. Mai");
        host.click(R.id.toolbar_right_action_btn);
        host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        host.advance(500);
        ExpandableListAdapter list = ((EmptyCompoundExpandableList) host.view(R.id.container)).getListView().getExpandableListAdapter();
        // Group 0 is the page, group 1 the note.
        assertEquals(2, list.getGroupCount());
        assertEquals("Zahnarzt Rechnung vom 3. Mai", ((BoSupportingDocument) list.getGroup(1)).getNote().getMemo());
    }
}
