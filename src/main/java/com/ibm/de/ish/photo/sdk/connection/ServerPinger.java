package com.ibm.de.ish.photo.sdk.connection;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

/**
 * Connection checker to test if a server is reachable
 */
public class ServerPinger {

    private static final String TAG = ServerPinger.class.getName();
    // available port
    private int port = -1;

    private static ServerPinger instance;

    /**
     * @return ServerPinger instance
     */
    public static synchronized ServerPinger getInstance() {
        if (instance == null) {
            instance = new ServerPinger();
        }
        return instance;
    }

    /**
     * Sets port depending on network type
     */
    public void setPort(int port) {
        // Stores the network type (-1, 0 or 1) from InternetConnectionChangeReceiver. ping uses
        // its own port parameter, not this field.
        this.port = port;
    }

    /**
     * Server ping check
     * @return boolean
     */
    public boolean ping(String host, int port) {
        boolean isUpload = false;
        Socket socket = null;
        try {
            // The connect timeout is 400 * 10 = 4000 ms. A refused or timed-out connect throws
            // IOException, and the method then returns false.
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            // timeout - value in milliseconds
            socket.connect(socketAddress, 400 * 10);
            if (socket.isConnected()) {
                isUpload = true;
            }
        } catch (IOException ex) {
            LoggingUtil.error(TAG, " Exception occurred when pinging: " + host + " on port " + port + "; exception: " + ex.getMessage());
        } finally {
            // The socket is closed on every path. A failure to close is only logged and does not
            // change the result.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                LoggingUtil.error(TAG, "Exception: " + e.getMessage());
            }
        }
        return isUpload;
    }

    /**
     * @return device network availability
     */
    public boolean isNetworkAvailable() {
        // True only for Wi-Fi or mobile as reported by getNetworkType.
        return InternetConnectionChangeReceiver.getInstance().getNetworkType(SdkConfig.getAppContext()) != -1;
    }

    /**
     * Pings the webservice's host and port, taken from the configured webservice base URL
     */
    public boolean isServerUp() {
        // Only a TCP connect to this host and port is tried; a URL without a port means 443.
        URI webservice = URI.create(SdkConfig.getBaseWebserviceUrl());
        boolean isUp = ping(webservice.getHost(), webservice.getPort() < 0 ? 443 : webservice.getPort());
        LoggingUtil.debug(TAG, "isServerUp() " + isUp);
        return isUp;
    }
}
