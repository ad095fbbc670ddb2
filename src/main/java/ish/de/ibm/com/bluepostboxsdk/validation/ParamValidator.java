/*
 * Provides static argument checks that return false and report the failure to an optional callback
 * instead of throwing. The varargs checks stop at the first bad argument, so onFailure is called
 * at most once per call, and an empty argument list passes. Only checkPositive reports
 * itemNotFoundError; the others report nullOrEmptyParameterError.
 */
package ish.de.ibm.com.bluepostboxsdk.validation;

import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * used to validate call params; failures are reported to the given callback
 *
 */

public class ParamValidator {

    /**
     * Zero and negative values fail. For example, -1 reports itemNotFoundError("-1") and returns
     * false.
     */
    public static boolean checkPositive(final int param, final BaseBluePostBoxCallback callback) {
        boolean isPositive = true;
        if (param <= 0) {
            isPositive = false;
            if (callback != null) {
                callback.onFailure(BluePostBoxError.itemNotFoundError(String.valueOf(param)));
            }
        }
        return isPositive;
    }

    public static boolean checkNotNullObjects(final BaseBluePostBoxCallback callback, final Object... params) {
        boolean ok = false;
        for (Object o : params) {
            if (o == null) {
                if (callback != null) {
                    callback.onFailure(BluePostBoxError.nullOrEmptyParameterError());
                }
                return ok;
            }
        }

        return true;
    }

    /**
     * A null string and an empty string are treated alike as failures.
     */
    public static boolean checkNotEmptyStrings(final BaseBluePostBoxCallback callback, final String... params) {
        boolean ok = false;
        for (String o : params) {
            if (StrUtils.isNullOrEmpty(o)) {
                if (callback != null) {
                    callback.onFailure(BluePostBoxError.nullOrEmptyParameterError());
                }
                return ok;
            }
        }

        return true;
    }
}
