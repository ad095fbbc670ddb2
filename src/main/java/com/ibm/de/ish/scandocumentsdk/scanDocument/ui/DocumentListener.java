/*
 * Receives detected corners with an auto-scan threshold, messages and capture events.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.graphics.Point;

import java.util.ArrayList;

public interface DocumentListener {

    void onCornersDetected(ArrayList<Point> corners, int autoScanThreshold);

    void onMessage(String message);

    void onCapture();
}
