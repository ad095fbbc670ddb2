package ish.de.ibm.com.bluepostboxsdk.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnpublishedMessageManager;
import ish.de.ibm.com.bluepostboxsdk.status.ConnectivityStatus;

/**
 * Implementation for detecting a change in the state of the internet connection.
 * It updates the connectivity status
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * This is created lazily. getInstance is synchronized so that concurrent first calls share one
     * receiver.
     */
    private static ConnectionChangeReceiver instance;

    public static synchronized ConnectionChangeReceiver getInstance() {
        if (instance == null) {
            instance = new ConnectionChangeReceiver();
        }
        return instance;
    }

    /**
     * Returns -1 when not connected, 0 for mobile and 1 for wifi
     */
    public int getConnectionType(Context context) {
        // Any active network other than mobile or wifi leaves -1, so it counts as not connected.
        int result = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still coming up as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            switch (activeNetwork.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    result = 0;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    result = 1;
                    break;
            }
        }
        return result;
    }

    /**
     * If we catch a change in the internet connection,
     *  - we set the connection type
     *  - if connected, we attempt to process all unprocessed messages
     *  and to publish all unpublished messages
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Mobile and wifi take the same path and differ only in the stored type. The status is set
        // before the retries, so ConnectionChecker already sees the new type while they run.
        switch (getConnectionType(context)) {
            case -1:
                ConnectivityStatus.getInstance().setConnectionType(-1);
                break;
            case 1:
                ConnectivityStatus.getInstance().setConnectionType(1);
                UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
                UnpublishedMessageManager.getInstance().tryToPublishUnpublishedMessages();
                break;
            case 0:
                ConnectivityStatus.getInstance().setConnectionType(0);
                UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
                UnpublishedMessageManager.getInstance().tryToPublishUnpublishedMessages();
                break;
        }

    }
}
