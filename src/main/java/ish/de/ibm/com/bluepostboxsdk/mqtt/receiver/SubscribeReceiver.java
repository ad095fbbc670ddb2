/*
 * Turns the result of an MQTT subscribe action into callback calls: build writes a result enum and
 * an optional throwable into a "subscribe" Intent, and onReceive reads them back and calls the
 * SubscribeCallback given at construction.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

/**
 * Local broadcast with the result of an MQTT subscribe action (action "subscribe").
 */
public class SubscribeReceiver extends BroadcastReceiver {
    public interface SubscribeCallback {
        void onSubscribeSuccess();

        void onSubscribeFailure(Throwable cause);
    }

    private final SubscribeCallback callback;

    public SubscribeReceiver(SubscribeCallback callback) {
        this.callback = callback;
    }

    public static Intent build(Constants.MQTT_ACTION_LISTENER_RESULT result, Throwable cause) {
        Intent intent = new Intent("subscribe");
        intent.putExtra("result", result);
        intent.putExtra("throwable", cause);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SUCCESS counts as success; any other value, or a missing "result" extra, calls
        // onSubscribeFailure.
        if (intent.getSerializableExtra("result") == Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS) {
            callback.onSubscribeSuccess();
        } else {
            // The cause passed on is null if build received null.
            callback.onSubscribeFailure((Throwable) intent.getSerializableExtra("throwable"));
        }
    }
}
