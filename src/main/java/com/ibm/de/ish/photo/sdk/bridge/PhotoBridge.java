/*
 * Provides the photo operations of the SDK as background tasks: counting, loading one photo,
 * loading photos by ids or by group, saving and deleting. Each public method wraps a private
 * helper in a PhotoSdkTask. Its background step calls ensureInitialised first, and its receiver
 * turns the task response into a Response for the caller's callback, calling onFailure when the
 * response carries an error. Loaded photos have their content file read and decrypted through the
 * BluePostBoxSDK security API before they are handed back. Deleting a photo also deletes its group
 * when it was the group's last photo, and deletes the submission when no items remain.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ibm.de.ish.photo.sdk.bridge.validation.BarcodeValidator;
import com.ibm.de.ish.photo.sdk.callbacks.CountCallback;
import com.ibm.de.ish.photo.sdk.callbacks.PhotoCallback;
import com.ibm.de.ish.photo.sdk.callbacks.PhotosCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionRepository;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.utils.FileUtils;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.NrUtils;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

import java.util.List;

public class PhotoBridge extends BridgeBase {
    private static final String TAG = PhotoBridge.class.getName();
    /**
     * Lazily created shared instance, set once by getInstance.
     */
    private static PhotoBridge instance;

    private PhotoBridge() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create their
     * own instance.
     */
    public static synchronized PhotoBridge getInstance() {
        if (instance == null) {
            instance = new PhotoBridge();
        }
        return instance;
    }


    /**
     * Reads the encrypted file at the photo's content path, decrypts it and sets the plain bytes
     * on the returned Photo; runs inside a background task via getPhoto.
     */
    private Photo loadPhoto(final int photoId) {
        final Photo photo = PhotoDao.getInstance().getPhoto(photoId);

        byte[] content = FileUtils.getContentFromFile(photo.getContentPath());
        byte[] decryptedContent = BluePostBoxSDK.getInstance().securityAPI.byteDecrypt(content);
        photo.setContentAsByte(decryptedContent);

        return photo;
    }


    /**
     * Saving is delegated to the repository, which returns the submission as it stands after the
     * photo was added.
     */
    private Submission storePhoto(final int submissionId, final int photoGroupId, final Bitmap photo) throws Exception {

        return SubmissionRepository.getInstance().saveSubmissionPhoto(submissionId, photoGroupId, photo);
    }


    /**
     * Fetches all rows for the ids in one DAO call and then decrypts each photo's file; entries
     * that are null or have no content path are returned unchanged, without content bytes.
     */
    private List<Photo> loadPhotos(List<Integer> ids) {

        final List<Photo> photos = PhotoDao.getInstance().getPhotosByIds(ids);

        for (Photo photo : photos) {
            if (photo != null && !StrUtils.isNullOrEmpty(photo.getContentPath())) {
                byte[] content = FileUtils.getContentFromFile(photo.getContentPath());

                byte[] decryptedContent = BluePostBoxSDK.getInstance().securityAPI.byteDecrypt(content);
                photo.setContentAsByte(decryptedContent);
            }
        }

        return photos;
    }

    /**
     * Same decryption loop as loadPhotos, but the photos are selected by their group id.
     */
    private List<Photo> loadPhotosByGroup(int photoGroupId) {

        final List<Photo> photos = PhotoDao.getInstance().getPhotosByGroupId(photoGroupId);

        for (Photo photo : photos) {
            if (photo != null && !StrUtils.isNullOrEmpty(photo.getContentPath())) {
                byte[] content = FileUtils.getContentFromFile(photo.getContentPath());

                byte[] decryptedContent = BluePostBoxSDK.getInstance().securityAPI.byteDecrypt(content);
                photo.setContentAsByte(decryptedContent);
            }
        }

        return photos;
    }

    /**
     * Walks photo to group to submission; if any link is missing it throws
     * nonexistentSubmissionError. Only a submission with status NotSent may change, otherwise
     * cannotDeleteDocumentException is thrown. It returns the updated submission while it still
     * has items, and null once the submission itself has been deleted.
     */
    private Submission removePhoto(final int photoId) throws PhotoSdkException {

        Photo photoToRemove = PhotoDao.getInstance().getPhoto(photoId);
        // Each lookup is skipped when the previous one found nothing, so a missing photo leaves
        // both group and submission null.
        final PhotoGroup photoGroupToUpdate = photoToRemove == null ? null : PhotoGroupDao.getInstance().getPhotoGroupById(photoToRemove.getPhotoGroupID());
        final Submission submissionToUpdate = photoGroupToUpdate == null ? null : SubmissionDao.getInstance().getSubmission(photoGroupToUpdate.getSubmissionID());


        if (submissionToUpdate != null && photoGroupToUpdate != null && photoToRemove != null) {
            if (submissionToUpdate.getStatus() == SentStatus.NotSent) {

                FileUtils.deleteFile(photoToRemove.getContentPath());
                FileUtils.deleteFile(photoToRemove.getThumbnailPath());
                PhotoDao.getInstance().deletePhoto(photoToRemove);

                // Re-read after the delete, so an empty list means the removed photo was the
                // group's last one.
                List<Photo> photoList = PhotoDao.getInstance().getPhotosByGroupId(photoGroupToUpdate.getId());

                // the group is removed together with its last photo
                if (photoList.isEmpty()) {

                    PhotoGroupDao.getInstance().deletePhotoGroup(photoGroupToUpdate);
                }


                // The submission is read again from the repository so that hasItems and the
                // returned object reflect the photo and group deletions above.
                if (SubmissionRepository.getInstance().getSubmission(submissionToUpdate.getId()).hasItems()) {
                    return SubmissionRepository.getInstance().getSubmission(submissionToUpdate.getId());
                } else {

                    SubmissionDao.getInstance().deleteSubmission(submissionToUpdate);
                }

            } else {
                throw PhotoSdkException.cannotDeleteDocumentException();
            }
        } else {
            throw PhotoSdkException.nonexistentSubmissionError();
        }

        // Reached only after the submission has been deleted, so the callback receives a null
        // body.
        return null;
    }

    /**
     * The id is passed unchanged to SubmissionRepository.countPhotos; the callback receives the
     * count as an int body.
     */
    public PhotoSdkTask countPhotos(final int id, final CountCallback countCallback) throws PhotoSdkException {
        PhotoSdkTask photoTask = new PhotoSdkTask(null, new IBackgroundExecutor<Integer>() {
            @Override
            public Integer executeInBackground() throws Exception {
                ensureInitialised();

                return SubmissionRepository.getInstance().countPhotos(id);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (countCallback != null) {
                    // The success branch is chosen whenever the response has no error, and the
                    // Integer body is unboxed to int.
                    if (result == null || result.getError() == null) {
                        Response<Integer> count = new Response<>();
                        count.setBody(((Integer) result.getBody()).intValue());
                        countCallback.onSuccess(count);
                    } else {
                        countCallback.onFailure(result.getError());
                    }

                }
            }
        });

        // THREAD_POOL_EXECUTOR runs the task in parallel with other tasks instead of queueing it
        // behind them on AsyncTask's default serial executor.
        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return photoTask;
    }

    public PhotoSdkTask getPhoto(final int photoId, final PhotoCallback callback) {
        PhotoSdkTask photoTask = new PhotoSdkTask(null, new IBackgroundExecutor<Photo>() {
            @Override
            public Photo executeInBackground() throws Exception {
                ensureInitialised();

                return loadPhoto(photoId);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback != null) {
                    if (result == null || result.getError() == null) {
                        Response<Photo> response = new Response<>();
                        response.setBody((Photo) result.getBody());
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(result.getError());
                    }

                }
            }
        });

        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return photoTask;
    }

    /**
     * The success body is the updated submission, or null when deleting the photo also deleted the
     * submission.
     */
    public PhotoSdkTask deletePhoto(final int photoId, final SubmissionCallback callback) throws PhotoSdkException {
        PhotoSdkTask photoTask = new PhotoSdkTask(null, new IBackgroundExecutor<Submission>() {

            @Override
            public Submission executeInBackground() throws Exception {
                ensureInitialised();

                return removePhoto(photoId);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback != null) {
                    if (result == null || result.getError() == null) {
                        Response<Submission> response = new Response<>();
                        response.setBody((Submission) result.getBody());
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(result.getError());
                    }

                }
            }
        });
        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return photoTask;
    }

    /**
     * Guarded by a fixed unique action key: if a task with that key is reported in progress,
     * nothing runs, the callback is not called and null is returned. Otherwise the key is passed
     * to the task in its params Bundle.
     */
    public PhotoSdkTask savePhoto(final int submissionId, final String photoGroupIdString,
                                  final Bitmap bitmap, final SubmissionCallback callback) {
        PhotoSdkTask photoTask = null;
        String uniqueActionKey = "unique_action_save_photo";

        if (PhotoSdkTasksManager.isTaskInProgress(uniqueActionKey)) {
            LoggingUtil.debug(TAG, ".savePhoto already in progress");
        } else {

            Bundle params = new Bundle();
            params.putString("unique_action_key", uniqueActionKey);

            photoTask = new PhotoSdkTask(params, new IBackgroundExecutor<Submission>() {
                @Override
                public Submission executeInBackground() throws Exception {
                    ensureInitialised();

                    // the group id may carry a "##_" prefix
                    int photoGroupIdInt = NrUtils.getIntFromString(photoGroupIdString.replace("##_", ""));

                    // The submission and group are checked before anything is stored; an exception
                    // thrown here stops the save.
                    BarcodeValidator.checkSubmissionAndPhotoGroup(submissionId, photoGroupIdInt);

                    return storePhoto(submissionId, photoGroupIdInt, bitmap);
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(PhotoSdkTaskResponse result) {
                    if (callback != null) {
                        if (result == null || result.getError() == null) {
                            Response<Submission> response = new Response<>();
                            response.setBody((Submission) result.getBody());
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(result.getError());
                        }

                    }
                }
            });
            photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        return photoTask;
    }

    /**
     * A null or empty group id string yields a null body, not an empty list.
     */
    public PhotoSdkTask getPhotosByGroup(final String photoGroupIdString, final PhotosCallback callback) {
        PhotoSdkTask photoTask = new PhotoSdkTask(null, new IBackgroundExecutor<List<Photo>>() {
            @Override
            public List<Photo> executeInBackground() throws Exception {
                ensureInitialised();

                int photoGroupId = -1;
                List<Photo> photoList = null;

                if (!StrUtils.isNullOrEmpty(photoGroupIdString)) {
                    photoGroupId = NrUtils.getIntFromString(photoGroupIdString.replace("##_", ""));
                    photoList = loadPhotosByGroup(photoGroupId);
                }


                return photoList;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback != null) {
                    if (result == null || result.getError() == null) {
                        Response<List<Photo>> response = new Response<>();
                        response.setBody((List<Photo>) result.getBody());
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(result.getError());
                    }

                }
            }
        });

        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return photoTask;
    }

    /**
     * The ids are passed through to loadPhotos, so the list reflects whatever rows the DAO returns
     * for them.
     */
    public PhotoSdkTask getPhotosByIds(final List<Integer> photoIds, final PhotosCallback callback) {
        PhotoSdkTask photoTask = new PhotoSdkTask(null, new IBackgroundExecutor<List<Photo>>() {
            @Override
            public List<Photo> executeInBackground() throws Exception {
                ensureInitialised();

                return loadPhotos(photoIds);
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                if (callback != null) {
                    if (result == null || result.getError() == null) {
                        Response<List<Photo>> response = new Response<>();
                        response.setBody((List<Photo>) result.getBody());
                        callback.onSuccess(response);
                    } else {
                        callback.onFailure(result.getError());
                    }

                }
            }
        });

        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return photoTask;
    }
}
