package com.ibm.ish.permissions.callback;

/**
 * A callback trigged with the approapriate request result.
 */
public interface PermissionCallback {
    /**
     * Receives the broadcast's "show" flag. onGranted or onDenied follow only when it is false.
     */
    void onShown(boolean showed);

    void onGranted();

    void onDenied(String permission);
}
