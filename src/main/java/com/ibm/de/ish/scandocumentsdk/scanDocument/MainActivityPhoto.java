/*
 * Hosts the photo flow. It starts with a CameraFragment and moves to a CaptureFragment that
 * carries the rotation, then to a ReviewFragment. Each screen replaces the previous one in
 * R.id.container through a NavigatorDelegate that calls back into this activity. A recapture
 * stores the collected image paths and resultIndex as the result when there are any, then shows a
 * new camera screen. Any pause ends the activity, keeping a stored result. A
 * "appStartsFromBackground" preference set on each resume also ends it if it is resumed again.
 * Creation clears the pictures held in PictureHolder.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.util.ViewHelper;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.ExtraKeys;
import com.ibm.de.ish.scandocumentsdk.scanDocument.ui.CameraFragment;
import com.ibm.de.ish.scandocumentsdk.scanDocument.ui.CaptureFragment;
import com.ibm.de.ish.scandocumentsdk.scanDocument.ui.ReviewFragment;

import java.util.ArrayList;

public class MainActivityPhoto extends Activity implements NavigationHost,
        CameraFragment.RotationListener,
        CaptureFragment.CaptureCallbacks,
        ReviewFragment.ReviewListener {

    SharedPreferences preferences;
    public Boolean paused = false;
    /**
     * Sent under ExtraKeys.billRowIdKey together with the photo paths. Reset to 0 in onCreate.
     */
    public int resultIndex;
    ActionCallback callback;
    FragmentNavigator navigator;
    /**
     * A result is stored only when this list has at least one path.
     */
    public ArrayList<String> imagePaths = new ArrayList<String>();
    public boolean resultEnabled = true;
    BooleanListener listener;
    /**
     * Set by finishWithResult once a result Intent has been stored. onPause reads it to decide
     * between keeping that result and ending with an empty one.
     */
    private boolean resultStored = false;

    public interface ActionCallback {
        void onAction();
    }

    public interface BooleanListener {
        void onToggle(boolean result);
    }

    /**
     * Does not finish the activity. It stores RESULT_OK with the paths and resultIndex only when
     * imagePaths is non-empty, marks the result as stored, and shows a new camera screen.
     */
    private void finishWithResult() {
        if (!imagePaths.isEmpty()) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ExtraKeys.photosPathKey, imagePaths);
            intent.putExtra(ExtraKeys.billRowIdKey, resultIndex);
            setResult(RESULT_OK, intent);
            resultStored = true;
        }
        resultEnabled = false;
        navigator.showFragment(new CameraFragment(), null);
    }

    public ActionCallback getCallback() {
        return callback;
    }

    @Override
    public void onRotation(int rotation) {
        // CaptureFragment reads the rotation from its arguments under the key "rotation".
        Bundle extr = new Bundle();
        extr.putInt("rotation", rotation);
        navigator.showFragment(new CaptureFragment(), extr);
    }

    @Override
    public void finishWithCode(int code, Intent result) {
        setResult(code, result);
        finish();
    }

    @Override
    public void showFragment(Fragment detail, Bundle params) {
        // With null params, the fragment's existing arguments are left as they are.
        if (params != null) {
            detail.setArguments(params);
        }
        // replace removes the current fragment, so the container only ever shows one screen.
        getFragmentManager().beginTransaction().replace(R.id.container, detail).commit();
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void setListener(BooleanListener listener) {
        this.listener = listener;
    }

    public BooleanListener getListener() {
        return listener;
    }

    public Boolean isPaused() {
        // paused is a boxed Boolean, so a null value is reported as not paused.
        if (this.paused == null) {
            return false;
        } else {
            return this.paused;
        }
    }

    @Override
    public void onFinishScan() {
        // Passes null data, so the activity ends with RESULT_OK and no paths. This overwrites any
        // result set earlier.
        navigator.finishWithCode(RESULT_OK, null);
    }

    @Override
    public void onRecaptureFromCapture() {
        finishWithResult();
    }

    @Override
    public void onRecapture() {
        finishWithResult();
    }

    @Override
    public void onCaptureDone() {
        navigator.showFragment(new ReviewFragment(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window content is hidden from screenshots only when this string resource equals
        // "inactiveScreenshots".
        if (getString(R.string.flag_secure_prevent_screenshots).contentEquals("inactiveScreenshots")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_main);
        navigator = new NavigatorDelegate(this);
        resultIndex = 0;

        // After recreation the fragment manager restores the previous fragment, so a camera screen
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new CameraFragment()).commit();
        }

        preferences = getSharedPreferences("DataStore", MODE_PRIVATE);
        // Cleared here so the first onResume after creation does not finish. That onResume then
        // sets it to true, and a later onResume of the same instance finishes the activity.
        preferences.edit().putBoolean("appStartsFromBackground", false).commit();
        ViewHelper.getInstance().disableScreenshots(this);
        PictureHolder.clearPictures();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the activity. A result stored earlier by finishWithResult is kept;
        // otherwise the activity ends with RESULT_OK and no data.
        if (resultStored) {
            finish();
        } else {
            onFinishScan();
        }
        // Set after the finish call, so isPaused reports true while the activity winds down.
        paused = true;
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        if (preferences.getBoolean("appStartsFromBackground", false)) {
            finish();
        }
        preferences.edit().putBoolean("appStartsFromBackground", true).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
