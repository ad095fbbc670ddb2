package com.ibm.de.ish.photo.gui.core.foto.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ExpandableListAdapter;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.submission.PhotoSubmissionJobTest;
import com.ibm.de.ish.photo.gui.core.activities.submission.SubmissionScreenActv;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews.EmptyCompoundExpandableList;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.ish.permissions.RequestPermissionsActv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;
import apphost.DeviceCamera;

/**
 * A camera below the scanner's resolution: the photo button opens the own capture screen once storage
 * is allowed too; left with back it adds nothing, and its picture, once taken, joins the submission.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class CaptureJobTest {

    @Test
    public void lowResolutionCameraTakesThePictureOnTheCaptureScreen() throws Exception {
        AppHost host = new AppHost();
        DeviceCamera.install("640x480,1280x960");
        DeviceCamera.pointAt(PhotoSubmissionJobTest.receipt());
        host.launch();
        host.registerToMain(null);
        host.runUntil("camera check", 10_000, () -> AppPreferences.getInstance().isCameraMegapixelsCheckDone());
        assertFalse(AppPreferences.getInstance().isMegapixelsEnabled());
        host.click(R.id.main_submission_btn);
        host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        // The capture screen writes its picture to shared storage: that denied, the user is told why
        // and no camera opens; asked again and allowed, the capture screen opens.
        host.click(R.id.photo_btn);
        host.runUntilScreen(RequestPermissionsActv.class, 10_000);
        host.answerPermissions(false);
        host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        assertEquals("Ohne Schreibzugriff auf den Speicher können keine Dateien gespeichert werden.", ShadowToast.getTextOfLatestToast());
        host.click(R.id.photo_btn);
        host.runUntilScreen(RequestPermissionsActv.class, 10_000);
        host.answerPermissions(true);
        host.runUntilScreen(CaptureActv.class, 10_000);
        // The user leaves the camera without taking a picture: nothing is added.
        host.back();
        host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        host.advance(500);
        ExpandableListAdapter list = ((EmptyCompoundExpandableList) host.view(R.id.container)).getListView().getExpandableListAdapter();
        assertEquals(0, list.getGroupCount());
        host.click(R.id.photo_btn);
        host.runUntilScreen(CaptureActv.class, 10_000);
        host.advance(500);
        host.click(R.id.capture_btn);
        host.runUntilScreen(SubmissionScreenActv.class, 20_000);
        host.runUntil("the saved picture", 10_000, () -> list.getGroupCount() > 0);
        assertEquals(1, list.getGroupCount());
        assertEquals(1, ((BoSupportingDocument) list.getGroup(0)).getPhotos().size());
    }
}
