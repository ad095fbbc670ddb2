/*
 * Turns the result of an MQTT disconnect action into callback calls: build writes a result enum
 * and an optional throwable into a "disconnect" Intent, and onReceive reads both back and calls
 * the DisconnectCallback given at construction.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

/**
 * Local broadcast with the result of an MQTT disconnect action (action "disconnect").
 */
public class DisconnectReceiver extends BroadcastReceiver {
    public interface DisconnectCallback {
        void onDisconnectSuccess();

        void onDisconnectFailure(Throwable cause);
    }

    private final DisconnectCallback callback;

    public DisconnectReceiver(DisconnectCallback callback) {
        this.callback = callback;
    }

    public static Intent build(Constants.MQTT_ACTION_LISTENER_RESULT result, Throwable cause) {
        Intent intent = new Intent("disconnect");
        intent.putExtra("result", result);
        intent.putExtra("throwable", cause);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SUCCESS counts as success; any other value, or no "result" extra at all, leads to
        // onDisconnectFailure.
        if (intent.getSerializableExtra("result") == Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS) {
            callback.onDisconnectSuccess();
        } else {
            // The cast yields null when no throwable was stored.
            callback.onDisconnectFailure((Throwable) intent.getSerializableExtra("throwable"));
        }
    }
}
