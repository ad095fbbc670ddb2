/*
 * Success carries a single RecoverPasswordStatus body; errors reach the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;

public interface RecoverPasswordCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<RecoverPasswordStatus> response);
}
