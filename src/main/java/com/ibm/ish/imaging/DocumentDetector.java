package com.ibm.ish.imaging;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.ish.DetectDocumentParameters;
import org.opencv.ish.DetectDocumentResult;
import org.opencv.ish.Ish;

/**
 * Finds document corners in an image using ISH.
 */
class DocumentDetector {

    /**
     * Returns the model path. When overwrite is set, the model is copied from assets to device storage first.
     *
     * @param applicationContext The application context
     * @param overwrite          Whether to copy the model from assets
     * @return The path to the model file
     * @throws IOException Model not found or read error
     */

    synchronized static String getModelPath(Context applicationContext, boolean overwrite) throws IOException {
        // The same name is used for the asset and for the file in internal storage.
        File dataFile = new File(applicationContext.getFilesDir(), "model.dat");
        // The method is synchronized, so two forced calls cannot copy into the same file at once.
        // Calling copyModelFromAssets directly does not take this lock.
        if (overwrite) copyModelFromAssets(dataFile, applicationContext);


        return dataFile.getAbsolutePath();
    }

    /**
     * Copies the model from assets to device storage.
     *
     * @param dataFile           The model file with a set data path
     * @param applicationContext The application context
     * @throws IOException Model not found, or write error
     */
    static void copyModelFromAssets(File dataFile, Context applicationContext) throws IOException {
        InputStream is;
        is = applicationContext.getAssets().open("model.dat");
        try {
            // FileOutputStream truncates an existing file, so a smaller new model leaves no tail from
            // the old one.
            FileOutputStream fos = new FileOutputStream(dataFile);
            try {

                byte[] buffer = new byte[4096];
                int length;

                // Only length bytes are written because the last read may fill the buffer only partly.
                while ((length = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }

            } finally {
                fos.close();
            }
        } finally {
            is.close();
        }
    }

    static Point[] detectDocumentCorners(Mat img) {
        // Settings
        DetectDocumentParameters ddp = new DetectDocumentParameters();

        // Detection settings
        ddp.setRotate(0);
        ddp.setResizeB(true);
        ddp.setResizeResolution(200000);
        ddp.setResizeInterpolationMethod(3);
        ddp.setClaheB(true);
        ddp.setClaheClipLimit(4.0);
        ddp.setClaheTilesGridSize(16);
        ddp.setFindLocalMaximasNeighborDistanceX(0.033);
        ddp.setFindLocalMaximasNeighborDistanceY(0.1);
        ddp.setFindLocalMaximasMinThreashold(0.01);
        ddp.setFindLocalMaximasMaxCount(15);
        ddp.setFindQuadrilateralsMinAngleDEG(55.0);
        ddp.setFindQuadrilateralsMinAreaPercent(0.008);
        ddp.setFindQuadrilateralsPointOnEdgeQualityThreshold(0.13);
        ddp.setFindQuadrilateralsPointOnEdgeWidth(5);
        ddp.setFindQuadrilateralsEdgeQualitySamplePointDistance(1.0);
        ddp.setFindQuadrilateralsMinEdgeQuality(0.6);
        ddp.setFindQuadrilateralsMinContourQuality(0.7);
        ddp.setFindQuadrilateralsMaxMissingSegmentLengthRatio(0.2);
        ddp.setFindQuadrilateralsMaxRatioBetweenAdjacentEdges(2.5);
        ddp.setFindQuadrilateralsMaxRatioBetweenOppositeEdges(1.6);
        ddp.setFindQuadrilateralsMaxAngleBetweenOppositeEdges(25.0);
        ddp.setScaleResult(1.0);
        ddp.setLogTimes(true);

        // Perform detection
        DetectDocumentResult res = Ish.detectDocument(img, ddp);

        // On success, get the corner points
        Point[] mil_points = null;
        // If getCorners() is null or empty, the method returns null, not an empty array; callers must
        // check for null.
        if (res.getCorners() != null && !res.getCorners().empty()) {
            mil_points = res.getCorners().toArray();
        }

        return mil_points;

    }
}
