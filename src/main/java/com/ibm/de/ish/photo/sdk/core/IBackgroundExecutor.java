package com.ibm.de.ish.photo.sdk.core;

/**
 * The work a PhotoSdkTask runs on its background thread.
 */
public interface IBackgroundExecutor<T> {
    T executeInBackground() throws Exception;
}
