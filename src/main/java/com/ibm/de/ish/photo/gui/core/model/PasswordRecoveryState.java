/*
 * Holds the count of failed password recovery attempts and three long timestamps, and
 * AppPreferences stores it as JSON. firstFailureTime has a setter but no getter; Gson still
 * serializes it because it reads fields directly rather than through accessors.
 */
package com.ibm.de.ish.photo.gui.core.model;

public class PasswordRecoveryState {

    private int failureCount;
    private long firstFailureTime;
    private long lastFailureTime;
    private long lockoutEndTime;

    public PasswordRecoveryState() {
    }

    public int getFailureCount() {
        return failureCount;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    public void setFirstFailureTime(long firstLockOutTime) {
        this.firstFailureTime = firstLockOutTime;
    }

    public long getLastFailureTime() {
        return lastFailureTime;
    }

    public void setLastFailureTime(long lastFailureTime) {
        this.lastFailureTime = lastFailureTime;
    }

    public long getLockoutEndTime() {
        return lockoutEndTime;
    }

    public void setLockoutEndTime(long lockoutEndTime) {
        this.lockoutEndTime = lockoutEndTime;
    }

}
