package com.ibm.de.ish.photo.sdk.core;

import android.os.AsyncTask;

import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Queue manager for tasks. Used to create a queue and to cancel tasks.
 */
public class PhotoSdkTasksManager {
    private static String TAG = PhotoSdkTasksManager.class.getName();
    /**
     * Tasks are keyed by unique action, and each key holds at most one task.
     */
    private static Map<String, AsyncTask> queueTasks = new HashMap<>();

    /**
     * Add new task to queue manger
     */
    public static void addTaskToQueue(String uniqueAction, AsyncTask task) {
        // The first registration wins. A later task with the same key is not stored and cannot be
        // cancelled through it.
        if (!queueTasks.containsKey(uniqueAction)) {
            queueTasks.put(uniqueAction, task);
        }
    }

    /**
     * Cancel specific task
     */
    public static void cancelTask(String uniqueAction) {
        AsyncTask task = queueTasks.get(uniqueAction);
        if (task != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the removal here
            // is what clears its entry.
            task.cancel(true);
            removeTask(uniqueAction);

            LoggingUtil.debug(TAG, " .cancelTask() for :" + uniqueAction);
        }
    }

    /**
     * Cancel upload task
     */
    public static void cancelUploaderTask() {
        cancelTask("TASK_PHOTOS_UPLOADER");
    }

    /**
     * @return number of tasks in queue
     */
    public static int getRunningTasks() {
        // Counts every entry, including tasks that have not started yet.
        return queueTasks != null ? queueTasks.size() : 0;
    }

    /**
     * @return true if the specific task is in task queue and running or pending
     */
    public static boolean isTaskInProgress(String uniqueAction) {
        AsyncTask task = queueTasks.get(uniqueAction);
        // A task that is FINISHED but still in the map counts as not in progress.
        return task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING);
    }

    /**
     * @return true if the upload task is in task queue and running or pending
     */
    public static boolean isUploaderTaskInProgress() {
        return isTaskInProgress("TASK_PHOTOS_UPLOADER");
    }

    /**
     * Remove task from task queue
     */
    public static void removeTask(String uniqueAction) {
        if (queueTasks.containsKey(uniqueAction)) {
            queueTasks.remove(uniqueAction);
        }
    }
}
