/*
 * Runs cropping and corner detection as AsyncTasks and reports back to the listeners it is given.
 * showPage starts a CropTask and showPreview starts a DetectTask. Each is a new task whose
 * reference replaces the previous one in its field. Both tasks post a loading message before
 * working and call onCapture afterwards, which the capture screen uses to close its dialog.
 * Detection then delivers its corners, or null, through onCornersDetected.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.scanDocument.MainActivityPhoto;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;
import com.ibm.de.ish.scandocumentsdk.scanDocument.geometry.CornerUtils;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.PictureDecoder;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.PreviewLayout;
import com.ibm.de.ish.scandocumentsdk.scanDocument.processing.DocumentProcessor;
import com.ibm.ish.imaging.ImageProcessor;

import java.util.ArrayList;

/**
 * Default PageDisplayer implementation
 * Implements various operations on image
 * Performs image manipulation on background threads
 */

public class ScanProcessor implements PageDisplayer {

  CropTask cropTask;
  DetectTask detectTask;


  @Override
  public void showPage(CaptureListener listener, CropOverlayView cropOverlay, int rotation, Activity activity) {
    cropTask = new CropTask(listener, cropOverlay, rotation, activity);
    cropTask.execute();
  }

  @Override
  public void showPreview(DocumentListener listener, Context context, ImageView view, Bitmap bitmap) {
    detectTask = new DetectTask(listener, context, view, bitmap);
    detectTask.execute();
  }

  /**
   * Perform crop operation on background thread
   */

  class CropTask extends AsyncTask<Void, Void, Void> {
    /**
     * Not set to true anywhere in this class, so onPreExecute posts the loading message unless the
     * activity is finishing.
     */
    boolean silent = false;
    CaptureListener listener;
    CropOverlayView cropOverlay;
    /**
     * Holds the rotation value passed in from showPage.
     */
    int page;
    Activity activity;

    public CropTask(CaptureListener listener, CropOverlayView cropOverlay, int page, Activity activity) {
      super();
      this.listener = listener;
      this.cropOverlay = cropOverlay;
      this.page = page;
      this.activity = activity;
    }

    protected void onPreExecute() {
      if (!silent) {
        if (!activity.isFinishing()) {
          this.listener.onMessage(activity.getString(R.string.loading));
        }
      }
    }

    protected Void doInBackground(Void... arg0) {
      // Exceptions are only logged. onPostExecute still runs and re-enables the UI, but
      // listener.onCropProcessed is skipped.
      try {
        DocumentProcessor processor = new DocumentProcessor(this.cropOverlay);
        processor.process(this.page);
        // Runs on the background thread, and only when processing threw nothing.
        listener.onCropProcessed(activity);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }


    protected void onPostExecute(Void res) {
      // Success and cancellation both end in onCapture, so the dialog is closed either way.
      onCropDone(res);
    }

    protected void onCancelled() {
      super.onCancelled();
      this.listener.onCapture();
    }

    protected void onCropDone(Void result) {
      this.listener.onCapture();
    }

  }


  /**
   * Perform corner detection operation on background thread
   */
	/*
	 * AsyncTask to detect borders on background thread
	 */

  class DetectTask extends AsyncTask<Void, Void, Void> {
    boolean needsRestart = false;
    boolean cornersFound = false;
    ArrayList<Point> corners;
    DocumentListener listener;

    Context context;
    ImageView view;
    int sampleSize;
    private int viewWidth;
    private int viewHeight;
    Bitmap bitmap;

    public DetectTask(DocumentListener listener, Context context, ImageView view, Bitmap bitmap) {
      super();
      this.listener = listener;
      this.context = context;
      this.view = view;
      if (null != view) {
        // The view size is read once, at construction on the calling thread; a view not yet laid
        // out reports 0 by 0.
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
      }
      this.bitmap = bitmap;
    }

    protected void onPreExecute() {
      this.listener.onMessage(this.context.getString(R.string.loading));
    }

    protected Void doInBackground(Void... arg0) {
      if (!cornersFound) {
        sampleSize = PictureDecoder.getInstance().getSampleSize();
        org.opencv.core.Point[] points =  ImageProcessor.detectCorners(this.bitmap);
        // Sizes the shared PreviewLayout from the view and bitmap dimensions, then resets it
        // before the corners are built.
        PreviewLayout.getInstance().setSize(viewWidth, viewHeight, bitmap.getWidth(), bitmap.getHeight());
        PreviewLayout.getInstance().reset();
        corners = new ArrayList<Point>();
        boolean empty = false;
        if (null != points) {
          // A null array, or any null among the first four points, leaves corners null. For
          // example, three found points give null rather than a partial list.
          for (int i = 0; i < 4; i++) {
            if (points[i] == null) {
              empty = true;
            }
          }
        } else {
          empty = true;
        }
        if (!empty) {
          // The points are converted with toCorners and then reordered by orderCorners before
          // being handed on.
          corners = CornerUtils.getInstance().toCorners(points);
          corners = CornerUtils.getInstance().orderCorners(corners);
          cornersFound = true;
        } else {
          corners = null;
        }
        // If cancellation was requested during detection, the task reports progress, marks that
        // detection must restart and confirms the cancel.
        if (isCancelled()) {
          publishProgress();
          needsRestart = true;
          cancel(true);
        }
      } else {
        publishProgress();
      }

      return null;

    }

    protected void onProgressUpdate(Void... values) {
      // Runs on the main thread after publishProgress and closes the dialog early.
      this.listener.onCapture();
    }

    protected void onPostExecute(Void res) {
      onDetectDone(res);
    }

    protected void onCancelled() {
      super.onCancelled();
      this.listener.onCapture();
    }

    protected void onDetectDone(Void result) {
      // A restart reopens MainActivityPhoto instead of calling onCapture. In both cases the
      // corners, possibly null, are delivered afterwards.
      if (needsRestart) {

        Intent intent = new Intent(context, MainActivityPhoto.class);
        context.startActivity(intent);
      }
      if (!needsRestart) {
        this.listener.onCapture();

      }

      this.listener.onCornersDetected(this.corners, this.sampleSize);

    }

  }

}
