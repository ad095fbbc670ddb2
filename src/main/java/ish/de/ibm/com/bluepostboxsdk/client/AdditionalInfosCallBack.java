/*
 * Success delivers a list of AdditionalInfo in the body; errors reach the inherited onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;

public interface AdditionalInfosCallBack extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<AdditionalInfo>> response);
}
