/*
 * Throws the network-connection-lost error when ConnectivityStatus reports connection type -1 or
 * says it is not connected, and returns normally only when both checks pass.
 */
package ish.de.ibm.com.bluepostboxsdk.connection;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.status.ConnectivityStatus;

public class ConnectionChecker {

    public static void ensureConnected() throws BluePostBoxError {
        if (ConnectivityStatus.getInstance().getConnectionType() == -1) {
            throw BluePostBoxError.networkConnectionLostError();
        } else if (!ConnectivityStatus.getInstance().isConnected()) {
            throw BluePostBoxError.networkConnectionLostError();
        }
    }

}
