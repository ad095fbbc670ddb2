/*
 * Routes debug, error and info output to Android Log only while one static flag, shared by every
 * caller, is on.
 */
package com.ibm.de.ish.photo.sdk.utils;

import android.util.Log;

/**
 * Wrapper class for android.util.Log that only logs if the logging is enabled.
 */
public class LoggingUtil {

	/**
	 * The flag starts false, so nothing is logged until setIsLoggingActive(true) is called.
	 */
	private static boolean isLoggingActive = false;

	public static void debug(String tag, String msg) {
		if (getIsLoggingActive()) {
			Log.d(tag, msg);
		}
	}

	public static void error(String tag, String msg) {
		if (getIsLoggingActive()) {
			Log.e(tag, msg);
		}
	}

	private static boolean getIsLoggingActive() {
		return isLoggingActive;
	}

	public static void info(String tag, String msg) {
		if (getIsLoggingActive()) {
			Log.i(tag, msg);
		}
	}

	public static void setIsLoggingActive(boolean isLoggingActive) {
		LoggingUtil.isLoggingActive = isLoggingActive;
	}

}
