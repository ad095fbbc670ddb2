package com.ibm.de.ish.photo.sdk.callbacks;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.BaseHistory;

import java.util.List;

/**
 * Outcome of an SDK call: onSuccess with the result, or onFailure with the error.
 */
public interface HistoryCallback {

    void onSuccess(Response<List<? extends BaseHistory>> response);

    void onFailure(PhotoSdkException exception);
}
