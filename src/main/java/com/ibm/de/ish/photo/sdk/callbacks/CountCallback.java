package com.ibm.de.ish.photo.sdk.callbacks;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;

/**
 * Outcome of an SDK call: onSuccess with the result, or onFailure with the error.
 */
public interface CountCallback {

    void onSuccess(Response<Integer> response);

    void onFailure(PhotoSdkException exception);
}
