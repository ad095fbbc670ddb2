package com.ibm.de.ish.scandocumentsdk.util;

/**
 * Default values to be applied when the user did not explicitly supply them in his implementation
 */
public class Defaults {

    /**
     * Density of the screen
     */
    public static float defaultDensity = 0f;

    /**
     * Default api level
     */
    public static int defaultLevel = 2;

    /**
     * Is screenshooting enabled or not
     */
    public static boolean defaultSecure = true;

    /**
     * Default limit of photos supplied
     */
    public static int defaultLimit = Integer.MAX_VALUE;
}
