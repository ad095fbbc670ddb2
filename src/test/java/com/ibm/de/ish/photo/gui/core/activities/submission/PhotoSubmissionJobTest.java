package com.ibm.de.ish.photo.gui.core.activities.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews.EmptyCompoundExpandableList;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.FileUtils;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.scandocumentsdk.scanDocument.MainActivityPhoto;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;

/** New submission with a scanned page from the program's start; the phone's camera on a receipt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class PhotoSubmissionJobTest {

    /** A white receipt with lines printed in navy on a dark table, as a 1600x1200 JPEG. */
    public static byte[] receipt() {
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(40, 40, 50));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(400, 150, 1200, 1050, paint);
        paint.setColor(Color.rgb(30, 30, 110));
        for (int y = 250; y < 1000; y += 60) {
            canvas.drawRect(460, y, 1140 - (y % 7) * 40, y + 20, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Registers, opens a new submission and scans one page. Returns the document list. */
    public static ExpandableListAdapter scanOnePage(AppHost host) throws Exception {
        openSubmission(host);
        return addPage(host);
    }

    /** On the submission screen the photo button is tapped and one page scanned. Returns the document list. */
    public static ExpandableListAdapter addPage(AppHost host) {
        host.click(R.id.photo_btn);
        host.runUntilScreen(MainActivityPhoto.class, 10_000);
        takePicture(host);
        review(host);
        return finish(host);
    }

    /** A new install registered, a new submission opened and its photo button tapped: the scanner's camera. */
    public static void openScanner(AppHost host) throws Exception {
        openSubmission(host);
        host.click(R.id.photo_btn);
        host.runUntilScreen(MainActivityPhoto.class, 10_000);
    }

    /** A new install registered with the phone's camera on a receipt, and a new submission opened. */
    public static void openSubmission(AppHost host) throws Exception {
        DeviceCamera.install("2592x1944,1280x960,640x480");
        DeviceCamera.pointAt(receipt());
        host.launch();
        host.registerToMain(null);
        host.runUntil("camera check", 10_000, () -> AppPreferences.getInstance().isCameraMegapixelsCheckDone());
        assertTrue(AppPreferences.getInstance().isMegapixelsEnabled());
        host.click(R.id.main_submission_btn);
        host.runUntilScreen(SubmissionScreenActv.class, 10_000);
    }

    /** On the scanner's camera the picture is taken; returns the crop overlay with the detected corners. */
    public static CropOverlayView takePicture(AppHost host) {
        host.runUntil("the camera", 20_000, () -> host.currentActivity().findViewById(R.id.shutter_container) != null);
        host.advance(500);
        host.click(R.id.shutter_container);
        DeviceCamera.holdStill(host, 2000);
        host.runUntil("the detected corners", 30_000, () -> detectedCorners(host.currentActivity().findViewById(R.id.frameView)) != null);
        host.advance(200);
        return detectedCorners(host.currentActivity().findViewById(R.id.frameView));
    }

    /** Next: the page is processed and shown for review. */
    public static void review(AppHost host) {
        host.click(R.id.next_container);
        host.runUntil("the review", 30_000, () -> host.currentActivity().findViewById(R.id.finish_container) != null);
    }

    /** Finish on the review: the page is saved and the submission lists its documents. */
    public static ExpandableListAdapter finish(AppHost host) {
        host.click(R.id.finish_container);
        host.runUntilScreen(SubmissionScreenActv.class, 20_000);
        host.advance(500);
        return documents(host);
    }

    public static ExpandableListAdapter documents(AppHost host) {
        return ((EmptyCompoundExpandableList) host.view(R.id.container)).getListView().getExpandableListAdapter();
    }

    /** The crop overlay the user sees with the corners the detection found (Next works only then), or null. */
    private static CropOverlayView detectedCorners(ViewGroup frame) {
        for (int i = 0; frame != null && i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof CropOverlayView && !((CropOverlayView) frame.getChildAt(i)).isDefaultRectangle()) {
                return (CropOverlayView) frame.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void scannedPageIsSavedInTheSubmission() throws Exception {
        ExpandableListAdapter list = scanOnePage(new AppHost());
        assertEquals(1, list.getGroupCount());
        assertEquals(1, ((BoSupportingDocument) list.getGroup(0)).getPhotos().size());
        // The saved page (the PNG the upload sends) keeps the print's colour: its most tinted pixel is blue, not red.
        Photo page = ((BoSupportingDocument) list.getGroup(0)).getPhotos().get(0);
        byte[] png = Security.byteDecrypt(FileUtils.getContentFromFile(page.getContentPath()));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[saved.getWidth() * saved.getHeight()];
        saved.getPixels(pixels, 0, saved.getWidth(), 0, 0, saved.getWidth(), saved.getHeight());
        int tinted = pixels[0];
        for (int p : pixels) {
            if (Math.abs(Color.blue(p) - Color.red(p)) > Math.abs(Color.blue(tinted) - Color.red(tinted))) tinted = p;
        }
        assertTrue(Integer.toHexString(tinted), Color.blue(tinted) > Color.red(tinted) + 40);
    }
}
