package com.ibm.de.ish.scandocumentsdk;

import android.app.Application;
import android.content.Context;

/**
 * Setup configuration values for SDK
 */
public class SdkConfig {

    /**
     * Application context
     */
    private static Context appContext;

    /**
     * Detect later which kind of photo the user has chosen to scan
     */
    private static int mode;

    /**
     * Configured API level
     */
    private static int level;

    /**
     * Whether screenshots are allowed or not
     */
    private static boolean secure;

    /**
     * Maximum number of photos to scan
     */
    private static int limit;

    /**
     * Density of the device screen
     */
    private static float density;

    /**
     * Get application context
     *
     * @return - application context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Set current mode (e.g. scanning back side of the ID)
     *
     * @param md - mode
     */
    public static void setMode(int md) {
        mode = md;
    }

    /**
     * Configure SDK with the provided options
     *
     * @param app  - Application
     * @param opts - configuration options
     */
    public static void configure(Application app, SdkOptions opts) {
        // A null app keeps any earlier context, but the options below are still applied. If no
        // context was ever set, isInitialised stays false.
        if (app != null)
            appContext = app.getApplicationContext();

        // Values are copied here, so changing the SdkOptions object later has no effect until
        // configure runs again. opts must not be null.
        level = opts.getLevel();
        secure = opts.isSecure();
        limit = opts.getLimit();
        density = opts.getDensity();
    }

    /**
     * Return if manager was already configured
     *
     * @return true if manager configured, else false
     */
    public static boolean isInitialised() {
        return appContext != null;
    }

    /**
     * Whether screenshots are allowed
     *
     * @return true if yes, otherwise false
     */
    public static boolean isSecure() {
        return secure;
    }

    // Whether the configured api level is above 2
    public static boolean isNewApi() {
        // The default level is 2, so this is false unless a level of 3 or higher was configured.
        return level > 2;
    }

    /**
     * Get configured api level
     *
     * @return configured api level
     */
    public static int getLevel() {
        return level;
    }

    /**
     * Get limit of photos to be scanned
     *
     * @return limit of photos the user can scan, 50 if the limit is -1
     */
    public static int getLimit() {
        // Only -1 maps to 50. Any other value, including the default Integer.MAX_VALUE, is
        // returned unchanged.
        return limit == -1 ? 50 : limit;
    }

    /**
     * Get current mode
     *
     * @return current mode
     */
    public static int getMode() {
        return mode;
    }

    /**
     * Check if this is an attempt to scan a single photo
     *
     * @return true if it is a single shot, false otherwise
     */
    public static boolean isSingle() {
        // Compares the stored value, not the result of getLimit.
        return limit == 1;
    }

    /**
     * Get display density
     *
     * @return configured screen density
     */
    public static float getDensity() {
        return density;
    }

    /**
     * Timeout value
     */
    public static int getTimeout() {
        // A fixed value that SdkOptions does not configure.
        return 5000;
    }
}
