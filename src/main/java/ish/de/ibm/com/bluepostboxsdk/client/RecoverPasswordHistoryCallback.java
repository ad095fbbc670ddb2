/*
 * Success delivers a list of RecoverPasswordStatus entries in the body; errors reach the inherited
 * onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;

public interface RecoverPasswordHistoryCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<RecoverPasswordStatus>> response);
}
