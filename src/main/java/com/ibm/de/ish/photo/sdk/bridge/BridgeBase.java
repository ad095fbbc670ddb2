package com.ibm.de.ish.photo.sdk.bridge;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.connection.ServerPinger;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

/**
 * Base class for the bridge modules. Contains the checks that
 * the bridge modules share.
 */
public class BridgeBase {
    // true for -1, which stands for a submission that does not exist yet
    public boolean isValidId(long id) {
        return id == -1;
    }

    /**
     * Initialised means SdkConfig holds an app context plus an API key and an app version that are
     * not empty.
     */
    public boolean isInitialised() {
        return SdkConfig.getAppContext() != null &&
                !StrUtils.isNullOrEmpty(SdkConfig.getApiKey()) &&
                !StrUtils.isNullOrEmpty(SdkConfig.getAppVersion());
    }

    public void ensureInitialised() throws PhotoSdkException {
        if(!isInitialised()) {
            throw PhotoSdkException.initialisationException();
        }
    }

    /**
     * Needs both an available network and a server that answers. If either fails, it throws the
     * no-internet exception.
     */
    public void ensureOnline() throws PhotoSdkException {
        if (!ServerPinger.getInstance().isNetworkAvailable() || !ServerPinger.getInstance().isServerUp()) {
            throw PhotoSdkException.noInternetConnectionException();
        }
    }
}
