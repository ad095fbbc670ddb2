/*
 * Success hands over an AccessTokenResponse body; failures come through the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.AccessTokenResponse;

public interface AccessTokenResponseCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<AccessTokenResponse> response);
}
