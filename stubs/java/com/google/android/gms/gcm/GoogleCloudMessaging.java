/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (not served
 * from a public registry). register hands out a registration id made on this device, kept per
 * sender id in the stand-in's own preferences so every start gets the same id, as GCM does.
 * Pushes reach the app as the RECEIVE broadcast its GcmBroadcastReceiver listens for.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final SharedPreferences preferences;

    private GoogleCloudMessaging(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Returns the registration id for the sender ids; an empty sender list is refused like GCM
     * refuses it.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = "registration_id_" + String.join(",", senderIds);
        String registrationId = preferences.getString(key, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            preferences.edit().putString(key, registrationId).commit();
        }
        return registrationId;
    }
}
