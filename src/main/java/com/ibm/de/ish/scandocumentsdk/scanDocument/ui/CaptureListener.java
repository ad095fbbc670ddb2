package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;

/**
 * Receives capture events, messages and the end of crop processing.
 */
public interface CaptureListener {
    void onMessage(String message);
    void onCropProcessed(Activity activity);
    void onCapture();
}
