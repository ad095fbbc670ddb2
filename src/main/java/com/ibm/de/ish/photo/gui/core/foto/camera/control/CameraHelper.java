package com.ibm.de.ish.photo.gui.core.foto.camera.control;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.ibm.de.ish.photo.gui.core.PhotoApplication;

import java.util.List;

/**
 * Singleton with the camera and bitmap helpers of the capture screen.
 */
public class CameraHelper {

    private static CameraHelper instance;

    public static synchronized CameraHelper getInstance() {
        if (instance == null) {
            instance = new CameraHelper();
        }
        return instance;
    }

    /**
     * The picture size set in the parameters, or null without parameters.
     */
    public Camera.Size getPictureSize(Camera.Parameters parameters) {
        return parameters != null ? parameters.getPictureSize() : null;
    }

    /**
     * The largest supported picture size, or null when the camera lists none.
     */
    public Camera.Size getLargestPictureSize(Camera.Parameters parameters) {
        Camera.Size largest = null;
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (largest == null || size.width * size.height > largest.width * largest.height) {
                    largest = size;
                }
            }
        }
        return largest;
    }

    public boolean hasFlash() {
        return PhotoApplication.getAppContext() != null && PhotoApplication.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Decodes the JPEG at the largest power-of-two reduction that still covers width x height.
     */
    public Bitmap decodeSampledBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Null stays null.
     */
    public Bitmap rotateBitmap(Bitmap source, float degrees) {
        if (source == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
