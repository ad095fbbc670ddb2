package com.ibm.de.ish.photo.sdk.callbacks;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.bridge.UploadResponse;

/**
 * Outcome of an SDK call: onSuccess with the result, or onFailure with the error.
 */
public interface UploadCallback {

    void onSuccess(Response<UploadResponse> response);

    void onFailure(PhotoSdkException exception);
}
