/*
 * Tracks the device's connection state: getNetworkType reduces the active network to Android's
 * TYPE_WIFI (1), TYPE_MOBILE (0) or -1, and onReceive passes that value to the shared ServerPinger
 * through setPort, then cancels the current upload on every broadcast, whatever the new state.
 * ServerPinger reads availability through the same lazily created instance.
 */
package com.ibm.de.ish.photo.sdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ibm.de.ish.photo.sdk.bridge.UploadManager;

/**
 * Broadcast receiver which handles network connection changes
 */
public class InternetConnectionChangeReceiver extends BroadcastReceiver {

    private static InternetConnectionChangeReceiver instance;

    /**
     * Synchronized so that two threads making the first call at the same time still get one shared
     * instance.
     */
    public static synchronized InternetConnectionChangeReceiver getInstance(){
        if (instance == null){
            instance = new InternetConnectionChangeReceiver();
        }
        return instance;
    }
    /**
     * Returns network type. WIFI, MOBILE or DISCONNECT
     */
    public int getNetworkType(Context context) {
        int networkType = -1;
        if (context != null) {
            final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected here; a null active network
            // means no connection.
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            if (isConnected) {
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = ConnectivityManager.TYPE_WIFI;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        networkType = ConnectivityManager.TYPE_MOBILE;
                        break;
                    // A connected network of any other type is reported as -1, the same as no
                    // connection.
                    default:
                        networkType = -1;
                        break;
                }
            } else {
                networkType = -1;
            }
        }
        return networkType;
    }

    /**
     * The method is invoked when a network is change or available again
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // check network status
        switch (getNetworkType(context)) {
            // The case values are the ones returned by getNetworkType: -1 for no usable network, 0
            // for mobile, 1 for WIFI.
            case -1:
                ServerPinger.getInstance().setPort(-1);
                break;
            // mobile network connection
            case 0:
                ServerPinger.getInstance().setPort(0);
                break;
            // WIFI network connection
            case 1:
                ServerPinger.getInstance().setPort(1);
                break;
        }
        // cancel upload
        UploadManager.getInstance().cancelUpload();
    }
}
