package com.ibm.ish.permissions.results;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ibm.ish.permissions.R;

public class PermissionUtils {
      /**
     * @param grantResults Permission results. Each can be {@link PackageManager#PERMISSION_DENIED} or {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @return Returns the index of the first result that is not granted, or -1 if there is none.
     */
    public static int indexOfFirstNotGranted(int[] grantResults) {
        // Check if there is at least one result
        if (grantResults.length < 1) {
            // An empty array gives -1, the same as all granted, so callers cannot tell "no
            // results" from "all granted". A null array throws here.
            return -1;
        } else {
            // Return the index of the first that isn't granted
            for (int i = 0; i < grantResults.length; i++) {
                // Any value other than PERMISSION_GRANTED counts. For example, with GRANTED 0 and
                // DENIED -1, [0, -1, 0] returns 1.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return i;
                }
            }
        }

        // All were granted
        return -1;
    }

    /**
     * @return Returns a permission denied message.
     */
    public static String getPermissionMessage(Context context, String permission) {
 
         // Switching on a String throws NullPointerException for a null permission. To cover
         // another permission, add a case that returns its string resource.
         String message;
 
        // Add new case to reflect the request being denied
        switch(permission) {
            
            case Manifest.permission.CAMERA:
                message = context.getString(R.string.permission_android_permission_CAMERA);
                break;
            // Storage
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                message = context.getString(R.string.permission_android_permission_READ_EXTERNAL_STORAGE);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                message = context.getString(R.string.permission_android_permission_WRITE_EXTERNAL_STORAGE);
                break;
            // Contacts
            case Manifest.permission.READ_CONTACTS:
                message = context.getString(R.string.permission_android_permission_READ_CONTACTS);
                break;
            case Manifest.permission.WRITE_CONTACTS:
                message = context.getString(R.string.permission_android_permission_WRITE_CONTACTS);
                break;
            // Calendar
            case Manifest.permission.READ_CALENDAR:
                message = context.getString(R.string.permission_android_permission_READ_CALENDAR);
                break;
            case Manifest.permission.WRITE_CALENDAR:
                message = context.getString(R.string.permission_android_permission_WRITE_CALENDAR);
                break;
            // Location
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                message = context.getString(R.string.permission_android_permission_ACCESS_COARSE_LOCATION);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                message = context.getString(R.string.permission_android_permission_ACCESS_FINE_LOCATION);
                break;
            // Default
            default:
                // Permissions without a case fall back to this generic message.
                message = context.getString(R.string.permission_default_message);
                break;
        }
 
        return message;
    }
}
