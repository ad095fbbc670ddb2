package com.ibm.de.ish.scandocumentsdk;

import com.ibm.de.ish.scandocumentsdk.util.Defaults;

/**
 * Configuration options for the SDK
 */
public class SdkOptions {

    /**
     * Density of the device screen
     */
    private float density = Defaults.defaultDensity;

    /**
     * Controls SDK behaviour depending on the API
     */
    private int level = Defaults.defaultLevel;

    /**
     * Controlling whether screenshots should be allowed or not
     */
    private boolean secure = Defaults.defaultSecure;

    /**
     * Maximum number of photos supplied for scanning
     */
    private int limit = Defaults.defaultLimit;


    /**
     * Get level
     *
     * @return level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Set density
     *
     * @param density, density of the screen
     * @return options instance for further modifications
     */
    public SdkOptions setDensity(float density) {
        // Setters return this so calls can be chained, e.g. new
        // SdkOptions().setLimit(1).setSecure(false). Values are not validated, and they take
        // effect only when passed to SdkConfig.configure.
        this.density = density;
        return this;
    }

    /**
     * Set api level for photo scanner
     *
     * @param level, api level
     * @return options instance for further modifications
     */
    public SdkOptions setLevel(int level) {
        // Values above 2 make SdkConfig.isNewApi return true. The default is 2.
        this.level = level;
        return this;
    }

    /**
     * Enable or disable screenshots
     *
     * @param secure, on or off
     * @return options instance for further modifications
     */
    public SdkOptions setSecure(boolean secure) {
        this.secure = secure;
        return this;
    }

    /**
     * Set limit of photos to be scanned
     *
     * @param limit, limit as a number
     * @return options instance for further modifications
     */
    public SdkOptions setLimit(int limit) {
        // A limit of -1 is reported as 50 by SdkConfig.getLimit, and 1 makes SdkConfig.isSingle
        // true. The default is Integer.MAX_VALUE.
        this.limit = limit;
        return this;
    }

    /**
     * Is secure mode enabled or not
     *
     * @return yes or no
     */
    public boolean isSecure() {
        return secure;
    }

    /**
     * Get current limit
     *
     * @return current limit max number of photos to scan
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Get current screen density
     */
    public float getDensity() {
        return density;
    }
}
