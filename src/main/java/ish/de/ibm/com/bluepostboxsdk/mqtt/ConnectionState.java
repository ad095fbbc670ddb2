/*
 * Names three MQTT connection states; the enum holds no data or logic.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

public enum ConnectionState {
    NotConnected,
    Connecting,
    Connected
}
