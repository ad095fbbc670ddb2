/*
 * Static helpers for an open android.hardware.Camera: flash mode, zoom and display orientation are
 * each set by reading the camera's Parameters, changing one value and writing them back, and the
 * maximum zoom is read the same way. Every helper catches all Throwables, so a setting the camera
 * rejects is dropped instead of thrown; only setDisplayOrientation and the private setter report
 * success. CameraHandler calls them only when the API level is 8 or higher. The class also
 * inherits FocusHelper's static cancelFocus.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

@TargetApi(8)
public class CameraCompat extends FocusHelper {

    /**
     * Mode 1 selects torch, 2 selects auto, and every other value, including 0 and negatives,
     * selects off; an unsupported mode or a released camera is silently ignored.
     */
    public static void setFlash(Camera camera, int mode) {
        try {
            String flashMode;
            switch (mode) {
                case 1:
                    flashMode = "torch";
                    break;
                case 2:
                    flashMode = "auto";
                    break;
                default:
                    flashMode = "off";
                    break;
            }

            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        } catch (Throwable e) {
        }

    }

    /**
     * Picks the preview rotation from the display rotation and its current width/height, applies
     * it with setDisplayOrientation, and also writes it to the rotation and orientation string
     * parameters. Returns true once those calls are made, even if a string parameter write fails;
     * returns false when there is no window manager or display, or anything throws.
     */
    public static boolean setDisplayOrientation(Context context, Camera camera) {
        try {
            // 90 is kept for the portrait cases of rotation 0 and rotation 3.
            int degrees = 90;
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                if (display != null) {
                    int width = display.getWidth();
                    int height = display.getHeight();
                    String orientation;
                    // Rotation codes follow Surface: 1 is 90 degrees, 2 is 180, 3 is 270, anything
                    // else counts as 0. The width/height test then decides, e.g. rotation 1 on a
                    // 1280x720 display gives 0 degrees and landscape, while on 720x1280 it gives
                    // 270 and portrait.
                    switch (display.getRotation()) {
                        case 1:
                            if (width > height) {
                                degrees = 0;
                                orientation = "landscape";
                            } else {
                                degrees = 270;
                                orientation = "portrait";
                            }
                            break;
                        case 2:
                            if (width < height) {
                                degrees = 270;
                                orientation = "portrait";
                            } else {
                                degrees = 180;
                                orientation = "landscape";
                            }
                            break;
                        case 3:
                            if (width > height) {
                                degrees = 180;
                                orientation = "landscape";
                            } else {
                                orientation = "portrait";
                            }
                            break;
                        default:
                            if (width < height) {
                                orientation = "portrait";
                            } else {
                                degrees = 0;
                                orientation = "landscape";
                            }
                            break;
                    }

                    String rotation = "" + degrees;
                    camera.setDisplayOrientation(degrees);
                    setCameraParameter2(camera, "rotation", rotation);
                    setCameraParameter2(camera, "orientation", orientation);
                    return true;
                }
            }
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Reads, changes and writes back the whole parameter set for one key; a rejected key or value
     * is printed to standard output and reported as false.
     */
    private static boolean setCameraParameter2(Camera camera, String key, String value) {
        boolean success;

        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.set(key, value);
            camera.setParameters(parameters);
            success = true;
        } catch (Throwable e) {
            System.out.println("setCameraParameter(" + key + "," + value + "): " + e.toString());
            success = false;
        }

        return success;
    }

    /**
     * Returns 0 when the parameters can't be read; CameraHandler.applyZoom then clamps that to a
     * zoom of 1.
     */
    public static int getMaxZoom2(Camera camera) {
        int maxZoom = 0;

        try {
            maxZoom = camera.getParameters().getMaxZoom();
        } catch (Throwable e) {
        }

        return maxZoom;
    }

    /**
     * No range check here; CameraHandler.applyZoom clamps to 1..maxZoom before calling, and a
     * value the camera rejects is silently ignored.
     */
    public static void setZoom(Camera camera, int zoom) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        } catch (Throwable e) {
        }
    }
}
