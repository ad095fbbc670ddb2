/*
 * Like the client callbacks, success gives a String body and failures reach the inherited
 * onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;

public interface RemoveRegistrationCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<String> response);
}
