/*
 * Names the kind of a sync; UNKNOWN is declared first, so its ordinal is 0.
 */
package ish.de.ibm.com.bluepostboxsdk.network.bo;

public enum SyncType {
    UNKNOWN,
    DATA_SYNC,
    DEREGISTER_SYNC,
    FOLLOW_ON_SYNC
}
