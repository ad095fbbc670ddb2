package com.ibm.de.ish.photo.sdk.callbacks;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;

/**
 * Outcome of an SDK call: onSuccess with the result, or onFailure with the error.
 */
public interface MessageCallback {

    void onSuccess(Response<BoMessage> response);

    void onFailure(PhotoSdkException exception);
}
