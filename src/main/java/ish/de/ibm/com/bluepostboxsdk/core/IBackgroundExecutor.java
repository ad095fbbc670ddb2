package ish.de.ibm.com.bluepostboxsdk.core;

/**
 * Work a BluePostBoxTask runs in the background; its result becomes the response body.
 */
public interface IBackgroundExecutor<T> {
    T executeInBackground() throws Exception;
}
