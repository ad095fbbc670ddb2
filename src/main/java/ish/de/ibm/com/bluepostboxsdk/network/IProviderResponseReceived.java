/*
 * Two callbacks that receive task responses, one with a single provider's info and one with a list
 * of providers.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;

public interface IProviderResponseReceived {
    void onProviderInfoReceived(BluePostBoxTaskResponse response);

    void onProvidersListReceived(BluePostBoxTaskResponse response);
}
