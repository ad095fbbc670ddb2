/*
 * Sets up device and environment state for the SDK when setEnvironment is called. It reads the
 * app's resources through the BluePostBoxConfig context and picks the server endpoints: either
 * caller-supplied endpoint URLs, if the resource flag allows them, or a server list chosen by the
 * environment name. It then sets the static base URL, turns logging off for production, and
 * records the tablet flag, dpi, screen size and density bucket in static fields and Constants. The
 * getters only return these static values, so they report defaults until setEnvironment has run.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.R;
import ish.de.ibm.com.bluepostboxsdk.config.ServerConfig;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Util class that can be used to get/handle specific functions related to the device being used during the lifecycle
 * of the SDK.
 */
public class DeviceUtils {

    private static final String TAG = DeviceUtils.class.getName();

    private static int deviceHeight;
    private static int deviceWidth;
    /**
     * Defaults to "itu" when the configuration names none of the three known environments, so
     * initBaseUrl still has a case to match.
     */
    private static String environment = "itu";
    private static boolean isLargeScreen;

    /**
     * Read once, when the class loads, and never refreshed.
     */
    public static int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
    private static int dpi;

    public static int getDPI() {
        return dpi;
    }

    /**
     * Each bucket covers a half-open dpi range. For example, 420 falls in 320..479 and gives
     * "xhdpi". Any value below 120 gives "unknown".
     */
    public static String getDensityBucket(Resources resources) {
        int densityDpi = resources.getDisplayMetrics().densityDpi;
        if (densityDpi < 160 && densityDpi >= 120) {
            return "ldpi";
        } else if (densityDpi < 240 && densityDpi >= 160) {
            return "mdpi";
        } else if (densityDpi < 320 && densityDpi >= 240) {
            return "hdpi";
        } else if (densityDpi < 480 && densityDpi >= 320) {
            return "xhdpi";
        } else if (densityDpi < 640 && densityDpi >= 480) {
            return "xxhdpi";
        }
        else if (densityDpi >= 640 ){
            return "xxxhdpi";
        }else {
            return "unknown";
        }
    }

