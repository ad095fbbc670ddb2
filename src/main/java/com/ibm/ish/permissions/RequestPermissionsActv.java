/*
 * Permission request screen that is started through the intent from createIntent. onCreate first
 * narrows the requested permissions to those not yet granted, then either answers at once, shows
 * the rationale dialog, or asks the system straight away. The system's answer arrives in
 * onRequestPermissionsResult, which turns the grant results into one broadcast and closes the
 * activity.
 */
package com.ibm.ish.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ibm.ish.permissions.results.PermissionUtils;

import java.util.ArrayList;

/**
 * Asks for the permissions of a PermissionRequest, first showing the rationale when asked to, and
 * answers with a local broadcast whose action is the package name: "show" true when the rationale
 * is shown, then "grant", or "denied" with the first permission refused.
 */
public class RequestPermissionsActv extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SHOW_RATIONALE = "showRationale";
    private static final String EXTRA_RATIONALE = "rationale";

    public static Intent createIntent(Context context, String[] permissions, String title,
                                      boolean showRationale, String rationale) {
        Intent intent = new Intent(context, RequestPermissionsActv.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SHOW_RATIONALE, showRationale);
        intent.putExtra(EXTRA_RATIONALE, rationale);
        // The request may start it from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation an earlier request is already under way and its result still reaches
        // onRequestPermissionsResult, so asking again here would repeat the prompt and the
        // broadcasts.
        if (savedInstanceState != null) {
            return;
        }
        final String[] missing = missingPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
        // Every permission is already granted, so the code answers with grant and sends no system
        // prompt.
        if (missing.length == 0) {
            answer(false, true, null);
            finish();
            return;
        }
        // The result is true if the system advises a rationale for any missing permission. For
        // example, with two missing permissions where only the second one returns true, the result
        // is true.
        boolean rationaleNeeded = false;
        for (String permission : missing) {
            rationaleNeeded |= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        // The caller's flag and the system must both agree. With the flag set but on a first
        // request, the system gives false and the permissions are requested directly.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_RATIONALE, false) && rationaleNeeded) {
            // This broadcast only reports that the dialog is shown. The grant or denied answer
            // follows as a second broadcast after the result arrives.
            answer(true, false, null);
            new AlertDialog.Builder(this)
                    .setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                    .setMessage(getIntent().getStringExtra(EXTRA_RATIONALE))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RequestPermissionsActv.this, missing, 0);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, missing, 0);
        }
    }

    private String[] missingPermissions(String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array also yields -1, so the length check keeps an interrupted
        // request from counting as granted. That case falls through to the else branch with denied
        // null.
        int refused = PermissionUtils.indexOfFirstNotGranted(grantResults);
        if (refused == -1 && grantResults.length > 0) {
            answer(false, true, null);
        } else {
            // Example: permissions {CAMERA, STORAGE} with grants {GRANTED, DENIED} give refused 1,
            // so denied is STORAGE and a toast is shown.
            String denied = refused == -1 ? null : permissions[refused];
            if (denied != null) {
                Toast.makeText(this, PermissionUtils.getPermissionMessage(this, denied), Toast.LENGTH_LONG).show();
            }
            answer(false, false, denied);
        }
        finish();
    }

    private void answer(boolean show, boolean granted, String denied) {
        // The action is the app's package name, so receivers must register for exactly that action
        // on the LocalBroadcastManager to get the answer.
        Intent result = new Intent(getPackageName());
        result.putExtra("show", show);
        result.putExtra("grant", granted);
        result.putExtra("denied", denied);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
