/*
 * Exposes native document-processing routines as static Java calls. Each public method reads the
 * nativeObj handle of every Mat or parameter object it receives and passes those addresses, with
 * the plain arguments, to a private native method. The void methods can deliver results only
 * through the Mats passed in, and the boolean methods return the native boolean as is.
 * detectDocument wraps the returned address in a DetectDocumentResult, which then frees it. No
 * static Java state is kept between calls.
 */
package org.opencv.ish;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfPoint2f;

public class Ish {
    /**
     * Width goes to native code as an int and height as a double, both unchanged. A null quad
     * throws NullPointerException in Java before any native call.
     */
    public static double aspectRatioForQuad(MatOfPoint2f quad, int interpolationAlgorithm, int sourceWidth, double sourceHeight) {
        return aspectRatioForQuad_0(quad.nativeObj, interpolationAlgorithm, sourceWidth, sourceHeight);
    }

    /**
     * Ownership of the returned address passes to the new DetectDocumentResult, whose finalize
     * deletes it. params is passed by handle, so its current settings are what the native side
     * receives.
     */
    public static DetectDocumentResult detectDocument(Mat input, DetectDocumentParameters params) {
        return new DetectDocumentResult(detectDocument_0(input.nativeObj, params.nativeObj));
    }

    /**
     * All five Mats, including pmf and palette, go to native code by handle, and nothing is
     * returned, so any output can only appear in those Mats. The six int limits and the flag are
     * passed without checks.
     */
    public static void quantitizeColorsForSegmentedDocument(Mat mask, Mat src, Mat dst, Mat pmf,
                                                            Mat palette, int numOfAddColorsInEachIterationStage,
                                                            int maxThresholdStage,
                                                            int minAddColorsForMeanshiftInEachColorsStage,
                                                            int maxAddColorsForMeanshiftInEachColorsStage,
                                                            int minimumBlackAreaNVotesForSelectBlack,
                                                            int minNumOfWhiteNumOfBlackForControlling,
                                                            boolean removeUnnecessaryColors) {
        quantitizeColorsForSegmentedDocument_0(mask.nativeObj, src.nativeObj, dst.nativeObj, pmf.nativeObj, palette.nativeObj, numOfAddColorsInEachIterationStage,
                maxThresholdStage,
                minAddColorsForMeanshiftInEachColorsStage,
                maxAddColorsForMeanshiftInEachColorsStage,
                minimumBlackAreaNVotesForSelectBlack,
                minNumOfWhiteNumOfBlackForControlling,
                removeUnnecessaryColors);
    }

    /**
     * gamma stays a float across the native boundary. The three flags are passed in the same order
     * as declared.
     */
    public static void enhanceColorDocument(Mat original, Mat background, Mat mask, boolean removeBackground,
                                            boolean enhanceImage, float gamma, boolean isNegative)
    {
        enhanceColorDocument_0(original.nativeObj, background.nativeObj, mask.nativeObj, removeBackground, enhanceImage, gamma, isNegative);
    }

    /**
     * aspectRatio takes a double such as the one aspectRatioForQuad returns. The quad and both
     * Mats go by handle, and the flags go through unchanged.
     */
    public static void keystoneImage(Mat source, Mat dest, MatOfPoint2f quad, double aspectRatio,
                                     int interpolation, boolean immutableSourceMat) {
        keystoneImage_0(source.nativeObj, dest.nativeObj, quad.nativeObj, aspectRatio, interpolation, immutableSourceMat);
    }

    /**
     * Only the two Mat handles and the three flags cross to native code; with no return value, the
     * caller sees any result through those Mats.
     */
    public static void bataineh2015Thresh(Mat src, Mat dst, boolean autoFlip, boolean multithread,
                                          boolean localMinimumAsThreshold) {
        bataineh2015Thresh_0(src.nativeObj, dst.nativeObj, autoFlip, multithread, localMinimumAsThreshold);
    }

    /**
     * The path String is handed to native code unconverted, and the native boolean is returned as
     * is.
     */
    public static boolean loadModel(String path) {
        return loadModel_0(path);
    }

    public static boolean writeBinaryPNGintoMemory(Mat img, MatOfByte output) {
        return writeBinaryPNGintoMemory_1(img.nativeObj, output.nativeObj);
    }

    /**
     * Like writeBinaryPNGintoMemory, but it also passes a palette handle, so a null palette throws
     * in Java before encoding.
     */
    public static boolean writeIndexedPNGintoMemory(Mat img, MatOfByte output, Mat palette) {
        return writeIndexedPNGintoMemory_1(img.nativeObj, output.nativeObj, palette.nativeObj);
    }

    private static native double aspectRatioForQuad_0(long quad,
                                                               int interpolationAlgorithm,
                                                               int sourceWidth,
                                                               double sourceHeight);

    private static native void keystoneImage_0(long src, long dst, long quad, double aspectRatio,
                                                        int interpolation, boolean immutableSourceMat);

    private static native void bataineh2015Thresh_0(long src, long dst, boolean autoFlip, boolean multithread,
                                                             boolean localMinimumAsThreshold);

    private static native boolean loadModel_0(String path);

    private static native boolean writeBinaryPNGintoMemory_1(long img, long output);

    private static native boolean writeIndexedPNGintoMemory_1(long img, long output, long palette);

    /**
     * Returns the address of a native result object; in this class it only ever reaches the
     * DetectDocumentResult constructor.
     */
    private static native long detectDocument_0(long mat, long params);

    private static native void quantitizeColorsForSegmentedDocument_0(long mask, long src, long dst, long pmf,
                                                                               long palette,
                                                                               int numOfAddColorsInEachIterationStage,
                                                                               int maxThresholdStage,
                                                                               int minAddColorsForMeanshiftInEachColorsStage,
                                                                               int maxAddColorsForMeanshiftInEachColorsStage,
                                                                               int minimumBlackAreaNVotesForSelectBlack,
                                                                               int minNumOfWhiteNumOfBlackForControlling,
                                                                               boolean removeUnnecessaryColors);

    private static native void enhanceColorDocument_0(long original, long background, long mask,
                                                               boolean removeBackground, boolean enhanceImage,
                                                               float gamma, boolean isNegative);

}
