/*
 * Success delivers a String body; errors arrive through the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface MqttConnectCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<String> response);
}
