package ish.de.ibm.com.bluepostboxsdk.mqtt;

/**
 * Outcome of a publish, matched to the publish by the MQTT message id.
 */
public interface MqttPublishCallback {
    void onPublishFailure(int messageId);

    void onPublishSuccess(int messageId);
}
