package ish.de.ibm.com.bluepostboxsdk.utils;

import android.util.Log;

/**
 * Class that can be used for logging log messages in Logcat.
 */
public class LoggingUtil {

    // Variable that checks if logging is active or not.
    private static boolean isLoggingActive = false;

    /**
     * Logs debug messages in Logcat.
      *
     * @param tag
     *            logging message tag
     * @param message
     *            to be logged
     */
    public static void debug(String tag, String message) {
        // Logging is off by default, so nothing is written until setIsLoggingActive(true) is
        // called.
        if (isLoggingActive) {
            Log.d(tag, message);
        }
    }

    /**
     * Logs error messages in Logcat.
      *
     * @param tag
     *            logging message tag
     * @param message
     *            to be logged
     */
    public static void error(String tag, String message) {
        if (isLoggingActive) {
            // Errors are suppressed too while logging is off.
            Log.e(tag, message);
        }
    }

    /**
     * Checks if logging is active.
      *
     * @return true if logging is active, false otherwise
     */
    private static boolean getIsLoggingActive() {
        return isLoggingActive;
    }

    /**
     * Logs info messages in Logcat.
      *
     * @param tag
     *            logging message tag
     * @param message
     *            to be logged
     */
    public static void info(String tag, String message) {
        if (isLoggingActive) {
            Log.i(tag, message);
        }
    }

    /**
     * Sets if logging is active.
     *
     * @param isLoggingActive true to activate logging, false to deactivate it
     */
    public static void setIsLoggingActive(boolean isLoggingActive) {
        // DeviceUtils.setEnvironment calls this with false in production.
        LoggingUtil.isLoggingActive = isLoggingActive;
    }
}
