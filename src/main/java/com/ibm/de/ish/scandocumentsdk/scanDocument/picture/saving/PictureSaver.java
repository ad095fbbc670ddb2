/*
 * Saves a bitmap and reports completion through the given callback.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.picture.saving;

import android.graphics.Bitmap;

public interface PictureSaver {
    void savePicture(Bitmap bitmap, PictureSaveCallback callback);
}