    /**
     * The startsWith check is case-sensitive and avoids printing the maker twice. With maker
     * "acme": model "acme X1" gives "Acme X1", and model "X1" also gives "Acme X1".
     */
    public static String getDeviceType() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return StrUtils.capitalize(model);
        } else {
            return StrUtils.capitalize(manufacturer) + " " + model;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static void initBaseUrl() {
        // environment only ever holds "itu", "stu" or "prod", so one case always matches. Without
        // a match, selectedServer would keep its previous value.
        switch (environment) {
            case "itu":
                ServerConfig.selectedServer = "https://itustatic.docs-service.example/";
                break;

            case "stu":
                ServerConfig.selectedServer = "https://itustatic.docs-service.example/";
                break;

            case "prod":
                ServerConfig.selectedServer = "https://static.docs-service.example/";
                break;

        }
        LoggingUtil.debug(TAG, String.format("BASE_URL:<<%s>>", ServerConfig.selectedServer));
    }

    /**
     * method which initializes {@link ServerConfig#activeServers} based on the selected environment.
     */
    private static void initMqttBrokerUri() {
        // Only called after environment has been checked and lowercased. It is skipped when custom
        // endpoint URLs are used.
        switch (environment) {
            case "itu":
                ServerConfig.activeServers = ServerConfig.tcpServers;
                break;

            case "stu":
                ServerConfig.activeServers = ServerConfig.stagingServers;
                break;

            case "prod":
                ServerConfig.activeServers = ServerConfig.noServers;
                break;
        }
        LoggingUtil.debug(TAG, String.format("Environment:<<%s>> MqttUri:<<%s>>", environment, ServerConfig.activeServers));
    } // end of initMqttBrokerUri


    public static boolean isLargeScreen() {
        return isLargeScreen;
    }

    public static boolean isProduction() {
        final String env_configuration = BluePostBoxConfig.getContext().getResources()
                .getString(R.string.env_configuration);

        // Reads the resource again on every call. Any casing of "prod" counts as production.
        if (env_configuration != null && env_configuration.equalsIgnoreCase("prod"))
            return true;

        return false;
    }

    public static void setEnvironment() {
        Resources res = BluePostBoxConfig.getContext().getResources();

        // check if custom endpoint configuration is allowed.
        final boolean isInterfaceImplemented = res.getString(R.string.allow_endpoint_configuration)
                .equalsIgnoreCase("yes");

        // Supplying endpoint URLs without the "yes" flag throws before any state changes.
        if (!isInterfaceImplemented && BluePostBoxConfig.getEndpointURLs() != null) {
            throw BluePostBoxError.permissionDeniedError();
        }

        // retrieve the environment configuration to be used.
        final String env_configuration = res.getString(R.string.env_configuration);

        if (isInterfaceImplemented && BluePostBoxConfig.getEndpointURLs() != null) {
            ServerConfig.activeServers = BluePostBoxConfig.getEndpointURLs();
            LoggingUtil.debug(TAG, "New endpoints successfully set.");
        } else {
            // An empty configuration returns here, before the logging switch, base URL and display
            // setup. dpi, isLargeScreen and the size fields then stay 0 or false.
            if (StrUtils.isNullOrEmpty(env_configuration))
                return;

            if (env_configuration.equalsIgnoreCase("itu") || env_configuration.equalsIgnoreCase("stu") || env_configuration.equalsIgnoreCase("prod")) {
                // Lowercasing with Locale.ROOT lets "PROD" match the lowercase switch cases on any
                // device locale.
                environment = env_configuration.toLowerCase(Locale.ROOT);

                initMqttBrokerUri();
            }
        }

        // If it is Production env, disable the debug logging
        if (isProduction()) {
            LoggingUtil.setIsLoggingActive(false);
        }

        initBaseUrl();

        isLargeScreen = res.getBoolean(R.bool.is_tablet);

        LoggingUtil.debug(TAG, String.format("Device type: %s ", (isLargeScreen ? "tablet" : "phone")));
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        LoggingUtil.debug(TAG, "DPI OF DEVICE: " + displayMetrics.densityDpi + " WIDTH: "
                + displayMetrics.widthPixels + " HEIGHT: " + displayMetrics.heightPixels);
        dpi = displayMetrics.densityDpi;

        // Must run after isLargeScreen is set above, because setWidthHeight branches on it.
        setWidthHeight(displayMetrics, res);
        LoggingUtil.debug(TAG, " device name: " + getDeviceType() + " OS Version : " + getOsVersion());

        Constants.DENSITY_BUCKET = getDensityBucket(res);
        LoggingUtil.debug(TAG, " device density: " + Constants.DENSITY_BUCKET);


    }

    /**
     * Tablets keep the raw metrics in landscape and swap them otherwise. Phones keep them in
     * portrait and swap them otherwise. For example, a phone in landscape reporting width 1920 and
     * height 1080 stores deviceHeight 1920 and deviceWidth 1080. An undefined orientation also
     * takes the swapping branch.
     */
    private static void setWidthHeight(DisplayMetrics displayMetrics, Resources res) {
        Configuration config = res.getConfiguration();
        int orientation = config.orientation;

        if (isLargeScreen) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                deviceHeight = displayMetrics.heightPixels;
                deviceWidth = displayMetrics.widthPixels;
            } else {
                deviceHeight = displayMetrics.widthPixels;
                deviceWidth = displayMetrics.heightPixels;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceHeight = displayMetrics.heightPixels;
                deviceWidth = displayMetrics.widthPixels;
            } else {
                deviceHeight = displayMetrics.widthPixels;
                deviceWidth = displayMetrics.heightPixels;
            }
        }
    }
}
