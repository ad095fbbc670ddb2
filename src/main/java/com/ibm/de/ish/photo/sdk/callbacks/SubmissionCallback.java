package com.ibm.de.ish.photo.sdk.callbacks;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Submission;

/**
 * Outcome of an SDK call: onSuccess with the result, or onFailure with the error.
 */
public interface SubmissionCallback {

    void onSuccess(Response<Submission> response);

    void onFailure(PhotoSdkException exception);
}
