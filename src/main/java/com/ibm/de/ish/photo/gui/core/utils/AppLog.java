/*
 * Sends info and error messages to android Log under the "PhotoApp" tag. Null or empty messages
 * are dropped before they reach Log. The private helpers take a Throwable, but the public methods
 * always pass null.
 */
package com.ibm.de.ish.photo.gui.core.utils;

import android.text.TextUtils;
import android.util.Log;

public class AppLog {

    public static void info(final String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            logInfo(logMsg, null);
        }
    }

    private static void logInfo(final String logMsg, final Throwable e) {
        if (!TextUtils.isEmpty(logMsg)) {
            // Prefixes the thread name, so "saved" logged on the main thread becomes "main|
            // saved".
            String message = Thread.currentThread().getName() + "| " + logMsg;
            Log.i("PhotoApp", message, e);
        }
    }

    public static void error(final String logMsg) {
        if (!TextUtils.isEmpty(logMsg)) {
            logError(logMsg, null);
        }
    }

    private static void logError(final String logMsg, final Throwable e) {
        if (!TextUtils.isEmpty(logMsg)) {
            String message = Thread.currentThread().getName() + "| " + logMsg;
            Log.e("PhotoApp", message, e);
        }
    }
}
