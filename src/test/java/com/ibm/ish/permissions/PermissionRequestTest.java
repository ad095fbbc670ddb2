/*
 * Drives a CAMERA permission request through to a denial. request() starts a separate activity;
 * the test builds RequestPermissionsActv from that intent and hands it a denied result as the
 * system would. The callback must first hear that no rationale was shown, then that CAMERA was
 * denied, and a toast must carry the permission's message. A second test checks that
 * PermissionUtils gives both location permissions their own string resources.
 */
package com.ibm.ish.permissions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ibm.ish.permissions.callback.PermissionCallback;
import com.ibm.ish.permissions.request.PermissionRequest;
import com.ibm.ish.permissions.results.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionRequestTest {

    @Test
    public void deniedPermissionReachesTheCallbackWithItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        new PermissionRequest.Builder(activity)
                .setPermissions(new String[]{Manifest.permission.CAMERA})
                .setRationale(true, "rationale")
                .setCallback(new PermissionCallback() {
                    @Override public void onShown(boolean showed) { events.add("shown " + showed); }
                    @Override public void onGranted() { events.add("granted"); }
                    @Override public void onDenied(String permission) { events.add("denied " + permission); }
                }).build().request();

        // The request appears as an intent for a started activity, and that intent is then used to
        // launch the asking activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        RequestPermissionsActv asker = Robolectric.buildActivity(RequestPermissionsActv.class, started).setup().get();
        // Stands in for the system's answer to the dialog: CAMERA is denied, and no real prompt is
        // shown.
        asker.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the callbacks and the toast that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // The order matters: onShown(false) must come before onDenied, and onGranted must never be
        // called.
        assertEquals(List.of("shown false", "denied " + Manifest.permission.CAMERA), events);
        assertEquals(activity.getString(R.string.permission_android_permission_CAMERA), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationPermissionsHaveTheirOwnMessages() {
        // The activity is not set up because it serves only as a context for string resources.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(activity.getString(R.string.permission_android_permission_ACCESS_FINE_LOCATION),
                PermissionUtils.getPermissionMessage(activity, Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(activity.getString(R.string.permission_android_permission_ACCESS_COARSE_LOCATION),
                PermissionUtils.getPermissionMessage(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
    }
}
