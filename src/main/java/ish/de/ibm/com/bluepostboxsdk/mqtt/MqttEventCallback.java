package ish.de.ibm.com.bluepostboxsdk.mqtt;

/**
 * Publish results that the PublishReceiver hands to MqttManager.
 */
public interface MqttEventCallback extends MqttPublishCallback {
}
