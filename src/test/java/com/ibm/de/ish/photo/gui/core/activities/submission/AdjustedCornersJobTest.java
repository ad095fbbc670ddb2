/*
 * Scans a receipt through PhotoSubmissionJobTest's helpers, then feeds synthetic touches to the
 * crop overlay to drag the detected top-right corner. A move across the opposite diagonal must
 * leave the corner where it was. A move to the right must shift the corner and raise the page's
 * width-to-height ratio by more than 0.03. After review and finish, the saved photo is read back
 * through PhotoSDK, and its decoded bounds must match the adjusted ratio within 0.02.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.PhotosCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apphost.AppHost;
import apphost.DeviceCamera;

/** The user drags a detected corner on the crop screen; the saved page is cut along the adjusted corners. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.Lens.class, DeviceCamera.Screen.class})
public class AdjustedCornersJobTest {

    @Test
    public void draggedCornerShapesTheSavedPageAndACrossedQuadIsRefused() throws Exception {
        AppHost host = new AppHost();
        PhotoSubmissionJobTest.openScanner(host);
        CropOverlayView overlay = PhotoSubmissionJobTest.takePicture(host);
        // The ratio before any drag is the baseline that the adjusted ratio is measured against.
        double detected = aspect(overlay.model.getAdjustedCorners());
        // Copied, because topRight belongs to the model and a drag may change it; the copy keeps
        // the starting point for the later comparisons.
        Point corner = new Point(overlay.model.topRight);
        Point bottomLeft = overlay.model.bottomLeft;

        // The DOWN event on the corner selects it, so the later MOVE events act on that corner.
        touch(host, overlay, MotionEvent.ACTION_DOWN, corner.x, corner.y);
        // The finger strays past the opposite diagonal: the crossed quad is refused, the corner stays.
        touch(host, overlay, MotionEvent.ACTION_MOVE, bottomLeft.x + 20, bottomLeft.y - 10);
        // The refused move must leave the corner on exactly the point it started from.
        assertEquals(corner, overlay.model.topRight);
        // Three quarters of the way from the corner to the crop rect's right edge keeps the target
        // inside the crop; for example, corner.x 900 and right 1300 give 900 + 400*3/4 = 1200.
        int right = corner.x + (overlay.model.getCropRect().right - corner.x) * 3 / 4;
        touch(host, overlay, MotionEvent.ACTION_MOVE, right, corner.y);
        touch(host, overlay, MotionEvent.ACTION_UP, right, corner.y);
        assertEquals(new Point(right, corner.y), overlay.model.topRight);
        double adjusted = aspect(overlay.model.getAdjustedCorners());
        // Moving the top-right corner outward lengthens the top edge, which raises the width sum
        // in aspect.
        assertTrue(adjusted - detected > 0.03);

        PhotoSubmissionJobTest.review(host);
        BoSupportingDocument document = (BoSupportingDocument) PhotoSubmissionJobTest.finish(host).getGroup(0);
        // A one-element array lets the anonymous callback store the bytes, since a local captured
        // by it must be effectively final.
        final byte[][] page = new byte[1][];
        PhotoSDK.getInstance().getPhotosFromGroupWithContent(document.getReferenceID(), new PhotosCallback() {
            @Override
            public void onSuccess(Response<List<Photo>> response) {
                page[0] = response.getBody().get(0).getContentAsByte();
            }

            @Override
            public void onFailure(PhotoSdkException e) {
                // Throwing from onFailure turns a failed read into a test failure instead of a
                // silent timeout.
                throw new AssertionError(e);
            }
        });
        // The callback may run later, so the slot is polled until onSuccess has filled it.
        host.runUntil("the saved page", 10_000, () -> page[0] != null);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray only fills outWidth and outHeight and
        // builds no bitmap.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(page[0], 0, page[0].length, size);
        // The 0.02 tolerance absorbs rounding between the corner quad and the pixel size of the
        // cut page.
        assertEquals(adjusted, size.outWidth / (double) size.outHeight, 0.02);
    }

    /** Width to height of the page cut from this quad (top-left, top-right, bottom-right, bottom-left). */
    private static double aspect(List<Point> q) {
        // Averages opposite sides: top plus bottom over left plus right. For an upright 800 by 900
        // rectangle this gives 1600/1800 ≈ 0.889.
        return (length(q.get(0), q.get(1)) + length(q.get(3), q.get(2))) / (length(q.get(0), q.get(3)) + length(q.get(1), q.get(2)));
    }

    private static double length(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static void touch(AppHost host, CropOverlayView overlay, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and the meta state is 0; advance(100)
        // lets the overlay handle each event before the next one.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        host.advance(100);
    }
}
