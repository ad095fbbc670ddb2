package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;

/**
 * Receives capture events, messages and the attached activity.
 */
public interface CaptureListener {
    void onMessage(String message);
    void onAttach(Activity activity);
    void onCapture();
}
