/*
 * Turns the result of an MQTT connect action into callback calls: build packs a result enum and an
 * optional throwable into an Intent with action "connect", and onReceive reads them back and calls
 * the ConnectCallback given at construction.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ish.de.ibm.com.bluepostboxsdk.utils.Constants;

/**
 * Local broadcast with the result of an MQTT connect action (action "connect").
 */
public class ConnectReceiver extends BroadcastReceiver {
    public interface ConnectCallback {
        void onConnectSuccess();

        void onConnectFailure(Throwable cause);
    }

    private final ConnectCallback callback;

    public ConnectReceiver(ConnectCallback callback) {
        this.callback = callback;
    }

    public static Intent build(Constants.MQTT_ACTION_LISTENER_RESULT result, Throwable cause) {
        Intent intent = new Intent("connect");
        intent.putExtra("result", result);
        intent.putExtra("throwable", cause);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any result other than SUCCESS, including a missing extra (null), goes to failure;
        // comparing by reference works because a deserialized enum constant resolves to the same
        // instance.
        if (intent.getSerializableExtra("result") == Constants.MQTT_ACTION_LISTENER_RESULT.SUCCESS) {
            callback.onConnectSuccess();
        } else {
            // The cause is null when build was given null.
            callback.onConnectFailure((Throwable) intent.getSerializableExtra("throwable"));
        }
    }
}
