package ish.de.ibm.com.bluepostboxsdk.core;

/**
 * Receives a BluePostBoxTask's response on the UI thread.
 */
public interface IDataReceiver<T> {
    void onReceiveResult(BluePostBoxTaskResponse response);
}
