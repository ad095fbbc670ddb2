/*
 * Success carries a String body; any failure goes to the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface DeleteDataCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<String> response);
}
