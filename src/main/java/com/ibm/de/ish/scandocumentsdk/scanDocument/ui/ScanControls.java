package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.graphics.Point;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Scan screen controls: button state, corner updates, activity attach, messages, start and
 * capture done.
 */
public interface ScanControls {
    void enableButtons(ImageButton retakeBtn, ImageButton flashBtn, ImageButton nextBtn);
    void onCornersChanged(ArrayList<Point> corners, int autoScanThreshold);

    void onAttachActivity(Activity activity);

    void onMessageShown(String message);

    void disableButtons(ImageButton retakeBtn, ImageButton flashBtn, ImageButton nextBtn);
    void onStart();
    void onCaptureDone();

    void onProcessingDone();
}
