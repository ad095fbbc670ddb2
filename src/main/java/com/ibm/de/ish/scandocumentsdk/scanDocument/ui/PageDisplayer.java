/*
 * Shows a bitmap in a preview ImageView given a DocumentListener, and a page by image id on a
 * CropOverlayView given a CaptureListener.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;

public interface PageDisplayer {

    void showPreview(DocumentListener documentListener, Context context, ImageView pagePreview, Bitmap bitmap);

    void showPage(CaptureListener captureListener, CropOverlayView documentOverlay, int imageId, Activity activity);
}
