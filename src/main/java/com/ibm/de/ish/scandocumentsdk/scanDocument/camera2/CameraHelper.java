/*
 * Chooses camera preview and picture sizes from the lists a Camera.Parameters reports, turns
 * screen rotation into a camera display orientation, and probes the default camera by opening and
 * releasing it. getPreviewSize delegates to findAspectSize and getPictureSize to selectSize.
 * selectSize and hasMinResolution both divide a pixel count by 1.024E06 and compare it with
 * SdkConfig.getDensity().
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.camera2;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import com.ibm.de.ish.scandocumentsdk.SdkConfig;

import java.util.List;

public class CameraHelper {

  private static CameraHelper instance;

  /**
   * Keeps the sizes whose width/height lies within 0.1 of height/width, so a portrait request
   * matches landscape sizes (1080x1920 gives 1.78, which 1920x1080 meets). Of those it takes the
   * one closest in height. Returns null for a null or empty list.
   */
  private Camera.Size findAspectSize(final List<Camera.Size> sizes, final int width, final int height) {
    if (sizes == null) {
      return null;
    }

    Camera.Size optimalSize = null;
    double minAspectDiff = Double.MAX_VALUE;
    final double aspect = (double) height / (double) width;

    // Try to find an size match aspect ratio and size
    for (final Camera.Size size : sizes) {
      final double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - aspect) > 0.1) {
        continue;
      }
      if (Math.abs(size.height - height) < minAspectDiff) {
        optimalSize = size;
        minAspectDiff = Math.abs(size.height - height);
      }
    }

    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      // Fallback: the closest height regardless of aspect, skipping square sizes.
      double minDiff = Double.MAX_VALUE;
      for (final Camera.Size size : sizes) {
        if (Math.abs(size.height - height) < minDiff && (double) size.width / (double) size.height != 1.0) {
          optimalSize = size;
          minDiff = Math.abs(size.height - height);
        }
      }
    }

    return optimalSize;
  }

  /**
   * Synchronized so that concurrent first calls build only one instance.
   */
  public synchronized static CameraHelper getInstance() {
    if (CameraHelper.instance == null) {
      CameraHelper.instance = new CameraHelper();
    }
    return CameraHelper.instance;
  }

  /**
   * Gives 0 to 359 degrees from the sensor orientation and the screen rotation, with a mirrored
   * form for a front camera. A front camera with orientation 270 at rotation 0 gives 90; a back
   * camera with orientation 90 at rotation 90 gives 0.
   */
  public int getDisplayOrientation(final Activity pActivity, final int pCameraId) {
    final Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(pCameraId, info);
    final int rotation = pActivity.getWindowManager().getDefaultDisplay().getRotation();
    int degrees = 0;
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        break;
    }

    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      return (360 - ((degrees + info.orientation) % 360)) % 360;
    }
    return ((info.orientation - degrees) + 360) % 360;
  }

  public Camera.Size getPictureSize(final Camera.Parameters pParameters, final int pWidth, final int pHeight) {

    final List<Camera.Size> supportedSizes = pParameters.getSupportedPictureSizes();

    return this.selectSize(supportedSizes, SdkConfig.getTimeout(), pWidth, pHeight);

  }

  /**
   * The first pass keeps the widest size within limitResolution whose integer quotients
   * width/pHeight and height/pWidth agree. For pWidth 1080 and pHeight 1920, the size 3840x2160
   * gives 2 and 2. Returns null when neither pass finds a size.
   */
  public Camera.Size selectSize(final List<Camera.Size> supportedSizes,
      final int limitResolution, final int pWidth, final int pHeight) {
    Camera.Size optimalSize = null;

    final double ratio = (double) pHeight / pWidth;
    // optimal size should be of Maximum size for given limits
    for (final Camera.Size size : supportedSizes) {
      boolean ratioFit = (size.width / pHeight) == (size.height / pWidth);
      boolean isMax = optimalSize == null || size.width > optimalSize.width;

      ratioFit &= size.width <= limitResolution;

      if (ratioFit && isMax) {
        optimalSize = size;
      }
    }

    if (optimalSize == null) {
      double minDiff = 100.0;

      // Fall back to the closest aspect ratio that stays within the limits
      for (final Camera.Size size : supportedSizes) {
        boolean isOptiMalSizeNull = false;
        // Fallback: among sizes within the width limit whose pixels/1.024E06 reach
        // SdkConfig.getDensity(), pick the width/height closest to pHeight/pWidth.
        if (((size.width <= limitResolution) && (size.width * size.height) / 1.024E06 >= SdkConfig
            .getDensity())) {
          final double aspel = (double) size.width / size.height;
          if (optimalSize == null || Math.abs(aspel - ratio) < minDiff) {
            isOptiMalSizeNull = true;
          }
          if (isOptiMalSizeNull) {
            optimalSize = size;
            minDiff = Math.abs(aspel - ratio);
          }
        }
      }
    }
    return optimalSize;
  }

  public Camera.Size getPreviewSize(final Camera.Parameters pParameters, final int pWidth, final int pHeight) {
    final List<Camera.Size> supportedSizes = pParameters.getSupportedPreviewSizes();
    return this.findAspectSize(supportedSizes, pWidth, pHeight);
  }

  public boolean isCameraAvailable() {
    boolean available = false;
    Camera cam = null;
    try {
      cam = Camera.open();
    } catch (final RuntimeException e) {
      available = true;
    } finally {
      // Releasing in finally frees the camera for later Camera.open calls.
      if (cam != null) {
        cam.release();
      }
    }
    return available;
  }

  /**
   * Takes the largest picture area: 4000x3000 gives 12,000,000 / 1.024E06 ≈ 11.72, which is
   * checked against SdkConfig.getDensity(). If the camera cannot open, the area stays 0, so only a
   * density of 0 or less passes.
   */
  public boolean hasMinResolution() {
    boolean camHasMinResolution = false;
    Camera camera = null;
    try {
      camera = Camera.open();
    } catch (final Exception e) {
      e.printStackTrace();
    }

    float maxResolution = 0f;
    if (camera != null) {
      final Camera.Parameters par = camera.getParameters();
      final List<Camera.Size> previewSizes = par.getSupportedPictureSizes();
      for (int sizeCount = 0; sizeCount < previewSizes.size(); sizeCount++) {
        final int camWidth = previewSizes.get(sizeCount).width;
        final int camHeight = previewSizes.get(sizeCount).height;

        final float pixels = camWidth * camHeight;
        if (pixels > maxResolution) {
          maxResolution = pixels;
        }
      }
    }

    if (camera != null) {
      camera.release();
    }

    camHasMinResolution =
        !((maxResolution != 0f ? maxResolution / 1.024E06F : maxResolution) < SdkConfig.getDensity());
    return camHasMinResolution;
  }

}
