package com.ibm.de.ish.photo.sdk;

import android.app.Application;
import android.content.Context;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

/**
 * Configuration of the photo SDK, set once by SdkInitBridge from the app's PhotoSdkParameters.
 * What the app does not hand in comes from the device and from the messaging SDK.
 */
public class SdkConfig {

    /**
     * Base64 SHA-256 pins of the webservice certificate's public key.
     */
    private static final String[] ENCODED_KEYS = {"gNQjDXpHMdFU/LPknm3xK5coQuDbOhCwueNOy1LKh2o="};

    private static Context appContext;
    private static String apiKey;
    private static String appVersion;
    private static String baseWebserviceUrl;
    private static String IKNR;
    private static String apnsToken;

    public static void initialize(Application application, PhotoSdkParameters params) {
        if (application != null) {
            appContext = application.getApplicationContext();
        }
        apiKey = params.getApiKey();
        appVersion = params.getAppVersion();
        baseWebserviceUrl = params.getBaseWebserviceUrl();
        IKNR = params.getIKNR();
        apnsToken = params.getApnsToken();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getBaseWebserviceUrl() {
        return baseWebserviceUrl;
    }

    public static String getIKNR() {
        return IKNR;
    }

    public static String getApnsToken() {
        return apnsToken;
    }

    public static void setApnsToken(String token) {
        apnsToken = token;
    }

    /**
     * The device token of the messaging SDK, sent as "From" with every webservice request.
     */
    public static String getDeviceToken() {
        return SharedPreferencesUtil.getInstance().getDeviceToken();
    }

    public static String getOsVersion() {
        return DeviceUtils.getOsVersion();
    }

    public static String getDeviceType() {
        return DeviceUtils.getDeviceType();
    }

    public static String[] getEncodedKeys() {
        return ENCODED_KEYS;
    }

    /**
     * The messaging SDK's app identifier (a UUID) without its dashes: 32 characters, used as the
     * AES key of the authorization header. It exists from the messaging SDK's init on.
     */
    public static String getClientId() {
        return BluePostBoxSDK.getInstance().getAppIdentifier().replace("-", "");
    }
}
