/*
 * Success carries an Integer in the body; any failure reaches onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface MessagesCountCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<Integer> response);
}
