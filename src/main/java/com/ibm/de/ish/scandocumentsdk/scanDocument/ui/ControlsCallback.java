package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;

/**
 * Callbacks for the preview, button state, page changes and hint flags. Each one receives
 * the views or activity it acts on.
 */
public interface ControlsCallback {
    void onPreview(Context context, ImageView imageView, Bitmap bitmap);

    void onButtonsEnabled(ImageButton retakeBtn, ImageButton flashBtn, ImageButton nextBtn);

    void onPageChanged(CropOverlayView documentOverlay, int imageId, Activity activity);

    void onFlagsChanged(boolean dontShowAgain, boolean alwaysShowHints, Activity activity);

    void onButtonsDisabled(ImageButton retakeBtn, ImageButton flashBtn, ImageButton nextBtn);
}
