/*
 * Deletes one supporting document of an unsent submission, addressed by a reference string, in a
 * background task, and returns the submission as it stands afterwards. deleteDocument picks one of
 * three private deleters by the reference's type, strips that type's marker and parses the rest as
 * a row id. Each deleter refuses to act when the item or its submission is missing, or when the
 * status is anything but NotSent. Barcode and photo-group deletion also remove a submission left
 * without items and then return null; key-value deletion keeps the submission and resets its type
 * to Invoice.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import android.os.AsyncTask;

import com.ibm.de.ish.photo.sdk.database.BarcodeDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueGroupDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionRepository;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.FileUtils;
import com.ibm.de.ish.photo.sdk.utils.NrUtils;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;
import com.ibm.de.ish.photo.sdk.utils.SupportingDocumentReferenceType;

import java.util.List;

public class DocumentDeleter extends BridgeBase {
    private static final String TAG = DocumentDeleter.class.getName();

    private static DocumentDeleter instance = null;

    private DocumentDeleter() {
    }

    public static synchronized DocumentDeleter getInstance() {
        if (instance == null) {
            instance = new DocumentDeleter();
        }

        return instance;
    }

    /**
     * The group is looked up before its submission, so a missing group never triggers a submission
     * query; both missing cases throw the same nonexistent-submission error.
     */
    private Submission deletePhotoGroup(int id) throws PhotoSdkException {
        PhotoGroup photoGroup = PhotoGroupDao.getInstance().getPhotoGroupById(id);
        Submission submission = photoGroup == null ? null
                : SubmissionDao.getInstance().getSubmission(photoGroup.getSubmissionID());
        if (submission == null || photoGroup == null) {
            throw PhotoSdkException.nonexistentSubmissionError();
        }
        if (submission.getStatus() != SentStatus.NotSent) {
            throw PhotoSdkException.cannotDeleteDocumentException();
        }

        List<Photo> photos = PhotoDao.getInstance().getPhotosByGroupId(id);
        // Each photo's content file and thumbnail file are removed from storage before the group
        // row is deleted from the database.
        if(photos != null && !photos.isEmpty()) {
            // delete photofiles and thumbnailfiles from storage:
            for(Photo photo : photos) {
                FileUtils.deleteFile(photo.getContentPath());
                FileUtils.deleteFile(photo.getThumbnailPath());
            }
        }

        // delete photogroup from DB:
        PhotoGroupDao.getInstance().deletePhotoGroup(photoGroup);

        Submission photoGroupSubmission = null;
        // The submission is reloaded after the deletion so that hasItems reflects the removed
        // group; if it is now empty, it is deleted and the caller receives null instead of a
        // submission.
        if (SubmissionRepository.getInstance().getSubmission(submission.getId()).hasItems()) {
            photoGroupSubmission = SubmissionRepository.getInstance().getSubmission(submission.getId());
        } else {
            SubmissionDao.getInstance().deleteSubmission(submission);
        }
        return photoGroupSubmission;
    }

    /**
     * Follows the same steps as deletePhotoGroup for a single barcode row; a barcode has no files,
     * so only the database row is removed.
     */
    private Submission deleteBarcode(int id) throws PhotoSdkException {
        Barcode barcode = BarcodeDao.getInstance().getBarcodeById(id);
        Submission submission = barcode == null ? null
                : SubmissionDao.getInstance().getSubmission(barcode.getSubmissionID());
        if (submission == null || barcode == null) {
            throw PhotoSdkException.nonexistentSubmissionError();
        }
        if (submission.getStatus() != SentStatus.NotSent) {
            throw PhotoSdkException.cannotDeleteDocumentException();
        }

        // delete barcode from db:
        BarcodeDao.getInstance().deleteById(barcode.getId());

        //check if submission contains items and thus cannot be deleted.
        Submission barcodeSubmission = null;
        if (SubmissionRepository.getInstance().getSubmission(submission.getId()).hasItems()) {
            barcodeSubmission = SubmissionRepository.getInstance().getSubmission(submission.getId());
        } else {
            SubmissionDao.getInstance().deleteSubmission(submission);
        }
        return barcodeSubmission;
    }

    /**
     * Unlike the other two deleters, a missing group throws a nonexistent-supporting-document
     * error, and the submission is kept even when this group was its only content.
     */
    private Submission deleteKeyValueGroup(int id) throws PhotoSdkException {
        KeyValueGroup keyValueGroup = KeyValueGroupDao.getInstance().findById(id);
        if (keyValueGroup == null){
            throw PhotoSdkException.nonexistentSupportingDocument();
        }
        Submission submission = SubmissionDao.getInstance().getSubmission(keyValueGroup.getSubmissionID());
        if (submission == null) {
            throw PhotoSdkException.nonexistentSubmissionError();
        }
        if(submission.getStatus() != SentStatus.NotSent) {
            throw PhotoSdkException.cannotDeleteDocumentException();
        }

        // delete KeyValue from db:
        KeyValueGroupDao.getInstance().delete(keyValueGroup);

        // The type is set and saved before the fresh copy is read, so the returned submission
        // already shows Invoice.
        submission.setType(SubmissionType.Invoice);
        SubmissionDao.getInstance().updateSubmission(submission);
        return SubmissionRepository.getInstance().getSubmission(submission.getId());
    }

    /**
     * Deletes a Document from a given DocumentReference.
     */
    public PhotoSdkTask deleteDocument(final String documentReference, final SubmissionCallback callback) throws PhotoSdkException {
        // Passes no bundle and makes no in-progress check, unlike BarcodeSaver, so overlapping
        // deletions are not screened out by this method.
        final PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Submission executeInBackground() throws Exception {
                ensureInitialised();

                Submission boSubmission = null;
                // Example: for a reference classified as NotRestructuredBarcode such as "#_12",
                // replace removes every "#_" and leaves "12", which is handed to
                // NrUtils.getIntFromString as the barcode id. A reference matching none of the
                // three types deletes nothing, and the background step returns null.
                if (BoSupportingDocument.getReferenceType(documentReference).equals(SupportingDocumentReferenceType.NotRestructuredBarcode)) {
                    int barcodeReferenceId = NrUtils.getIntFromString(documentReference.replace("#_", ""));
                    boSubmission = deleteBarcode(barcodeReferenceId);
                } else if (BoSupportingDocument.getReferenceType(documentReference).equals(SupportingDocumentReferenceType.NotRestructuredPhotoGroup)) {
                    int photoGroupReferenceId = NrUtils.getIntFromString(documentReference.replace("##_", ""));
                    boSubmission = deletePhotoGroup(photoGroupReferenceId);
                } else if (BoSupportingDocument.getReferenceType(documentReference).equals(SupportingDocumentReferenceType.NonRestructuredKeyValue)) {
                    int keyValueReferenceId = NrUtils.getIntFromString(documentReference.replace("###_",""));
                    boSubmission = deleteKeyValueGroup(keyValueReferenceId);
                }

                return boSubmission;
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

        return task;
    }
}
