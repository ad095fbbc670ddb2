package ish.de.ibm.com.bluepostboxsdk.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.connection.ConnectionChangeReceiver;

/**
 * State of the device's network connection. The connection type is set by ConnectionChangeReceiver
 * on every change; until the first change it is read from the ConnectivityManager.
 */
public class ConnectivityStatus {
    private static ConnectivityStatus instance;

    /**
     * -1 when not connected, 0 for mobile and 1 for wifi; null until known.
     */
    private Integer connectionType;

    public static synchronized ConnectivityStatus getInstance() {
        if (instance == null) {
            instance = new ConnectivityStatus();
        }
        return instance;
    }

    public synchronized int getConnectionType() {
        if (connectionType == null) {
            Context context = BluePostBoxConfig.getContext();
            if (context == null) {
                return -1;
            }
            connectionType = ConnectionChangeReceiver.getInstance().getConnectionType(context);
        }
        return connectionType;
    }

    public synchronized void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * -1 when there is no network connection, else the connection type.
     */
    public int getConnectionStatus() {
        return getConnectionType();
    }

    public boolean isConnected() {
        return getConnectionType() != -1;
    }

    /**
     * Whether the active network is available, connected or not.
     */
    public boolean isAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Whether the active network is connected, not only connecting.
     */
    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isInternetAvailable() {
        return isConnected() && isNetworkConnected();
    }

    private NetworkInfo getActiveNetworkInfo() {
        Context context = BluePostBoxConfig.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
