/*
 * Success delivers a list of RegistrationStatus entries in the body; failures reach the inherited
 * onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public interface RegistrationStatusCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<RegistrationStatus>> response);
}
