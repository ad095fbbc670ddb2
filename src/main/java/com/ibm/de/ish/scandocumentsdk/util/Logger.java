package com.ibm.de.ish.scandocumentsdk.util;

import android.util.Log;

/**
 * Write debug information to the log if logging is enabled
 */
public class Logger {

    /**
     * Is logging enabled
     */
    private static boolean enabled = true;

    /**
     * Log debug information
     *
     * @param tag - logging tag
     * @param message - logging information to be written
     */
    public static void log(String tag, String message) {
        // enabled is private and has no setter, so every call writes to the debug log.
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
