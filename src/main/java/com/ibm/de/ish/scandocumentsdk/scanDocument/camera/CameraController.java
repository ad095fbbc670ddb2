/*
 * Drives the legacy android.hardware.Camera for a SurfaceView preview. openCamera opens the
 * default camera and calls configurePreview, which reads the parameters and picks preview and
 * picture sizes from the view's size through CameraHelper. It then sets a focus mode, binds the
 * SurfaceHolder, sets display orientation and starts the preview. The parameters filled there are
 * cached and reused by autoFocus and setFlashMode, so both do nothing before configurePreview has
 * run. releaseCamera stops and frees the camera but leaves the opened flag alone.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.camera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.util.StringUtils;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera2.CameraHelper;

import java.util.List;

public class CameraController {
    private Activity activity;
    private Camera camera;
    private Camera.Parameters parameters;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    /**
     * Set true by openCamera after its attempt, even when configuring failed or Camera.open
     * returned null.
     */
    private boolean opened = false;
    /**
     * Nothing in this class changes it, so the orientation is always computed for rotation 0.
     */
    private int displayRotation = 0;

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    public CameraController(Activity activity, SurfaceView surfaceView, SurfaceHolder surfaceHolder) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.surfaceHolder = surfaceHolder;
    }

    private void showCameraInUseMessage() {
        if (CameraHelper.getInstance().isCameraAvailable()) {
            Toast.makeText(activity, activity.getString(R.string.camera_in_use_message), Toast.LENGTH_SHORT).show();
        }
    }

    private void configurePreview() {
        try {
            if (camera != null) {
                parameters = camera.getParameters();

                // Sizes come from the SurfaceView's current width and height, so this must run
                // after layout; before it both are 0.
                previewSize = CameraHelper.getInstance().getPreviewSize(parameters,
                        surfaceView.getWidth(), surfaceView.getHeight());
                pictureSize = CameraHelper.getInstance().getPictureSize(parameters,
                        surfaceView.getWidth(), surfaceView.getHeight());

                if (previewSize != null) {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }
                if (pictureSize != null) {
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                }

                // Its setParameters call is also what sends the chosen sizes to the camera.
                applyFocusMode();

                camera.setPreviewDisplay(surfaceHolder);

                camera.setDisplayOrientation(CameraHelper.getInstance().getDisplayOrientation(
                        activity, displayRotation));

                startPreview();
            }
        } catch (Exception e) {
            // Any failure, such as setPreviewDisplay throwing, is only printed, and the preview is
            // not started.
            e.printStackTrace();
        }
    }

    private void applyFocusMode() {
        List<String> list = parameters.getSupportedFocusModes();

        if (list.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (list.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        camera.setParameters(parameters);
    }

    public void openCamera() {
        showCameraInUseMessage();

        try {
            // Camera.open() returns the first back-facing camera or null if there is none; a
            // camera in use throws a RuntimeException, caught below with opened left unchanged.
            camera = Camera.open();

            configurePreview();

            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void autoFocus(Camera.AutoFocusCallback autoFocusCallback) {
        if (camera != null && parameters != null) {
            // Substring test: "auto" matches and "continuous-picture" does not, so under
            // continuous focus the else branch switches the cached parameters to auto for good
            // before focusing.
            if (parameters.getFocusMode().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                    camera.autoFocus(autoFocusCallback);
                }
            } else {
                if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(parameters);
                    camera.autoFocus(autoFocusCallback);
                }
            }
        }
    }

    /**
     * Ignored before configurePreview has run, after releaseCamera, and for modes StringUtils.isEmpty
     * rejects.
     */
    public void setFlashMode(String flashMode) {
        if (camera != null && parameters != null && !StringUtils.isEmpty(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public synchronized void startPreview() {
        if (surfaceView != null) {
            surfaceView.setVisibility(View.VISIBLE);
        }

        if (camera != null) {
            camera.startPreview();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Always null: the field was either null already or cleared above.
        return camera;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean hasFlash() {
        // Reports whether the device has any flash, not whether the opened camera supports flash
        // modes.
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

}
