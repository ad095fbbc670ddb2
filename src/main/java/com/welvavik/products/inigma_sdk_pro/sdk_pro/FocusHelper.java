/*
 * Cancels any autofocus in progress on a camera, ignoring whatever the call throws.
 */
package com.welvavik.products.inigma_sdk_pro.sdk_pro;

import android.hardware.Camera;

public class FocusHelper {
    public static void cancelFocus(Camera camera) {
        try {
            camera.cancelAutoFocus();
        } catch (Throwable e) {
        }
    }
}
