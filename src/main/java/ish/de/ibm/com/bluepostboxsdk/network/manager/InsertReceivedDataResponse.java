/*
 * Holds the result of inserting received data: a status, which is UNKNOWN until set, and a list of
 * confirmations, which starts empty.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.model.Confirmation;

import java.util.ArrayList;
import java.util.List;

public class InsertReceivedDataResponse {
    private InsertDataStatus status = InsertDataStatus.UNKNOWN;
    private List<Confirmation> confirmations = new ArrayList<>();

    public List<Confirmation> getConfirmations() {
        return confirmations;
    }

    public InsertDataStatus getStatus() {
        return status;
    }

    /**
     * Stores the given list itself rather than a copy. getConfirmations returns that same list
     * object, so a change made through either reference shows in both.
     */
    public void setConfirmations(List<Confirmation> confirmations) {
        this.confirmations = confirmations;
    }

    public void setStatus(InsertDataStatus status) {
        this.status = status;
    }
}
