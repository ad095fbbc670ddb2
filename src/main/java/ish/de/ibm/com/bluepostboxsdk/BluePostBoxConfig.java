/*
 * Holds SDK-wide settings in static fields that init fills from a BluePostBoxParameters and static
 * getters read; the APNS token and password check delay can be replaced later.
 */
package ish.de.ibm.com.bluepostboxsdk;

import android.app.Application;
import android.content.Context;

import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class BluePostBoxConfig {
    private static Context appContext;
    private static Application application;

    private static String apiKey;
    private static String appVersion;

    private static String apnsToken;

    private static String[] endpointURLs;

    /**
     * Stays 0 until setPasswordCheckDelay is called, because init does not set it.
     */
    private static long passwordCheckDelay;

    public static Context getContext() {
        return appContext;
    }

    public static void setPasswordCheckDelay(long passwordCheckDelay) {
        BluePostBoxConfig.passwordCheckDelay = passwordCheckDelay;
    }

    /**
     * blueParameters must be non-null. A null application still replaces the stored application
     * but keeps any earlier context.
     */
    public static void init(Application application, BluePostBoxParameters blueParameters) {
        BluePostBoxConfig.application = application;
        if (application != null) {
            appContext = application.getApplicationContext();
        }
        apiKey = blueParameters.getApiKey();
        appVersion = blueParameters.getAppVersion();
        apnsToken = blueParameters.getApnsToken();
        endpointURLs = blueParameters.getEndpointURLs();
    }

    public static void setApnsToken(String token) {
        apnsToken = token;
    }

    /**
     * True only when a context exists and the API key and app version are both non-empty; the
     * token and endpoints are not checked.
     */
    public static boolean isConfigured() {
        return (getContext() != null && !StrUtils.isNullOrEmpty(getApiKey()) && !StrUtils.isNullOrEmpty(getAppVersion()));
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getApnsToken() {
        return apnsToken;
    }

    public static String[] getEndpointURLs() {
        return endpointURLs;
    }

    public static long getPasswordCheckDelay() {
        return passwordCheckDelay;
    }
}
