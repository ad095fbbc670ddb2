/*
 * Success delivers a String body; errors arrive through the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

public interface LanguageFileCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<String> response);
}
