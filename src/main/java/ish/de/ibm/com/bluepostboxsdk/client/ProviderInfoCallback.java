/*
 * Success carries one ProviderInfo body; errors arrive through the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;

public interface ProviderInfoCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<ProviderInfo> response);
}
