/*
 * Callback that reports an MQTT connect as a success, or as a failure with a BluePostBoxError.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

public interface IMqttConnectResponseReceived {
    void onSuccessfullyConnect();

    void onFailureConnect(BluePostBoxError error);
}
