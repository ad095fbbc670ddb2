/*
 * Sends each MQTT action result as an in-process broadcast through LocalBroadcastManager. Each
 * method asks a receiver class for its Intent via a static build call and broadcasts it at once;
 * success variants pass null in place of a throwable, and publish results also carry the message
 * id.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.ConnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.DisconnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.GeneralReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.PublishReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.SubscribeReceiver;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

/**
 * Class for forwarding the result of a mqtt async action
 */
public class MqttResultNotifier {

    /**
     * Read once when the class is first loaded, so BluePostBoxConfig must hold a context before
     * any notify method is first called.
     */
    private static Context context = BluePostBoxConfig.getContext();

    /**
     * Broadcast the connect success
     */
    public static void notifyConnectSuccess() {
        // Connect results all use ConnectReceiver; the SUCCESS or FAILURE constant tells them
        // apart within one intent shape.
        LocalBroadcastManager.getInstance(context).sendBroadcast(ConnectReceiver.build(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null));
    }

    /**
     * Broadcast the publish success
     */
    public static void notifyPublishSuccess(int messageId) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(PublishReceiver.build(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null,messageId));
    }
    /**
     * Broadcast an arrived message
     */
    public static void notifyMessageArrived(String topic, String message) {
        // Arrived messages go out as topic and payload strings through GeneralReceiver rather than
        // an action-specific receiver.
        LocalBroadcastManager.getInstance(context).sendBroadcast(GeneralReceiver.build(topic,message));
    }
    /**
     * Broadcast the connect failure
     */
    public static void notifyConnectFailure(Throwable exc) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(ConnectReceiver.build(Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE, exc));
    }

    public static void notifyPublishFailure(Throwable exc, int messageId) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(PublishReceiver.build(Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE, exc,messageId));
    }

    public static void notifyDisconnectSuccess() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(DisconnectReceiver.build(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null));
    }

    public static void notifyDisconnectFailure(Throwable exc) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(DisconnectReceiver.build(Constants.MQTT_ACTION_LISTENER_RESULT.FAILURE, exc));
    }

    public static void notifySubscribeSuccess() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(SubscribeReceiver.build(Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS, null));
    }

    public static void notifySubscribeFailure(Throwable exc) {
        // Unlike subscribe success, a subscribe failure is built by GeneralReceiver from the
        // throwable alone, with no result constant.
        LocalBroadcastManager.getInstance(context).sendBroadcast(GeneralReceiver.build(exc));
    }

    public static void notifyConnectionLost() {
        // Connection loss carries no data; GeneralReceiver builds it with no arguments.
        LocalBroadcastManager.getInstance(context).sendBroadcast(GeneralReceiver.build());
    }
}
