/*
 * Stores a scanned barcode code off the calling thread, either in a new invoice-type submission or
 * in an existing one, and passes the refreshed submission to a callback. saveBarcode validates the
 * input inside the background task. saveSubmission then writes through the barcode and submission
 * DAOs and reloads the full submission from the repository. The same key string put in the Bundle
 * is checked with PhotoSdkTasksManager, so a request made while a save is running gets no task and
 * no callback.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ibm.de.ish.photo.sdk.bridge.validation.BarcodeValidator;
import com.ibm.de.ish.photo.sdk.database.BarcodeDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionRepository;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

/**
 * Saves scanned barcodes to a submission in the background and forwards
 * the result to the given callback.
 */
public class BarcodeSaver extends BridgeBase {

    private static final String LOG_TAG = BarcodeSaver.class.getName();

    private static BarcodeSaver instance = null;

    private BarcodeSaver() {
    }

    public static synchronized BarcodeSaver getInstance() {
        if (instance == null) {
            instance = new BarcodeSaver();
        }

        return instance;
    }

    /**
     * Synchronized on the singleton so two saves cannot interleave their read-then-write of the
     * latest barcode. isValidId is true only for -1. Example: id -1 and code "A" inserts a new
     * Invoice submission, attaches the barcode to the id that insertSubmission returned, and
     * reloads and returns that submission.
     */
    private synchronized Submission saveSubmission(int submissionId, final String code) {
        if (isValidId(submissionId)) {
            // create new submission with barcode object
            Submission newSubmission = new Submission();
            newSubmission.setType(SubmissionType.Invoice);
            // The parameter is reassigned so the final repository lookup loads the newly created
            // submission rather than id -1.
            submissionId = SubmissionDao.getInstance().insertSubmission(newSubmission);
            BarcodeDao.getInstance().insertNewBarcode(submissionId, code);
        } else {
            //continue with last barcode object if not completed
            final Barcode barcode = BarcodeDao.getInstance().getLatestBarcode(submissionId);
            // An incomplete latest barcode is overwritten in place. Scanning again into submission
            // 5 while its last barcode is not complete changes that row's code and adds no new
            // row.
            if (barcode != null && !barcode.isComplete()) {
                barcode.setBarCode(code);
                BarcodeDao.getInstance().update(barcode);
            } else {
                BarcodeDao.getInstance().insertNewBarcode(submissionId, code);
            }
        }
        return SubmissionRepository.getInstance().getSubmission(submissionId);
    }

    /**
     * Saves the barcode to the given submission, or to a new submission if the id is -1.
     * Returns null if a save is already in progress.
     */
    public PhotoSdkTask saveBarcode(final int submissionId, final String barCode, final SubmissionCallback callback) {
        PhotoSdkTask task = null;
        if (PhotoSdkTasksManager.isTaskInProgress("unique_action_save_barcode")) {
            LoggingUtil.debug(LOG_TAG, ".saveBarcode already in progress");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("unique_action_key", "unique_action_save_barcode");

            task = new PhotoSdkTask(bundle, new IBackgroundExecutor() {
                @Override
                public Submission executeInBackground() throws Exception {
                    ensureInitialised();
                    // Runs before any write, so input that the validator rejects by throwing
                    // leaves the database untouched.
                    BarcodeValidator.validateBarcode(submissionId, barCode);
                    return saveSubmission(submissionId, barCode);
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse response) {
                    if(callback != null) {
                        if (response != null && response.getError() != null) {
                            callback.onFailure(response.getError());
                        } else {
                            Response<Submission> finalResponse = new Response<>();
                            finalResponse.setBody((Submission) response.getBody());
                            callback.onSuccess(finalResponse);
                        }
                    }
                }
            });

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return task;
    }
}
