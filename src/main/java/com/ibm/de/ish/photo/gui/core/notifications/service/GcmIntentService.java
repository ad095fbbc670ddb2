/*
 * Handles GCM intents on the IntentService worker thread. A receive action carrying a non-empty
 * "payload" extra is logged, shown through NotificationHelper, and then makes PhotoSDK fetch new
 * messages from the server. Whatever the action or outcome, the wakeful intent is completed
 * through GcmBroadcastReceiver.
 */
package com.ibm.de.ish.photo.gui.core.notifications.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ibm.de.ish.photo.gui.core.notifications.NotificationHelper;
import com.ibm.de.ish.photo.gui.core.notifications.broadcast.GcmBroadcastReceiver;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void handlePayload(Intent intent) {
        //get payload from intent bundle
        String payload = intent.getExtras().getString("payload");
        if(!TextUtils.isEmpty(payload)){
            Log.i("GCM_TAG", "" + payload);

            //hand the payload to the notification helper
            NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());
            notificationHelper.show(payload);

            //get new messages from the server
            PhotoSDK.getInstance().getNewMessagesFromServer();

        }
    }

    @Override protected void onHandleIntent(Intent intent) {
        // The finally block runs even if getAction() returns null and equals throws, so the
        // wakeful intent is completed on every path out of this method.
        try {
            String action = intent.getAction();
            if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                handlePayload(intent);
            }
        } finally {
            //complete the broadcast
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
