/*
 * Success hands over a single RegistrationStatus body; failures reach the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public interface RegistrationCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<RegistrationStatus> response);
}
