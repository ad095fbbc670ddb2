package com.ibm.de.ish.photo.sdk.callbacks;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Photo;

/**
 * Outcome of an SDK call: onSuccess with the result, or onFailure with the error.
 */
public interface PhotoCallback {

    void onSuccess(Response<Photo> response);

    void onFailure(PhotoSdkException exception);
}
