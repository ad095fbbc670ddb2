/*
 * Success hands over a String body; failures come through the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface DeregisterCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<String> response);
}
