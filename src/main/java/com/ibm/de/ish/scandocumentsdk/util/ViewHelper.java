package com.ibm.de.ish.scandocumentsdk.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ibm.de.ish.scandocumentsdk.SdkConfig;

/**
 * Singleton. Methods to simplify common operations related to views
 */
public class ViewHelper {

    private static ViewHelper instance;

    /**
     * Synchronized method for returning instance of this singleton class
     *
     * @return instance of the singleton
     */
    public static synchronized ViewHelper getInstance() {
        if (instance == null) {
            instance = new ViewHelper();
        }

        return instance;
    }


    /**
     * Checks density of the current device
     *
     * @param ctx - context
     * @return density of the screen
     */
    public float getDensity(Context ctx) {
        // Reads the device's own density, not the value configured in SdkOptions.
        return ctx.getResources().getDisplayMetrics().density;
    }

    /**
     * If current options do not allow screenshots, disable the screenshot for the current activity
     *
     * @param activity - activity to prohibit screenshooting for
     */
    public void disableScreenshots(Activity activity) {
        if (!SdkConfig.isSecure()) {
            // FLAG_SECURE is set only when SdkConfig.isSecure() is false. With the default of
            // true, the window is left unchanged.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Change tint of the imageView
     *
     * @param view  - imageView to apply color filter to
     * @param color - color to be applied to filter
     */
    public void tint(ImageView view, int color) {
        if (view != null) {
            // SRC_ATOP paints the color only over the image's opaque pixels, so the icon's shape
            // is kept. A null view is ignored.
            view.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
