/*
 * Wraps native Ish image operations for document scanning: corner detection, perspective
 * correction, enhancement, colour quantisation and PNG encoding. Bitmap inputs are turned into
 * Mats with Utils.bitmapToMat before the Ish call. Results come back as new Mats, as
 * caller-supplied output Mats, or as encoded byte arrays. Corner detection is handed to
 * DocumentDetector, and loadModel gets its model path from there.
 */
package com.ibm.ish.imaging;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.opencv.ish.Ish;

public class ImageProcessor {
    public static String tag = "ImageProcessing";

    static {
        // Runs once when the class is initialised, before any of its static methods execute; if
        // loading fails, an UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("opencv_java3");
    }

    public static Mat enhance(Mat org, boolean fastMode, boolean recursive) {
        Mat mat = new Mat();
        Ish.bataineh2015Thresh(org, mat, fastMode, recursive, false);
        return mat;
    }

    /**
     * The corners array feeds both the aspect-ratio estimate and the keystone call; the output Mat
     * is newly allocated.
     */
    public static Mat correctPerspective(Mat org, Point[] corners) {
        MatOfPoint2f quad = new MatOfPoint2f(corners);
        // The boxed result is passed straight to the next Ish call, together with quad.
        final Double aspectRatio = Ish.aspectRatioForQuad(quad, org.cols(), org.rows(), -1.0);
        Mat mat = new Mat();
        Ish.keystoneImage(org, mat, quad, aspectRatio, 3868706, false);
        return mat;
    }

    /**
     * With force true, model.dat is first copied from assets into the app's files directory,
     * replacing any earlier copy; with false, the existing path is used even if no copy was ever
     * made.
     */
    public static void loadModel(Context context, boolean force) throws IOException {
        Ish.loadModel(DocumentDetector.getModelPath(context, force));
    }

    public static void refine(Mat mat, Mat scaledImage, Mat result) {
        Ish.enhanceColorDocument(mat, scaledImage, result, false, true, 25f, false);
    }

    /**
     * Pure pass-through; the denoised, cluster and index Mats are outputs filled in by the Ish
     * call.
     */
    public static void runPipeline(Mat scaledImage,
                                   Mat denoisedMat,
                                   Mat clusters, Mat indexedMat,
                                   Mat indexedByIntensity,
                                   int bgColorR, int bgColorG, int bgColorB,
                                   int bgThresholdR, int bgThresholdG, int bgThresholdB,
                                   boolean blackbackground) {
        Ish.quantitizeColorsForSegmentedDocument(scaledImage, denoisedMat, clusters, indexedMat, indexedByIntensity, bgColorR, bgColorG, bgColorB, bgThresholdR, bgThresholdG, bgThresholdB, blackbackground);
    }

    /**
     * The source is copied to ARGB_8888 because bitmapToMat accepts only ARGB_8888 or RGB_565; the
     * index bitmap is converted as given, so it must already use one of those formats.
     */
    public static byte[] blendToBytes(Bitmap src, Bitmap indexedByIntensityBmp) {
        //conversions
        Bitmap src_ = src.copy(Bitmap.Config.ARGB_8888, false);

        //enhance
        Mat _src_mat = new Mat();
        Mat indexedByIntensity = new Mat();
        MatOfByte buf = new MatOfByte();
        Utils.bitmapToMat(src_, _src_mat);
        Utils.bitmapToMat(indexedByIntensityBmp, indexedByIntensity);
        Ish.writeIndexedPNGintoMemory(_src_mat, buf, indexedByIntensity);
        return buf.toArray();
    }

    /**
     * Returns null, not an empty array, when no document corners are found.
     */
    public static Point[] detectCorners(Bitmap image) {
        Bitmap _image_ = image.copy(Bitmap.Config.ARGB_8888, false);
        Mat _image_mat = new Mat();
        Utils.bitmapToMat(_image_, _image_mat);
        return DocumentDetector.detectDocumentCorners(_image_mat);
    }

    public static byte[] encodeBitmap(Bitmap mBitmap) {
        //conversions
        Bitmap src_ = mBitmap.copy(Bitmap.Config.ARGB_8888, false);
        Mat _rgb_src_mat = new Mat();
        //prep ouptut params
        MatOfByte buf = new MatOfByte();
        //load input mat from bitmap
        Utils.bitmapToMat(src_, _rgb_src_mat);
        // Only channels() values 3 and 4 get a conversion; any other value reaches Ish.a unchanged.
        if (_rgb_src_mat.channels() == 3) {
            Imgproc.cvtColor(_rgb_src_mat, _rgb_src_mat, 6);
        } else if (_rgb_src_mat.channels() == 4) {
            Imgproc.cvtColor(_rgb_src_mat, _rgb_src_mat, 10);
        }

        //call method
        Ish.writeBinaryPNGintoMemory(_rgb_src_mat, buf);

        //save buffer
        return buf.toArray();
    }
}
