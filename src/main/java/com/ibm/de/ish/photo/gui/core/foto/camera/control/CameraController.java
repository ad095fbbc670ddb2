/*
 * Wraps one android.hardware.Camera for the capture screen: openCamera opens it on the first call
 * and (re)starts the portrait preview on the surface, takePicture hands the JPEG to the caller's
 * callback, and releaseCamera frees it and clears the flash state. The camera field is the shared
 * state, and every public method that touches it is synchronized and skips its work while it is
 * null. The constructor adds a flash icon over the preview whose image follows flashOn.
 */
package com.ibm.de.ish.photo.gui.core.foto.camera.control;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.utils.AppLog;

import java.io.IOException;

/**
 * Drives the back camera of the capture screen: preview on the surface, flash and taking the
 * picture. The flash toggle is an icon placed over the preview, in the surface's parent.
 */
public class CameraController {

    private final SurfaceHolder surfaceHolder;
    private final ImageView flashIcon;
    private Camera camera;
    private boolean flashOn;

    public CameraController(Activity activity, SurfaceView surfaceView, SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;

        flashIcon = new ImageView(activity);
        flashIcon.setImageResource(AppResources.DrawableIds.camera_flash_off);
        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        if (parent != null) {
            int size = activity.getResources().getDimensionPixelSize(AppResources.Dimen.camera_flash_icon_size);
            // FrameLayout params place the icon in the top end corner; without a parent the icon
            // is created but never shown.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
            parent.addView(flashIcon, params);
        }
    }

    public ImageView getFlashIcon() {
        return flashIcon;
    }

    /**
     * Opens the camera on first call, then (re)starts the portrait preview on the surface.
     */
    public synchronized void openCamera() {
        try {
            if (camera == null) {
                // Camera.open() without an id opens the first back-facing camera and returns null
                // when there is none.
                camera = Camera.open();
                if (camera == null) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                // Pictures use the largest supported size; when none is listed, the camera's
                // default stays.
                Camera.Size largest = CameraHelper.getInstance().getLargestPictureSize(parameters);
                if (largest != null) {
                    parameters.setPictureSize(largest.width, largest.height);
                }
                camera.setParameters(parameters);
                // Turns the preview 90 degrees for portrait; this does not rotate the saved
                // picture data.
                camera.setDisplayOrientation(90);
            } else {
                // On later calls the running preview is stopped before the surface is set again.
                camera.stopPreview();
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Open and preview failures are only logged; camera may then stay null or be open
            // without a preview.
            AppLog.error("camera: " + e.getMessage());
        }
    }

    /**
     * Null while the camera is closed.
     */
    public synchronized Camera.Parameters getParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public synchronized void takePicture(Camera.PictureCallback pictureCallback, Camera.ShutterCallback shutterCallback) {
        if (camera != null) {
            // The framework order is shutter, raw, JPEG: there is no raw callback, and
            // pictureCallback gets the JPEG bytes.
            camera.takePicture(shutterCallback, null, pictureCallback);
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Flash state and icon are reset even when no camera was open, so the next open shows the
        // flash as off.
        flashOn = false;
        flashIcon.setImageResource(AppResources.DrawableIds.camera_flash_off);
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    public synchronized void turnFlashOn() {
        // Torch mode keeps the light on continuously instead of firing only with the shot.
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH, true);
    }

    public synchronized void turnFlashOff() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF, false);
    }

    private void setFlashMode(String mode, boolean on) {
        // With the camera closed the request is ignored, and flashOn and the icon stay as they
        // were.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            flashOn = on;
            flashIcon.setImageResource(on ? AppResources.DrawableIds.camera_flash_on : AppResources.DrawableIds.camera_flash_off);
        }
    }
}
