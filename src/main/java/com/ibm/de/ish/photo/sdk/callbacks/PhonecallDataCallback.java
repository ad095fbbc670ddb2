package com.ibm.de.ish.photo.sdk.callbacks;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.network.bo.BoPhoneCallbackConfigResponse;

/**
 * Outcome of an SDK call: onSuccess with the result, or onFailure with the error.
 */
public interface PhonecallDataCallback {

    void onSuccess(Response<BoPhoneCallbackConfigResponse> response);

    void onFailure(PhotoSdkException exception);
}
