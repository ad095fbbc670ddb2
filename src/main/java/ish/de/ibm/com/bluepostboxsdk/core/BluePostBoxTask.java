package ish.de.ibm.com.bluepostboxsdk.core;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.status.ProcessingStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask used for running tasks initiated by the client, but also
 * for internal processing, in the background, in order not to block the UI thread.
 */
public class BluePostBoxTask extends AsyncTask<Void, Void, BluePostBoxTaskResponse> {
    // Default queue size
    private static final int MAX_QUEUE_SIZE = 128;
    /**
     * Maps action name to live task. A task is added on construction and removed when it is
     * cancelled or finishes.
     */
    private static ConcurrentHashMap<String, BluePostBoxTask> queueTasks = new ConcurrentHashMap<String, BluePostBoxTask>();
    /**
     * Advanced only for tasks created without an action, to build their generated names.
     */
    private static int taskIndex = 1;
    /**
     * With 4 processors this is 5, so the internal-processing limit below is 20 tasks.
     */
    private static int CORE_POOL_SIZE = DeviceUtils.AVAILABLE_PROCESSORS + 1;

    /**
     * Background executor with 3 threads
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * This will handle the processing of MQTT messages arrived,
     * limited to max 2 threads
     */
    public static final ExecutorService MESSAGE_ARRIVED_EXECUTOR = Executors.newFixedThreadPool(2);
    private final String TAG = BluePostBoxTask.class.getName();
    /**
     * We can have a default action param used for removing
     * from the queue, because the queue has mappings between
     * actions and AsyncTasks
     */
    private String action;
    private ACTION_TYPE actionType;
    protected IBackgroundExecutor executor;
    private IDataReceiver dataReceiver;

//ENUM ACTION TYPE
    public enum ACTION_TYPE {
        PUBLISH_REQUEST,
        PUBLISH_WITH_LOCK_REQUEST,
        INTERNAL_PROCESSING
    }

    public BluePostBoxTask(String action, ACTION_TYPE type, IBackgroundExecutor executor, IDataReceiver receiver) {
        this.action = action;
        this.actionType = type;
        this.executor = executor;
        this.dataReceiver = receiver;
        initTask();
        LoggingUtil.debug(TAG, ".BluePostBoxTask() nr of running bpb tasks:" + queueTasks.size());
    }

    /**
     * A new internal processing task is allowed while the number of
     * running tasks stays below CORE_POOL_SIZE * 4, or when the processing status is busy.
     */
    public static boolean allowNewTaskCreationForInternalProcessing() {
        boolean bResult = false;
        // With CORE_POOL_SIZE 5, a queue of 19 allows a new task and a queue of 20 refuses it. A
        // busy processing status lifts the limit entirely.
        if (queueTasks.size() < CORE_POOL_SIZE * 4 || ProcessingStatus.getInstance().isBusy()) {
            bResult = true;
        }
        return bResult;
    }

    private void cancelTask(String action) {
        if (queueTasks.containsKey(action)) {
            BluePostBoxTask task = queueTasks.get(action);
            task.cancelTask();
        }
    }

    public static boolean containsTask(String action) {
        return queueTasks != null && queueTasks.containsKey(action);
    }

    /**
     * A null or empty action gets a generated name built from Bpb_ and the counter. If the action
     * is already queued, the older task is cancelled, which also removes it, before this one takes
     * its key.
     */
    private void initTask() {
        if (StrUtils.isNullOrEmpty(this.action)) {
            this.action = StrUtils.getString("Bpb_", taskIndex);
            taskIndex++;
        }
        if (queueTasks.containsKey(this.action)) {
            cancelTask(this.action);
        }
        queueTasks.put(this.action, this);
    }

    private void removeFromQueue() {
        if (queueTasks.containsKey(this.action)) {
            queueTasks.remove(this.action);
        }
    }

    /**
     * Removes this task's entry first, then cancels through AsyncTask with interruption and
     * returns that result.
     */
    public boolean cancelTask() {
        LoggingUtil.debug(TAG, ".cancelTask() for action " + action);
        if (queueTasks.containsKey(this.action)) {
            queueTasks.remove(this.action);
        }
        return super.cancel(true);
    }

    /**
     * Runs the executor in the background and wraps its result,
     * or the error it threw, in a BluePostBoxTaskResponse
     */
    @Override
    protected BluePostBoxTaskResponse doInBackground(Void... params) {
        LoggingUtil.debug(TAG, ".doInBackground() for action:" + action);
        Thread.currentThread().setName(BluePostBoxTask.class.getName());
        BluePostBoxTaskResponse bluePostBoxTaskResponse = new BluePostBoxTaskResponse();
        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the queue
        // entry must be removed here.
        if (isCancelled()) {
            removeFromQueue();
            return bluePostBoxTaskResponse;
        }
        try {
            // With a null executor the response has neither body nor error.
            if (executor != null) {
                bluePostBoxTaskResponse.setBody(executor.executeInBackground());
            }
        } catch (Exception exc) {
            LoggingUtil.error(TAG, ".doInBackground() Exception occured: " + exc.toString());
            exc.printStackTrace();
            bluePostBoxTaskResponse.setError(ErrorManager.getBluePostBoxError(exc));
        }
        return bluePostBoxTaskResponse;
    }

    @Override
    protected void onPostExecute(BluePostBoxTaskResponse bluePostBoxTaskResponse) {
        super.onPostExecute(bluePostBoxTaskResponse);
        // Runs on the UI thread. The task leaves the queue before the receiver is called.
        removeFromQueue();
        LoggingUtil.debug(TAG, ".onPostExecute() nr of running bpb tasks:" + queueTasks.size());
        if (dataReceiver != null) {
            dataReceiver.onReceiveResult(bluePostBoxTaskResponse);
        }
    }
}
