/*
 * Relays the outcome of an MQTT publish, with its message id, to an MqttEventCallback. build
 * writes result, cause and id into a "publish" Intent, and onReceive reads back the result and id;
 * the cause is not passed on.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttEventCallback;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

/**
 * Local broadcast with the result of an MQTT publish (action "publish"), carrying its message id.
 */
public class PublishReceiver extends BroadcastReceiver {
    private final MqttEventCallback callback;

    public PublishReceiver(MqttEventCallback callback) {
        this.callback = callback;
    }

    public static Intent build(Constants.MQTT_ACTION_LISTENER_RESULT result, Throwable cause, int messageId) {
        Intent intent = new Intent("publish");
        intent.putExtra("result", result);
        intent.putExtra("throwable", cause);
        intent.putExtra("messageId", messageId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without a "messageId" extra, such as one not made by build, reports id -1.
        int messageId = intent.getIntExtra("messageId", -1);
        // Anything but SUCCESS, including a missing result, goes to onPublishFailure with the same
        // id.
        if (intent.getSerializableExtra("result") == Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS) {
            callback.onPublishSuccess(messageId);
        } else {
            callback.onPublishFailure(messageId);
        }
    }
}
