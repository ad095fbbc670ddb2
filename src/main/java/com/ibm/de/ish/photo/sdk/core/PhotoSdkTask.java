/*
 * Runs one IBackgroundExecutor off the UI thread and hands its outcome to an IDataReceiver. The
 * constructor registers the task in PhotoSdkTasksManager under a unique action key, doInBackground
 * wraps the executor's result or failure in a PhotoSdkTaskResponse, and onPostExecute removes the
 * key before delivering that response on the UI thread.
 */
package com.ibm.de.ish.photo.sdk.core;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;

/**
 * AsynTask wrapper class
 */
public class PhotoSdkTask extends AsyncTask<Void, Void, PhotoSdkTaskResponse> {

    public enum ACTION_TYPE {
        PUBLISH_REQUEST,
        PUBLISH_WITH_LOCK_REQUEST,
        INTERNAL_PROCESSING
    }

    private final String TAG = PhotoSdkTask.class.getName();

    private static final int MAX_QUEUE_SIZE = 128;
    private static final int TIMEOUT = 5 * 1000;

    /**
     * Shared by all instances; it supplies the number in generated keys and grows by one for each
     * task created without a key.
     */
    private static int taskIndex = 1;
    private long startTime;

    private IDataReceiver dataReceiver;
    protected IBackgroundExecutor executor;
    private String uniqueAction;

    // number of available processors plus 1
    private int CORE_POOL_SIZE = DeviceUtils.AVAILABLE_PROCESSORS + 1;

    /**
     * Bundle extras must be read before initTask, because initTask only generates a key when none
     * was supplied.
     */
    public PhotoSdkTask(Bundle bundle, IBackgroundExecutor executor, IDataReceiver dataReceiver) {
        this.executor = executor;
        this.dataReceiver = dataReceiver;

        getBundleExtras(bundle);
        initTask();

        LoggingUtil.debug(TAG, ".PhotoSdkTask() nr of running photoSdk tasks:" + PhotoSdkTasksManager.getRunningTasks());
    }

    /**
     * Get bundle string if it isn't null
     */
    private void getBundleExtras(Bundle bundle) {
        if (bundle != null) {
            uniqueAction = bundle.getString("unique_action_key", null);
        }
    }

    /**
     * Add new task to queue with an incremented index
     */
    private void initTask() {
        if (StrUtils.isNullOrEmpty(uniqueAction)) {
            uniqueAction = StrUtils.getString("PhotoSdkTask_", taskIndex);
            taskIndex++;
        }
        // Registration happens at construction, so isTaskInProgress reports the task while it is
        // still PENDING; if the key is already present, the earlier task keeps the entry.
        PhotoSdkTasksManager.addTaskToQueue(uniqueAction, this);
    }

    /**
     * The computation to perform in a background thread.
     */
    @Override
    protected PhotoSdkTaskResponse doInBackground(Void... voids) {
        LoggingUtil.debug(TAG, ".doInBackground() for action:" + uniqueAction);
        Thread.currentThread().setName(PhotoSdkTask.class.getName());

        // get current time
        startTime = System.currentTimeMillis();

        PhotoSdkTaskResponse taskResponse = new PhotoSdkTaskResponse();

        try {
            // With no executor the response comes back with both body and error null.
            if (executor != null) {
                taskResponse.setBody(executor.executeInBackground());
            }
        } catch (Exception exception) {
            LoggingUtil.error(TAG, ".doInBackground() Exception occured: " + exception.toString());
            exception.printStackTrace();
            // Every exception is converted here, so the receiver sees it through getError with a
            // null body rather than as a thrown error.
            taskResponse.setError(PhotoSdkException.getPhotoError(exception));
        }

        return taskResponse;
    }

    /**
     * Broadcast result to UI thread
     */
    @Override
    protected void onPostExecute(PhotoSdkTaskResponse taskResponse) {
        super.onPostExecute(taskResponse);
        // The key is removed before the callback, so a receiver that starts a new task with the
        // same key can register it.
        PhotoSdkTasksManager.removeTask(uniqueAction);

        if (dataReceiver != null) {
            dataReceiver.onReceiveResult(taskResponse);
        }

        LoggingUtil.debug(TAG, ".onPostExecute() nr of running photoSdk tasks:" + PhotoSdkTasksManager.getRunningTasks());
    }
}
