package com.ibm.de.ish.photo.sdk.core;

/**
 * Receives the result of a PhotoSdkTask on the UI thread.
 */
public interface IDataReceiver {
    void onReceiveResult(PhotoSdkTaskResponse response);
}
