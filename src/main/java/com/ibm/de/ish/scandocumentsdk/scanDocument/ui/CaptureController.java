package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;

import java.util.ArrayList;

/**
 * Default Capture controller implementation
 * Contains a reference to a {@link ScanControls} object to allow manipulating of view
 * Contains a reference to {@link PageDisplayer} implementation to allow edit operations on image
 * as well as detect corners to pass to view
 * Callback implementation of {@link DocumentListener} {@link CaptureListener} and {@link ControlsCallback}
 */


public class CaptureController implements CaptureListener, DocumentListener, ControlsCallback {
  ScanControls view;
  PageDisplayer processor;

  /**
   * Each controller owns its own ScanProcessor, so its tasks are separate from those of other
   * controllers.
   */
  public CaptureController(ScanControls view ){
    this.view = view;
    this.processor = new ScanProcessor();
  }

  /**
   * Closes the dialog and re-enables the buttons. The scan tasks call it on the main thread.
   */
  @Override
  public void onCapture() {
    this.view.onProcessingDone();
  }

  /**
   * Called on the crop task's background thread after processing. Through view.onCaptureDone it reaches
   * CaptureCallbacks.onCaptureDone.
   */
  @Override
  public void onCropProcessed(Activity activity) {
    this.view.onCaptureDone();
  }

  @Override
  public void onPreview(Context context, ImageView photo, Bitmap photoBitmap) {
    this.processor.showPreview(this, context, photo, photoBitmap);
  }

  @Override
  public void onButtonsEnabled(ImageButton helpBtn, ImageButton recapture, ImageButton nextButton) {
    this.view.enableButtons(helpBtn, recapture, nextButton);
  }

  @Override
  public void onPageChanged(CropOverlayView cropOverlay, int rotation, Activity activity) {
    this.processor.showPage(this, cropOverlay, rotation, activity);
  }

  @Override
  public void onMessage(String message) {
    this.view.onMessageShown(message);
  }

  @Override
  public void onCornersDetected(ArrayList<Point> corners, int sampleSize) {
    this.view.onCornersChanged(corners, sampleSize);
  }

  @Override
  public void onFlagsChanged(boolean dontShowAgain, boolean alwaysShowHints, Activity activity) {
    // Same rule as ButtonStatePresenter.applyFlags: show when the stored flag is false or when
    // forced.
    if(!dontShowAgain || alwaysShowHints){
      this.view.onAttachActivity(activity);
    }
  }

  @Override
  public void onButtonsDisabled(ImageButton helpButton, ImageButton recaptureButton,  ImageButton nextButton) {
    this.view.disableButtons(helpButton, recaptureButton, nextButton);
  }
}
