/*
 * Outcome of a data insert; UNKNOWN is declared first, so its ordinal is 0.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

public enum InsertDataStatus {
    UNKNOWN,
    SUCCESS,
    COMPLETE_WITH_ERRORS,
    FAIL,
    INCOMPLETE
}
