/*
 * Carries three kinds of MQTT client event under one Intent action. Each build overload writes a
 * different set of extras, and onReceive picks the callback from which extras are present, so the
 * overloads and the checks in onReceive must be changed together.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local broadcast of the MQTT client's own events (action "mqtt_general"): an arrived message
 * (topic and payload), a lost connection (its cause) or a completed delivery (neither).
 */
public class GeneralReceiver extends BroadcastReceiver {
    public interface GeneralCallback {
        void connectionLost(Throwable cause);

        void deliveryComplete();

        void messageArrived(String topic, String payload);
    }

    private final GeneralCallback callback;

    public GeneralReceiver(GeneralCallback callback) {
        this.callback = callback;
    }

    /**
     * Message form; onReceive recognizes it by the "topic" key, which is written even when topic
     * is null.
     */
    public static Intent build(String topic, String payload) {
        Intent intent = new Intent("mqtt_general");
        intent.putExtra("topic", topic);
        intent.putExtra("payload", payload);
        return intent;
    }

    /**
     * The "connectionLost" flag, not the throwable, marks this form, so a null cause is still
     * reported as a lost connection.
     */
    public static Intent build(Throwable cause) {
        Intent intent = new Intent("mqtt_general");
        intent.putExtra("connectionLost", true);
        intent.putExtra("throwable", cause);
        return intent;
    }

    /**
     * No extras, so onReceive falls through to deliveryComplete.
     */
    public static Intent build() {
        return new Intent("mqtt_general");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The topic check runs before the connectionLost flag, and an intent with neither is read
        // as a completed delivery.
        if (intent.hasExtra("topic")) {
            callback.messageArrived(intent.getStringExtra("topic"), intent.getStringExtra("payload"));
        } else if (intent.getBooleanExtra("connectionLost", false)) {
            callback.connectionLost((Throwable) intent.getSerializableExtra("throwable"));
        } else {
            callback.deliveryComplete();
        }
    }
}
