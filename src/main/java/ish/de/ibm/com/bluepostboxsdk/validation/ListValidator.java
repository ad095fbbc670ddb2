/*
 * Checks that a list of MessageToArchive holds at least one element. On failure it reports
 * nullOrEmptyParameterError to the callback and returns false. The static checks of ParamValidator
 * are inherited.
 */
package ish.de.ibm.com.bluepostboxsdk.validation;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;

import java.util.List;

/**
 * used to validate list params; failures are reported to the given callback
 *
 */

public class ListValidator extends ParamValidator {

    /**
     * A null or empty list fails and a list of any size from one up passes. With a null callback
     * the failure is only returned, not reported.
     */
    public static boolean checkListNotEmpty(final BaseBluePostBoxCallback callback, List<MessageToArchive> param) {
        boolean isListFull = false;
        if (param == null || param.size() == 0) {
            isListFull = false;
            if (callback != null) {
                callback.onFailure(BluePostBoxError.nullOrEmptyParameterError());
            }
        } else {
            isListFull = true;
        }
        return isListFull;
    }

}
