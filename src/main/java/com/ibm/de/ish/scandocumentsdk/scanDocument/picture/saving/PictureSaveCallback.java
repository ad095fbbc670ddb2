/*
 * Reports that a picture was saved, and separately reports the saved file path.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.picture.saving;

public interface PictureSaveCallback {
    void onSaved();
    void onSavedPath(String path);
}
