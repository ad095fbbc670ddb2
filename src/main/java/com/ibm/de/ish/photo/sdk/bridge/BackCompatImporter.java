/*
 * Starts a one-off background migration of data from an older app version when shared preferences
 * flag it as needed, and reports the outcome to a single stored callback. A caller sets the
 * callback with setCallback, then calls startBackCompatImport. The result goes to whatever
 * callback is stored when the task finishes, not when it started. A task key in a Bundle lets a
 * second start be skipped while the first is still running, and when no import is needed, success
 * is reported at once.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ibm.de.ish.photo.sdk.backcompat.BackCompatRecovery;
import com.ibm.de.ish.photo.sdk.callbacks.BackCompatCompletionCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

/**
 * Runs the import of data from an older app version in the background and
 * forwards the result to the given callback.
 */
public class BackCompatImporter extends BridgeBase {

    private static final String LOG_TAG = BackCompatImporter.class.getName();

    /**
     * Created lazily by getInstance, so every caller shares this object and its one stored
     * callback.
     */
    private static BackCompatImporter instance = null;

    private BackCompatCompletionCallback callback;

    private BackCompatImporter() {
    }

    public static BackCompatImporter getInstance() {
        if (instance == null) {
            instance = new BackCompatImporter();
        }

        return instance;
    }

    public void setCallback(BackCompatCompletionCallback callback) {
        this.callback = callback;
    }

    public void startBackCompatImport() {
        // Either flag is enough to run the import; when both are false, the else branch reports
        // success without doing any work.
        if (SharedPreferencesManager.getInstance().getIsBackCompatImportRequired() ||
                SharedPreferencesManager.getInstance().getMustUpgradeFromV1ToV2()) {
            // A call made while the import is running only logs, so this call's caller gets no
            // result from it; the running task notifies the stored callback when it is done.
            if (PhotoSdkTasksManager.isTaskInProgress("unique_action_back_compat_import")) {
                LoggingUtil.debug(LOG_TAG, ".startBackCompatImport already in progress");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("unique_action_key", "unique_action_back_compat_import");

                PhotoSdkTask task = new PhotoSdkTask(bundle, new IBackgroundExecutor() {
                    @Override
                    public Object executeInBackground() throws Exception {
                        ensureInitialised();
                        BackCompatRecovery.openSettingsDatabase().startBackCompatRecovery();

                        return null;
                    }
                }, new IDataReceiver() {
                    @Override
                    public void onReceiveResult(PhotoSdkTaskResponse response) {
                        // The field is read when the result is delivered, so a callback set after
                        // the start receives the result, and with none set the outcome is dropped.
                        if(callback != null) {
                            if (response != null && response.getError() != null) {
                                callback.onFailure(response.getError());
                            } else {
                                Response<String> finalResponse = new Response<>();
                                finalResponse.setBody("OK");
                                callback.onSuccess(finalResponse);
                            }
                        }
                    }
                });

                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            LoggingUtil.debug(LOG_TAG, ".startBackCompatRecovery() import not required");
            // This success is delivered synchronously on the calling thread, before
            // startBackCompatImport returns.
            if(callback != null) {
                Response<String> response = new Response<>();
                response.setBody("OK");
                callback.onSuccess(response);
            }
        }
    }
}
