/*
 * Runs document capture on a synthetic 160x120 photo: it detects and orders the page's corners,
 * checks them against the known page rectangle and crops through a CropOverlayView and
 * DocumentProcessor. scan stores the photo as PNG bytes in PictureHolder before processing, and
 * the tests then read the results back from PictureHolder. At SDK level 2 the test takes the front
 * picture and expects a binarised page. At level 3 it takes the back picture and the thumbnail and
 * expects a colour PNG. decodePng checks each result's PNG signature and its size against the
 * bitmap it came from.
 */
package com.ibm.ish.imaging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ibm.de.ish.scandocumentsdk.ScanDocumentSdk;
import com.ibm.de.ish.scandocumentsdk.SdkOptions;
import com.ibm.de.ish.scandocumentsdk.scanDocument.MainActivityPhoto;
import com.ibm.de.ish.scandocumentsdk.scanDocument.PictureHolder;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;
import com.ibm.de.ish.scandocumentsdk.scanDocument.geometry.CornerUtils;
import com.ibm.de.ish.scandocumentsdk.scanDocument.processing.DocumentProcessor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentImagingTest {

    /** A 160x120 dark picture holding a light 100x80 page from (30,20) to (129,99) with a 60x10 dark line of text. */
    private static Bitmap page() {
        // The pixels are stored row by row, at index y*160+x. The text condition is tested first,
        // so the text line's pixels win over the page colour.
        int[] pixels = new int[160 * 120];
        for (int y = 0; y < 120; y++)
            for (int x = 0; x < 160; x++)
                pixels[y * 160 + x] = x >= 50 && x < 110 && y >= 55 && y < 65 ? Color.rgb(20, 20, 60)
                        : x >= 30 && x < 130 && y >= 20 && y < 100 ? Color.rgb(230, 230, 220) : Color.rgb(40, 40, 50);
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 160, 0, 0, 160, 120);
        return bitmap;
    }

    /** Detects the page's corners, as the capture screen does, and crops the photo at the given SDK level. */
    private static void scan(int level) throws Exception {
        MainActivityPhoto activity = Robolectric.buildActivity(MainActivityPhoto.class).get();
        ScanDocumentSdk.getInstance().init(activity.getApplication(), new SdkOptions().setLevel(level));
        Bitmap photo = page();
        ArrayList<Point> corners = CornerUtils.getInstance().orderCorners(
                CornerUtils.getInstance().toCorners(ImageProcessor.detectCorners(photo)));
        // The expected corners run clockwise from top-left. The page's last column is 30+100-1 =
        // 129 and its last row is 20+80-1 = 99, and each detected corner may be off by up to 2 px.
        Point[] expected = {new Point(30, 20), new Point(129, 20), new Point(129, 99), new Point(30, 99)};
        for (int i = 0; i < 4; i++) {
            assertTrue(corners + " near " + Arrays.toString(expected), Math.abs(corners.get(i).x - expected[i].x) <= 2
                    && Math.abs(corners.get(i).y - expected[i].y) <= 2);
        }
        Mat mat = new Mat();
        Utils.bitmapToMat(photo, mat);
        MatOfByte raw = new MatOfByte();
        Imgcodecs.imencode(".png", mat, raw);
        PictureHolder.setRawData(raw.toArray());
        ImageView photoView = new ImageView(activity);
        // Gives the view the photo's 160x120 size, because an ImageView that has never been laid
        // out has zero width and height.
        photoView.layout(0, 0, 160, 120);
        CropOverlayView overlay = new CropOverlayView(activity, photo, corners, photoView, 1, 0, new RelativeLayout(activity));
        new DocumentProcessor(overlay).process(0);
    }

    private static Mat decodePng(byte[] png, Bitmap source) {
        // Every PNG starts with the bytes 0x89 'P' 'N' 'G'.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // IMREAD_UNCHANGED keeps the channel count that was stored, and both the channel check and
        // countNonZero depend on that count.
        Mat decoded = Imgcodecs.imdecode(new MatOfByte(png), Imgcodecs.IMREAD_UNCHANGED);
        assertEquals(source.getWidth(), decoded.cols());
        assertEquals(source.getHeight(), decoded.rows());
        return decoded;
    }

    @Test
    public void pageIsKeystonedAndBinarisedIntoPngBytes() throws Exception {
        scan(2);
        Bitmap front = PictureHolder.getFrontPicture();
        // The crop should be about the page's 100x80 size, within 3 px each way.
        assertTrue(front.getWidth() + "x" + front.getHeight(), Math.abs(front.getWidth() - 100) <= 3
                && Math.abs(front.getHeight() - 80) <= 3);
        Mat decoded = decodePng(ImageProcessor.encodeBitmap(front), front);
        // White paper; only the text line is black.
        long ink = decoded.total() - Core.countNonZero(decoded);
        // The text line is 60x10, so 600 dark pixels, with 20% (120) allowed either way.
        // countNonZero only accepts single-channel input, so this also requires the binarised PNG
        // to decode as one channel.
        assertTrue("ink pixels " + ink, Math.abs(ink - 600) <= 120);
    }

    @Test
    public void aboveLevel2ThePageIsQuantisedInColourIntoPngBytes() throws Exception {
        scan(3);
        Bitmap back = PictureHolder.getBackPicture();
        assertTrue(back.getWidth() + "x" + back.getHeight(), Math.abs(back.getWidth() - 100) <= 3
                && Math.abs(back.getHeight() - 80) <= 3);
        // blendToBytes takes the back picture together with the thumbnail, which must be just as
        // wide.
        assertEquals(back.getWidth(), PictureHolder.getThumbnail().getWidth());
        Mat decoded = decodePng(ImageProcessor.blendToBytes(back, PictureHolder.getThumbnail()), back);
        assertEquals(3, decoded.channels());
        // The text line keeps its blue cast; the paper around it stays light.
        double[] text = decoded.get(40, 50), paper = decoded.get(10, 10);
        // OpenCV decodes to BGR order, so [0] is blue and [2] is red. The text colour
        // rgb(20,20,60) gives blue 60 against red 20.
        assertTrue(Arrays.toString(text), text[0] > text[2] && text[2] < 100);
        assertTrue(Arrays.toString(paper), paper[0] > 200 && paper[1] > 200 && paper[2] > 200);
    }
}
