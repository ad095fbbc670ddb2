/*
 * Turns the captured picture bytes held by PictureHolder into a corrected document image. process
 * decodes the bytes into the shared image field, rotates it, and warps it with the crop overlay's
 * four corners. It then either runs the ImageProcessor pipeline, storing a back picture and a
 * thumbnail, or enhances the image and stores it as the front picture, as SdkConfig.isNewApi()
 * decides.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.processing;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ibm.de.ish.scandocumentsdk.SdkConfig;
import com.ibm.de.ish.scandocumentsdk.scanDocument.PictureHolder;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;
import com.ibm.ish.imaging.ImageProcessor;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

public class DocumentProcessor {
    public static final String TAG = DocumentProcessor.class.getName();
    private Mat image;
    private CropOverlayView detector;

    public DocumentProcessor(CropOverlayView detector) {
	this.detector = detector;
    }

    /**
     * Fills four new Mats through refine and runPipeline; result becomes the back picture and
     * original becomes the thumbnail.
     */
    private void processImage(Mat input) {
	Mat segments = new Mat();
	Mat edges = new Mat();
	Mat original = new Mat();
	Mat result = new Mat();

	ImageProcessor.refine(input, segments, edges);
	ImageProcessor.runPipeline(edges, input, segments, result, original, 6, 8, 150, 12, 1, 1800, true);

	PictureHolder.setBackPicture(matToBitmap(result));
	PictureHolder.setThumbnail(matToBitmap(original));
    }

    /**
     * Copies the first four adjusted corners into OpenCV points; the model's list must hold at
     * least four entries or get throws.
     */
    private org.opencv.core.Point[] detectCorners() {
	ArrayList<Point> c = detector.model.getAdjustedCorners();
	org.opencv.core.Point[] p = new org.opencv.core.Point[4];
	for (int i = 0; i < 4; i++) {
	    p[i] = new org.opencv.core.Point(c.get(i).x, c.get(i).y);
	}
	return p;
    }

    /**
     * A transpose plus a flip about the vertical axis turns the image a quarter turn clockwise,
     * and a transpose plus a horizontal flip turns it counterclockwise; any other angle, 0
     * included, leaves it unchanged.
     */
    private void rotateImage(int angle) {
	switch (angle) {
	case 90:
	case -270:
	    Core.flip(image.t(), image, 1);
	    break;
	case 270:
	case -90:
	    Core.flip(image.t(), image, 0);
	    break;
	case 180:
	case -180:
	    Core.flip(image, image, -1);
	    break;
	default:
	    break;
	}
    }

    private void saveResult(Mat result) {
    	PictureHolder.setFrontPicture(matToBitmap(ImageProcessor.enhance(result, false, true)));
    }

    private Bitmap matToBitmap(Mat mat) {
	Bitmap bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
	Utils.matToBitmap(mat, bmp);
	return bmp;
    }

    /**
     * With null or empty raw bytes, image keeps what an earlier call left in it. Rotation runs
     * first, so the corners apply in rotated coordinates.
     */
    public void process(int orientation) throws InterruptedException {
	if (PictureHolder.getRawData() != null && PictureHolder.getRawData().length != 0) {
	    image = Imgcodecs.imdecode(new MatOfByte(PictureHolder.getRawData()), Imgcodecs.IMREAD_UNCHANGED);
	}

	rotateImage(orientation);
	image = ImageProcessor.correctPerspective(image, detectCorners());

	if (SdkConfig.isNewApi()) {
		processImage(image);
	} else {
		saveResult(image);
	}
    }

}
