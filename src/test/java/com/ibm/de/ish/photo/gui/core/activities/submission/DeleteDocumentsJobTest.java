/*
 * Builds two one-page documents by scanning and then using the photo button again, then deletes
 * through the confirmation dialog twice. A long press on the first grid cell removes that photo,
 * and the list drops to one document, whose photo is the second one's, while the first photo's
 * content and thumbnail files are gone. A long press on the remaining list row removes the last
 * document and its file, and leaves SubmissionDao with no unsent submission.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews.EmptyCompoundExpandableList;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;

/** Two documents (the photo button again); a photo and then a document deleted through the confirmation dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class DeleteDocumentsJobTest {

    @Test
    public void deletedPhotoAndDocumentLeaveTheListTheDatabaseAndTheFiles() throws Exception {
        AppHost host = new AppHost();
        PhotoSubmissionJobTest.scanOnePage(host);
        ExpandableListAdapter list = PhotoSubmissionJobTest.addPage(host);
        assertEquals(2, list.getGroupCount());
        // Photo references are taken before deleting, so their paths and ids stay available after
        // the list changes.
        Photo first = ((BoSupportingDocument) list.getGroup(0)).getPhotos().get(0);
        Photo second = ((BoSupportingDocument) list.getGroup(1)).getPhotos().get(0);
        // The file is checked to exist first, so the later absence can only come from the
        // deletion.
        assertTrue(new File(first.getContentPath()).exists());

        GridView grid = host.currentActivity().findViewById(R.id.gridView);
        grid.getChildAt(0).performLongClick();
        // The long press must bring up the remove_entry confirmation before anything is deleted.
        assertEquals(host.app().getString(R.string.remove_entry), host.dialogMessage());
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // documents() fetches the adapter anew on every poll rather than reusing the earlier list
        // reference.
        host.runUntil("the photo deleted", 10_000, () -> PhotoSubmissionJobTest.documents(host).getGroupCount() == 1);
        assertFalse(new File(first.getContentPath()).exists());
        assertFalse(new File(first.getThumbnailPath()).exists());
        // Matching ids show the remaining document is the second photo's and not a leftover of the
        // first.
        assertEquals(second.getId(), ((BoSupportingDocument) PhotoSubmissionJobTest.documents(host).getGroup(0)).getPhotos().get(0).getId());

        // The pause lets pending UI work run after the first deletion, before the list's first row
        // is read.
        host.advance(200);
        ((EmptyCompoundExpandableList) host.view(R.id.container)).getListView().getChildAt(0).performLongClick();
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.runUntil("the document deleted", 10_000, () -> PhotoSubmissionJobTest.documents(host).getGroupCount() == 0);
        assertFalse(new File(second.getContentPath()).exists());
        // Deleting the last document also leaves the database with no unsent submission.
        assertNull(SubmissionDao.getInstance().getNotSentSubmission());
    }
}
