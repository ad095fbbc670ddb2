/*
 * Turns captured picture bytes into a bitmap decoded toward a target size, rotated by 90 degrees
 * and saved to one fixed file in a folder on external storage. doInBackground runs processPicture
 * on a worker thread. onPostExecute then passes the result on the UI thread to deliverResult,
 * which callers override to receive a CapturedPhoto holding the bitmap and the file.
 */
package com.ibm.de.ish.photo.gui.core.foto.camera.task;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;

import com.ibm.de.ish.photo.gui.core.foto.camera.control.CameraHelper;
import com.ibm.de.ish.photo.gui.core.foto.camera.result.CapturedPhoto;
import com.ibm.de.ish.photo.gui.core.utils.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureProcessingTask extends AsyncTask<Void, Void, CapturedPhoto> {

    private byte[] jpegData;
    private File savedFile;
    private Camera.Size previewSize;

    public PictureProcessingTask(byte[] jpegData, Camera.Size previewSize) {
        this.jpegData = jpegData;
        this.previewSize = previewSize;
    }

    /**
     * Deleting any earlier file first means that when nothing is written, no old picture remains
     * at this path, and CaptureActv then sets no result.
     */
    private void prepareOutputFile() {
        File outputFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "IBM");
        if (!outputFolder.exists()) {
            outputFolder.mkdir();
        }
        savedFile = new File(outputFolder, "temporary_pic.jpg");
        if (savedFile.exists()) {
            savedFile.delete();
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; the whole image is built in memory
     * before being written, and on IOException only a stack trace is printed.
     */
    private void saveToFile(Bitmap b) {
        prepareOutputFile();
        if (b != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] byteArray = bytes.toByteArray();
                FileOutputStream fos = new FileOutputStream(savedFile);
                try {
                    fos.write(byteArray);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected CapturedPhoto processPicture(Void... params) {
        CapturedPhoto result = new CapturedPhoto();

        Bitmap bitmap = null;
        // For a 1920 by 1080 size the decode target is width 1920 and height 1080; with no size it
        // is 600 by 800.
        if (previewSize != null) {
            bitmap = CameraHelper.getInstance().decodeSampledBitmap(jpegData, previewSize.width, previewSize.height);
        } else {
            bitmap = CameraHelper.getInstance().decodeSampledBitmap(jpegData, 600, 800);
        }
        Bitmap rotated = CameraHelper.getInstance().rotateBitmap(bitmap, 90.0F);
        saveToFile(rotated);

        try {
            result.setBitmap(rotated);
            result.setFile(savedFile);
        } catch (Exception e) {
            if (e != null) {
                AppLog.info("" + e.getMessage());
            }
        }

        return result;
    }

    /**
     * By default this hands the result to AsyncTask's empty onPostExecute; subclasses override it
     * to receive the photo.
     */
    protected void deliverResult(CapturedPhoto result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(CapturedPhoto result) {
        deliverResult(result);
    }

    @Override
    protected CapturedPhoto doInBackground(Void... params) {
        return processPicture(params);
    }

}
