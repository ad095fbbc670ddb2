/*
 * Callback contract for a task's response and for whether a task is active.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;

public interface BridgeListener {
    void onTaskResponse(PhotoSdkTaskResponse response);
    void onStateChanged(boolean activeTask);
}
