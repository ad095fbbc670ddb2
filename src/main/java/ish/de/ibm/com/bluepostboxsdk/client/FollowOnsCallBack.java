/*
 * Success delivers a list of FollowOn groups in the body; errors reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;

public interface FollowOnsCallBack extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<FollowOn>> response);
}
