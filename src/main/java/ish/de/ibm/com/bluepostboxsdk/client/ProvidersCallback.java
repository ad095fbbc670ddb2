/*
 * Success delivers a list of Provider in the body; failures reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

public interface ProvidersCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<Provider>> response);
}
