/*
 * Callback that reports, by topic, whether a publish succeeded or failed.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

public interface ITopicPublishListener {
    void onPublishFailure(String topic);

    void onPublishSuccess(String topic);
}
