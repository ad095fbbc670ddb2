package com.ibm.ish.imaging;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.d;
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
        // FileOutputStream truncates an existing file, so a smaller new model leaves no tail from
        // the old one.
        FileOutputStream fos = new FileOutputStream(dataFile);

        byte[] buffer = new byte[4096];
        int length;

        // Only length bytes are written because the last read may fill the buffer only partly.
        while ((length = is.read(buffer)) != -1) {
            fos.write(buffer, 0, length);
        }

        is.close();
        fos.close();
    }

    static d[] detectDocumentCorners(Mat img) {
        // Settings
        DetectDocumentParameters ddp = new DetectDocumentParameters();

        // Detection settings
        ddp.a(0);
        // The setters are overloaded, so the argument's type picks the setting: ddp.a(0),
        // ddp.a(true) and ddp.a(4.0) set different values. Writing 4 instead of 4.0 would select
        // another overload.
        ddp.a(true);
        ddp.b(200000);
        ddp.c(3);
        ddp.b(true);
        ddp.a(4.0);
        ddp.d(16);
        ddp.b(0.033);
        ddp.c(0.1);
        ddp.d(0.01);
        ddp.e(15);
        ddp.e(55.0);
        ddp.f(0.008);
        ddp.g(0.13);
        ddp.f(5);
        ddp.h(1.0);
        ddp.i(0.6);
        ddp.j(0.7);
        ddp.k(0.2);
        ddp.l(2.5);
        ddp.m(1.6);
        ddp.n(25.0);
        ddp.o(1.0);
        ddp.c(true);

        // Perform detection
        DetectDocumentResult res = Ish.a(img, ddp);

        // On success, get the corner points
        d[] mil_points = null;
        // If a() is null or e() is true, the method returns null, not an empty array; callers must
        // check for null.
        if (res.a() != null && !res.a().e()) {
            mil_points = res.a().l();
        }

        return mil_points;

    }
}
