package com.ibm.ish.permissions.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ibm.ish.permissions.RequestPermissionsActv;
import com.ibm.ish.permissions.callback.PermissionCallback;

/**
 * A permission request.
 */
public class PermissionRequest {

    /**
     * The PermissionRequest's context.
     */
    private Context context;

    /**
     * The permissions to request.
     */
    private String[] permissions;

    /**
     * The permission request title.
     */
    private String title;

    /**
     * The permission request rationale.
     */
    private String rationale;

    /**
     * Determine if a rationale should be shown.
     */
    private boolean showRationale;

    /**
     * The results receiver.
     */
    private ResultReceiver receiver = new ResultReceiver();

    /**
     * The callback trigged with with request result.
     */
    private PermissionCallback callback;
    
    /**
     * Request the specified permissions.
     */
    public void request() {
        // With null or empty permissions nothing starts and no receiver is registered, so the
        // callback is never called.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        Intent showIntent = RequestPermissionsActv.createIntent(context, permissions, title, showRationale, rationale);
        context.startActivity(showIntent);
        // Only local broadcasts whose action equals the app's package name reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(context.getPackageName()));
    }

    /**
     * Used to receive the permission requester's results.
     */
    private class ResultReceiver extends BroadcastReceiver {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean showed = intent.getBooleanExtra("show", false);
            // callback must be set through the Builder before any broadcast arrives, or this
            // throws NullPointerException.
            callback.onShown(showed);

            // When "show" is true, the receiver stays registered and waits for a later broadcast
            // carrying the final result.
            if (!showed) {
                boolean granted = intent.getBooleanExtra("grant", false);

                if (granted) {
                    callback.onGranted();
                } else {
                    // getStringExtra returns null if the extra is missing, so onDenied may receive
                    // null.
                    String denied = intent.getStringExtra("denied");
                    callback.onDenied(denied);
                }

                // Unregistering only after a final grant or deny stops any further callbacks for
                // this request. Each request() registers again.
                LocalBroadcastManager.getInstance(PermissionRequest.this.context).unregisterReceiver(receiver);
            }
        }
    }

    /**
     * The builder used to construct a {@link PermissionRequest}.
     */
    public static class Builder {

        /**
         * To be built.
         */
        public PermissionRequest request;

        /**
         * Creates a new builder.
         * 
         * @param context
         *            The context used to start the {@link PermissionRequest}.
         */
        public Builder(Context context) {
            request = new PermissionRequest();
            // This context starts the activity and registers the receiver, and onReceive
            // unregisters through it as well, so all three use one context.
            request.context = context;
        }

        /**
         * Adds the {@link PermissionCallback} to the {@link PermissionRequest} to be built.
         *
         * @param callback A {@link PermissionCallback}.
         *
         * @return The builder.     
         */
        public Builder setCallback(PermissionCallback callback) {
            request.callback = callback;
            return this;
        }

        /**
         * Sets the rationale for the {@link PermissionRequest}.
         *
         * @param showRationale Whether the rationale should be shown.
         * @param rationale The rationale {@link String}.  
         *
         * @return The builder.       
         */
        public Builder setRationale(boolean showRationale, String rationale) {
            request.showRationale = showRationale;
            request.rationale = rationale;
            return this;
        }

        /**
         * Sets the permissions for the {@link PermissionRequest}.
         *
         * @param permissions A {@link String} array of Android permissions.
         *
         * @return The builder.        
         */
        public Builder setPermissions(String[] permissions) {
            request.permissions = permissions;
            return this;
        }

        /**
         * Returns the built permission request.
         *
         * @return The completed request.        
         */
        public PermissionRequest build() {
            // build returns the same instance the Builder writes into, so setter calls made after
            // build still change that request.
            return request;
        }
    }
}
