package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/**
 * Failure path shared by every SDK callback.
 */
public interface BaseBluePostBoxCallback {
    void onFailure(BluePostBoxError error);
}
