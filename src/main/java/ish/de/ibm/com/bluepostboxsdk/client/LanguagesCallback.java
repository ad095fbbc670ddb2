/*
 * Success carries a list of Language in the body; failures reach onFailure.
 */
package ish.de.ibm.com.bluepostboxsdk.client;

import java.util.List;
import ish.de.ibm.com.bluepostboxsdk.model.Language;

public interface LanguagesCallback extends BaseBluePostBoxCallback {
    void onSuccess(Response<List<Language>> response);
}
