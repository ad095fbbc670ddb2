/*
 * Takes one note through its whole lifecycle on a single AppHost. A scanned page starts the
 * submission, and the toolbar action on the submission screen opens the note screen. Each save
 * goes through saveAndList, which returns the submission screen's list adapter so the group count
 * and the group contents can be checked. The same toolbar action both opens the note screen and
 * saves the note, so what it does depends on which screen is current.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.notes;

import static org.junit.Assert.assertEquals;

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

/** A saved note is opened from its row and edited (a too long text is cut at 400 characters), then deleted by emptying it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class NoteEditJobTest {

    // Saves the open note with the toolbar action and waits up to 10 s for the submission screen.
    // It gives that screen another 500 ms before reading the adapter from the container's
    // expandable list.
    private static ExpandableListAdapter saveAndList(AppHost host) {
        host.click(R.id.toolbar_right_action_btn);
        host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        host.advance(500);
        return ((EmptyCompoundExpandableList) host.view(R.id.container)).getListView().getExpandableListAdapter();
    }

    @Test
    public void noteIsEditedThenDeleted() throws Exception {
        AppHost host = new AppHost();
        PhotoSubmissionJobTest.scanOnePage(host);
        host.click(R.id.toolbar_right_action_btn);
        host.runUntilScreen(NoteScreenActv.class, 10_000);
        host.type(R.id.edit_note, "Zahnarzt");
        saveAndList(host);
        // Tapping the note title row on the submission screen reopens the saved note for editing.
        host.click(R.id.text_submission_note_title);
        host.runUntilScreen(NoteScreenActv.class, 10_000);
        assertEquals("Zahnarzt", host.text(R.id.edit_note));
        // The hint counts down from 400: "Zahnarzt" has 8 characters, so 400 - 8 = 392 remain.
        assertEquals("Noch 392 Zeichen", host.text(R.id.text_note_max_characters_hint));
        // The mistake: a text longer than the note may be; the field keeps 400 characters.
        host.type(R.id.edit_note, "Zahnarzt ".repeat(50));
        // Fifty copies of "Zahnarzt " make 450 characters; the field keeps only 400, and the hint
        // drops to 0.
        assertEquals(400, host.text(R.id.edit_note).length());
        assertEquals("Noch 0 Zeichen", host.text(R.id.text_note_max_characters_hint));
        host.type(R.id.edit_note, "Zahnarzt Rechnung vom 3. Mai");
        ExpandableListAdapter list = saveAndList(host);
        // Two groups: the scanned page at index 0 and the note at index 1, which now holds the
        // edited memo instead of a second note.
        assertEquals(2, list.getGroupCount());
        assertEquals("Zahnarzt Rechnung vom 3. Mai", ((BoSupportingDocument) list.getGroup(1)).getNote().getMemo());
        host.click(R.id.text_submission_note_title);
        host.runUntilScreen(NoteScreenActv.class, 10_000);
        // Saving an emptied note removes it rather than storing an empty memo.
        host.type(R.id.edit_note, "");
        list = saveAndList(host);
        // Only the page's group remains, still with its single photo.
        assertEquals(1, list.getGroupCount());
        assertEquals(1, ((BoSupportingDocument) list.getGroup(0)).getPhotos().size());
    }
}
