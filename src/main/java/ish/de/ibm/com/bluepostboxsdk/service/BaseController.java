/*
 * Precondition checks shared by the controllers: SDK initialization (context, API key, app
 * version), the stored upgrade-required flag, and network plus MQTT connectivity. Each check has a
 * form that reports to a callback and returns a boolean, or a form that throws BluePostBoxError.
 * Because throwIfUpgradeRequired throws it without declaring it, BluePostBoxError is an unchecked
 * exception.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.status.ConnectivityStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class BaseController {
    public static final String TAG = BaseController.class.getName();


    /**
     * Checks run in a fixed order and the first missing item decides the error, so a missing
     * context hides a missing API key; it returns null only when all three are present.
     */
    private BluePostBoxError getInitializationError() {
        if (BluePostBoxConfig.getContext() == null) {
            return BluePostBoxError.initialisationErorMissingContext();
        }
        if (StrUtils.isNullOrEmpty(BluePostBoxConfig.getApiKey())) {
            return BluePostBoxError.initialisationErorMissingApiKey();
        }
        if (StrUtils.isNullOrEmpty(BluePostBoxConfig.getAppVersion())) {
            return BluePostBoxError.initialisationErorMissingAppVersion();
        }
        return null;
    }

    /**
     * Returns true when an upgrade is required, after sending the failure to the callback; callers
     * go on only when it returns false.
     */
    public boolean checkUpgradeRequired(BaseBluePostBoxCallback callback) {
        boolean upgradeRequired = false;
        if (SharedPreferencesUtil.getInstance().getUpgradeRequired()) {
            if (callback != null) {
                BluePostBoxError error = BluePostBoxError.upgradeRequiredError();
                callback.onFailure(error);
            }
            upgradeRequired = true;
        }
        return upgradeRequired;
    }

    /**
     * Reports the first initialization error to the callback and returns false; it never throws.
     */
    public boolean checkInitializationWithCallback(BaseBluePostBoxCallback callback) {
        boolean inproceed = true;

        BluePostBoxError initializationError = getInitializationError();
        if (initializationError != null) {
            LoggingUtil.error(TAG, ".checkSDKInitialization() " + initializationError.getMessage());
            if (callback != null) {
                callback.onFailure(initializationError);
            }
            inproceed = false;
        }
        return inproceed;
    }

    /**
     * Throws rather than returning false, so it returns only true and can open an && chain inside
     * a background task.
     */
    public boolean checkInitialization() throws BluePostBoxError {
        BluePostBoxError initializationError = getInitializationError();
        if (initializationError != null) {
            LoggingUtil.error(TAG, ".checkSDKInitialization() " + initializationError.getMessage());
            throw initializationError;
        }
        return true;
    }

    /**
     * Never returns true: it either throws or returns false, which is why callers write
     * !throwIfUpgradeRequired() in their conditions.
     */
    public boolean throwIfUpgradeRequired() {
        if (SharedPreferencesUtil.getInstance().getUpgradeRequired()) {
            throw BluePostBoxError.upgradeRequiredError();
        }
        return false;
    }


    /**
     * The order decides which error is reported: a status of -1 always means a lost network; a
     * down MQTT link with the network up gives the MQTT error, and otherwise a lost network again.
     * It returns true only when MQTT is connected.
     */
    public boolean checkNetworkAndMqttConnected() {
        // -1 means there is no network connection
        if (ConnectivityStatus.getInstance().getConnectionStatus() == -1) {
            throw BluePostBoxError.networkConnectionLostError();
        }
        if (!MqttManager.getInstance().isMqttConnected()) {
            if (ConnectivityStatus.getInstance().isNetworkConnected()) {
                throw BluePostBoxError.mqttNotConnecttedError();
            }
            throw BluePostBoxError.networkConnectionLostError();
        }
        return true;
    }
}
