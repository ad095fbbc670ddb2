/*
 * Runs the SDK's document operations (deleting, reading, annotating, sending and uploading
 * submissions) as PhotoSdkTask jobs on AsyncTask's thread pool, behind one shared singleton. Each
 * public method pairs a background executor, which calls ensureInitialised and, on network paths,
 * ensureOnline before using the DAOs, repository or sender, with a data receiver that turns the
 * task response into the caller's onSuccess or onFailure. The read and note methods put a
 * unique_action_key in the task's argument bundle and skip the call when a task with that key is
 * already in progress. Upload progress flows through the shared uploadCallback field: upload()
 * registers it, and notifyUploadStatus, onTaskResponse and onStateChanged push UploadResponse
 * objects to it. sendInvoice chains into syncSubmissions, which starts a PhotoUploadTask with this
 * manager as its listener.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import android.os.AsyncTask;
import android.os.Bundle;

import com.ibm.de.ish.photo.sdk.UploadStatus;
import com.ibm.de.ish.photo.sdk.callbacks.DeleteCallback;
import com.ibm.de.ish.photo.sdk.callbacks.HistoryCallback;
import com.ibm.de.ish.photo.sdk.callbacks.InfoCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SendInvoiceCallback;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionsCallback;
import com.ibm.de.ish.photo.sdk.callbacks.UploadCallback;
import com.ibm.de.ish.photo.sdk.connection.ServerPinger;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;
import com.ibm.de.ish.photo.sdk.database.AttachmentDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueGroupDao;
import com.ibm.de.ish.photo.sdk.database.MessageDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionRepository;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.BaseHistory;
import com.ibm.de.ish.photo.sdk.model.BriefsGroup;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;
import com.ibm.de.ish.photo.sdk.network.sync.PhotoUploadTask;
import com.ibm.de.ish.photo.sdk.network.sync.SubmissionSender;
import com.ibm.de.ish.photo.sdk.utils.Constants;
import com.ibm.de.ish.photo.sdk.utils.FileUtils;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Manages work with the document uploading part. Adds keyValues to invoices that don't have line items, deletes documents, sends invoices and
 * prepares documents for upload. */
public class UploadManager extends BridgeBase implements BridgeListener {

  /**
   * Lazily created single instance; getInstance is synchronized, so two threads asking at once
   * still get the same object.
   */
  private static UploadManager instance;
  private static final String TAG = UploadManager.class.getName();

  /**
   * The callback most recently passed to upload(), or null. It is shared by notifyUploadStatus,
   * onTaskResponse and onStateChanged, so every later status report goes to whichever callback
   * registered last.
   */
  private UploadCallback uploadCallback;

  /**
   * Creates the manager on first use; the private constructor makes this the only way to obtain
   * it.
   */
  public synchronized static UploadManager getInstance() {

    if (instance == null) {
      instance = new UploadManager();
    }
    return instance;
  }

  private UploadManager() {

  }

  /**
   * Stores the note as a single key-value pair in a new note group of the submission and returns the
   * reloaded submission.
   */
  private Submission insertNote(int submissionId, String note) {

    // The group is inserted first because its generated id is needed to link the key-value row
    // below; the group's type marks it as note information.
    KeyValueGroup keyValueGroup = new KeyValueGroup();
    keyValueGroup.setCreationTime(System.currentTimeMillis());
    keyValueGroup.setSubmissionID(submissionId);
    keyValueGroup.setType(Constants.NOTE_INFO_TYPE);

    int keyValueGroupId = KeyValueGroupDao.getInstance().insert(keyValueGroup);

    KeyValue keyValue = new KeyValue();
    keyValue.setKeyValueGroupID(keyValueGroupId);
    keyValue.setKey("note");
    keyValue.setValue(note);
    KeyValueDao.getInstance().insert(keyValue);

    // The submission is read back through the repository instead of being returned as built, so
    // the caller gets the stored state after both inserts.
    return SubmissionRepository.getInstance().getSubmission(submissionId);
  }

  /**
   * Deletes only a submission already marked as sent: an unknown id throws the
   * nonexistent-submission error and an unsent one throws the cannot-delete error. Photo files are
   * removed first, then the submission row, then attachment files and messages, both found by the
   * submission's correlation ID. The returned "OK" becomes the body that deleteSubmission hands to
   * its callback.
   */
  private String deleteSubmissionData(int submissionId) throws PhotoSdkException {

    Submission submission = SubmissionDao.getInstance().getSubmission(submissionId);

    if (submission == null) {
      throw PhotoSdkException.nonexistentSubmissionError();
    }

    if (!submission.isSent()) {
      throw PhotoSdkException.cannotDeleteDocumentException();
    }

    // delete all photos from sd-card if has any
    List<PhotoGroup> photoGroups = PhotoGroupDao.getInstance().getPhotoGroupsBySubmission(submissionId);

    // Null or empty lists from the DAOs are skipped, so a submission without photo groups or
    // photos goes straight to the row deletion.
    if (photoGroups != null && !photoGroups.isEmpty()) {
      for (PhotoGroup pg : photoGroups) {
        List<Photo> photos = PhotoDao.getInstance().getPhotosByGroupId(pg.getId());
        if (photos != null && !photos.isEmpty()) {
          for (Photo photo : photos) {
            // Both the full image file and its thumbnail are deleted for each photo.
            FileUtils.deleteFile(photo.getContentPath());
            FileUtils.deleteFile(photo.getThumbnailPath());
          }
        }
      }
    }

    // The correlation ID used for the attachment and message lookups below is read from the object
    // loaded before this deletion.
    SubmissionDao.getInstance().deleteSubmission(submission);
    // delete attachments
    List<BoAttachment> allAttachmentsForSubmission = AttachmentDao.getInstance().getAttachmentsByMessageAddress(submission.getCorrelationID());
    if (allAttachmentsForSubmission != null && allAttachmentsForSubmission.size() > 0) {

      for (BoAttachment boAttachment : allAttachmentsForSubmission) {
        FileUtils.deleteFile(boAttachment.getContentPath());
      }

    }
    // delete the message to which they were attached
    MessageDao.getInstance().deleteAllMessagesForSubmission(submission.getCorrelationID());

    return "OK";
  }

  /**
   * Wraps a bare status, with no submission, in an UploadResponse; does nothing when no upload
   * callback is registered.
   */
  private void notifyUploadStatus(UploadStatus status) {

    if (uploadCallback != null) {
      UploadResponse uploadResponse = new UploadResponse();
      uploadResponse.setUploadStatus(status);
      Response<UploadResponse> response = new Response<UploadResponse>();
      response.setBody(uploadResponse);
      uploadCallback.onSuccess(response);
    }
  }

  /**
   * Starts a PhotoUploadTask only when the list has entries and no uploader task is running. If
   * one is running, the call is skipped without a log entry; only an empty or null list is logged.
   */
  private void uploadSubmissionPhotos(List<Submission> unsentSubmissions) {

    if (null != unsentSubmissions && !unsentSubmissions.isEmpty()) {
      if (!PhotoSdkTasksManager.isUploaderTaskInProgress()) {

        // Passing this makes the manager the task's listener, so its results arrive through
        // onTaskResponse and onStateChanged.
        PhotoUploadTask uploaderTask = new PhotoUploadTask(unsentSubmissions, this);
        uploaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    } else {
      LoggingUtil.debug(TAG, ".uploadSubmissionPhotos() nothing to upload");
    }

  }

  /**
   * Deletes a sent submission and its files in the background. No unique action key is set, so
   * repeated calls each run their own task.
   */
  public PhotoSdkTask deleteSubmission(final int submissionId, final DeleteCallback callback) throws PhotoSdkException {

    PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {

      // Typed helper so the background entry point returns the same "OK" string that
      // deleteSubmissionData produced.
      public String execute() throws Exception {

        ensureInitialised();
        return deleteSubmissionData(submissionId);
      }

      @Override
      public Object executeInBackground() throws Exception {
        return execute();
      }

    }, new IDataReceiver() {

      @Override
      public void onReceiveResult(PhotoSdkTaskResponse response) {

        if (callback != null) {
          // A response without an error counts as success; its body is the "OK" from
          // deleteSubmissionData, and any thrown PhotoSdkException goes to onFailure.
          if (response == null || response.getError() == null) {
            Response<String> apiResponse = new Response<String>();
            apiResponse.setBody((String)response.getBody());
            callback.onSuccess(apiResponse);
          } else {
            callback.onFailure(response.getError());
          }
        }

      }
    });

    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    return task;
  }

  /**
   * Get a submission of an already sent document, by providing the document id
   * 
   * @param submissionId
   *          - the id of the submission
   * @param callback
   *          - returns the submission object
   */
  public PhotoSdkTask getSentSubmission(final int submissionId, final SubmissionCallback callback) {

    PhotoSdkTask submissionTask = null;
    // The key is derived from the submission id, so lookups for different ids can run side by side
    // while a second request for the same id is dropped.
    String uniqueActionKey = StrUtils.getString("unique_action_get_sent_submission_", submissionId);

    // When dropped, the method returns null and the callback is never invoked.
    if (PhotoSdkTasksManager.isTaskInProgress(uniqueActionKey)) {
      LoggingUtil.debug(TAG, ".getUnsentSubmisssion already in progress");
    } else {

      Bundle args = new Bundle();
      // The task carries the same key in its argument bundle, which is what isTaskInProgress
      // checks on later calls.
      args.putString("unique_action_key", uniqueActionKey);

      submissionTask = new PhotoSdkTask(args, new IBackgroundExecutor() {

        public Submission execute() throws Exception {

          ensureInitialised();
          Submission submission = SubmissionDao.getInstance().getSubmission(submissionId);
          if (submission == null) {
            throw PhotoSdkException.nonexistentSubmissionError();
          }
          // Chooses the loader by type: both invoice types load through getSentSubmission,
          // key-value submissions get their key values attached, an unknown type throws, and any
          // other type yields a null body.
          if (submission.isInvoice() || submission.isInvoiceWithKeyValues()) {
            return SubmissionRepository.getInstance().getSentSubmission(submissionId);
          } else if (submission.isKeyValuePair()) {
            return SubmissionRepository.getInstance().attachKeyValues(submission);
          } else if (submission.isUnknown()) {
            throw PhotoSdkException.unknownSubmissionTypeException();
          } else {
            return null;
          }

        }

        @Override
        public Object executeInBackground() throws Exception {
          return execute();
        }

      }, new IDataReceiver() {

        @Override
        public void onReceiveResult(PhotoSdkTaskResponse response) {

          if (callback != null) {
            if (response == null || response.getError() == null) {
              Response<Submission> apiResponse = new Response<Submission>();
              // A null body is still reported as success, just with no submission set in the
              // response.
              if (response.getBody() != null) {
                apiResponse.setBody((Submission)response.getBody());
              }
              callback.onSuccess(apiResponse);
            } else {
              callback.onFailure(response.getError());
            }
          }
        }
      });

      submissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    return submissionTask;
  }

  /**
   * Add Key-value pairs for a submission.
   * The existing key-value groups of the submission are removed and a single note is added.
   * 
   * @param submissionId
   *          - the id of the submission to which the notes should be added
   * @param note
   *          - the text of the note that should be added
   * @param callback
   *          - provides the created submission object
   */
  public PhotoSdkTask addNote(final int submissionId, final String note, final SubmissionCallback callback) {

    // The action key has no submission id in it, so only one note save runs at a time across all
    // submissions; a concurrent call returns null without a callback.
    PhotoSdkTask submissionTask = null;
    if (PhotoSdkTasksManager.isTaskInProgress("unique_action_save_note_to_submission")) {
      LoggingUtil.debug(TAG, ".saveNoteToSubmission already in progress");
    } else {

      Bundle args = new Bundle();
      args.putString("unique_action_key", "unique_action_save_note_to_submission");

      submissionTask = new PhotoSdkTask(args, new IBackgroundExecutor() {

        public Submission execute() throws Exception {

          ensureInitialised();

          Submission submission = SubmissionDao.getInstance().getSubmission(submissionId);

          if (submission == null) {
            throw PhotoSdkException.submissionNotFoundException();
          }

          // if it is not an unsent submission or the note is empty we throw an exception
          if (!submission.isUnsent() || StrUtils.isNullOrEmpty(note)) {
            throw PhotoSdkException.illegalSaveNote();
          }

          // Persisting the type change first makes the submission an invoice with key values
          // before its groups are rewritten.
          if (!submission.isInvoiceWithKeyValues()) {
            submission.setType(SubmissionType.InvoiceWithKeyValues);
            SubmissionDao.getInstance().updateSubmission(submission);
          }

          // Every existing key-value group of the submission is removed, so the note replaces
          // earlier key values instead of adding to them.
          KeyValueGroupDao.getInstance().deleteForSubmission(submissionId);

          return insertNote(submissionId, note);
        }

        @Override
        public Object executeInBackground() throws Exception {
          return execute();
        }

      }, new IDataReceiver() {

        @Override
        public void onReceiveResult(PhotoSdkTaskResponse response) {

          if (callback != null) {
            if (response == null || response.getError() == null) {
              Response<Submission> apiResponse = new Response<Submission>();
              apiResponse.setBody((Submission)response.getBody());
              callback.onSuccess(apiResponse);
            } else {
              callback.onFailure(response.getError());
            }
          }
        }
      });

      submissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    return submissionTask;
  }

  /**
   * 
   * Get the history of sent submissions and message groups, newest first. The method provides an asynchronous way to retrieve the data.
   * 
   * @param callback
   *          callback(HistoryResponse response), where response contains the list of history entries
   */
  public PhotoSdkTask getHistory(final HistoryCallback callback) {

    // Returns null and skips the callback while another history request is running.
    PhotoSdkTask getHistoryTask = null;

    if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_history")) {
      LoggingUtil.debug(TAG, ".getHistory already in progress");
    } else {

      Bundle args = new Bundle();
      args.putString("unique_action_key", "unique_action_get_history");

      getHistoryTask = new PhotoSdkTask(args, new IBackgroundExecutor() {

        public List<? extends BaseHistory> execute() throws Exception {

          ensureInitialised();

          // Submissions and message groups are both BaseHistory, so one list holds both; a null
          // result from either source just contributes nothing.
          List<Submission> z_submissions = SubmissionRepository.getInstance().getAllSubmissions();
          List<BriefsGroup> messageGroups = MessageDao.getInstance().getBriefsGroups();

          List<BaseHistory> historyList = new ArrayList<>();

          if (z_submissions != null) {
            historyList.addAll(z_submissions);
          }
          if (messageGroups != null) {
            historyList.addAll(messageGroups);
          }

          // Sorts by sent time, newest first: times 200 and 100 give 200 before 100. Comparing
          // rather than subtracting keeps large time values from overflowing the int result.
          // Collections.sort is stable, so at equal times submissions stay ahead of message
          // groups.
          Collections.sort(historyList, new Comparator<BaseHistory>() {

            @Override
            public int compare(BaseHistory lhs, BaseHistory rhs) {

              if (lhs.getSentTime() < rhs.getSentTime()) {
                return 1;
              }
              if (lhs.getSentTime() > rhs.getSentTime()) {
                return -1;
              }
              return 0;
            }

          });
          return historyList;
        }

        @Override
        public Object executeInBackground() throws Exception {
          return execute();
        }
      }, new IDataReceiver() {

        @Override
        public void onReceiveResult(PhotoSdkTaskResponse response) {

          if (callback != null) {
            if (response == null || response.getError() == null) {
              Response<List<? extends BaseHistory>> apiResponse = new Response<List<? extends BaseHistory>>();
              if (response.getBody() != null) {
                apiResponse.setBody((List<? extends BaseHistory>)response.getBody());
              }
              callback.onSuccess(apiResponse);
            } else {
              callback.onFailure(response.getError());
            }
          }
        }
      });

      getHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    return getHistoryTask;
  }

  /**
   * Get an unsent submission. In case there are no unsent submissions returns
   * null.
   * 
   * @param callback
   *          callback(SubmissionResponse)
   */
  public PhotoSdkTask getUnsentSubmission(final SubmissionCallback callback) {

    // Returns null and skips the callback while another such request runs; when nothing is unsent,
    // the callback gets a success response with no body.
    PhotoSdkTask submissionTask = null;
    if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_unsent_submission")) {
      LoggingUtil.debug(TAG, ".getUnsentSubmisssion already in progress");
    } else {

      Bundle args = new Bundle();
      args.putString("unique_action_key", "unique_action_get_unsent_submission");

      submissionTask = new PhotoSdkTask(args, new IBackgroundExecutor() {

        public Submission execute() throws Exception {

          ensureInitialised();
          Submission unsent = SubmissionDao.getInstance().getNotSentSubmission();
          if (unsent == null) {
            return null; // nothing to send.
          }
          // The DAO row only supplies the id; the full submission is loaded through the
          // repository.
          return SubmissionRepository.getInstance().getSubmission(unsent.getId());

        }

        @Override
        public Object executeInBackground() throws Exception {
          return execute();
        }

      }, new IDataReceiver() {

        @Override
        public void onReceiveResult(PhotoSdkTaskResponse response) {

          if (callback != null) {
            if (response == null || response.getError() == null) {
              Response<Submission> apiResponse = new Response<Submission>();
              if (response.getBody() != null) {
                apiResponse.setBody((Submission)response.getBody());
              }
              callback.onSuccess(apiResponse);
            } else {
              callback.onFailure(response.getError());
            }
          }
        }
      });

      submissionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    return submissionTask;
  }

  /**
   * Get a list of the sent documents.
   * 
   * @param callback
   *          callback(SubmissionsResponse), callback contains the list of submissions
   */
  public PhotoSdkTask getSentSubmissions(final SubmissionsCallback callback) {

    // Returns null and skips the callback while another request is running; the list is whatever
    // getAllSubmissions returns.
    PhotoSdkTask getSubmissionsTask = null;
    if (PhotoSdkTasksManager.isTaskInProgress("unique_action_get_sent_submissions")) {
      LoggingUtil.debug(TAG, ".getSentSubmissions already in progress");
    } else {

      Bundle args = new Bundle();
      args.putString("unique_action_key", "unique_action_get_sent_submissions");

      getSubmissionsTask = new PhotoSdkTask(args, new IBackgroundExecutor() {

        public List<? extends BaseHistory> execute() throws Exception {

          ensureInitialised();
          return SubmissionRepository.getInstance().getAllSubmissions();

        }

        @Override
        public Object executeInBackground() throws Exception {
          return execute();
        }

      }, new IDataReceiver() {

        @Override
        public void onReceiveResult(PhotoSdkTaskResponse response) {

          if (callback != null) {
            if (response == null || response.getError() == null) {
              Response<List<? extends BaseHistory>> apiResponse = new Response<List<? extends BaseHistory>>();
              if (response.getBody() != null) {
                apiResponse.setBody((List<? extends BaseHistory>)response.getBody());
              }
              callback.onSuccess(apiResponse);
            } else {
              callback.onFailure(response.getError());
            }
          }
        }
      });

      getSubmissionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    return getSubmissionsTask;
  }

  /**
   * Starts uploading the photos of the submissions that still have unsent photos, unless an upload is
   * already in progress.
   * 
   * @param callback
   *          callback(InfoResponse), where response contains a string OK; network errors are not reported
   */
  public void syncSubmissions(final InfoCallback callback) {

    // If an upload is already running, "OK" is reported right away on the calling thread and no
    // new task is created.
    if (PhotoSdkTasksManager.isUploaderTaskInProgress()) {
      if (callback != null) {
        Response<String> response = new Response<String>();
        response.setBody("OK");
        callback.onSuccess(response);
      }
    } else {

      PhotoSdkTask task = new PhotoSdkTask(null, new IBackgroundExecutor() {

        @Override
        public Object executeInBackground() throws Exception {

          ensureInitialised();
          // A failure here carries the network-connect error code, which the receiver below treats
          // as no error.
          ensureOnline();

          List<Submission> unsentSubs = SubmissionRepository.getInstance().getSubmissionsWithUnsentPhotos();
          // This only starts the uploader task, so "OK" is returned before any photo has been
          // uploaded.
          uploadSubmissionPhotos(unsentSubs);
          return "OK";
        }

      }, new IDataReceiver() {

        @Override
        public void onReceiveResult(PhotoSdkTaskResponse response) {

          if (callback != null) {

            // Network-connect errors are swallowed. If such a response has no body, the callback
            // receives neither onSuccess nor onFailure.
            if (response == null || response.getError() == null || response.getError().errorCode == ErrorManager.getNetworkConnectErrorCode()) { // ignore no network errors.

              // OK is reported only when the response carries a body, i.e. the sync was started.
              if (response.getBody() != null) {
                Response<String> apiResponse = new Response<String>();
                apiResponse.setBody("OK");
                callback.onSuccess(apiResponse);
              }

            } else {
              callback.onFailure(response.getError());
            }

          }

        }
      });

      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Registers the upload callback and reports the current upload status: in progress while an upload
   * is running, completed when nothing is left to upload, completed with errors when the network is not
   * available, otherwise not started.
   * 
   * @param callback
   *          callback(UploadCallback response)
   */
  public void upload(UploadCallback callback) {

    // The callback is stored even when null, which clears the previous one and silences later
    // status reports. This method itself starts no upload.
    uploadCallback = callback;
    if (uploadCallback != null) {
      // An upload that is already running is reported as InProgress at once, on the calling
      // thread.
      if (PhotoSdkTasksManager.isUploaderTaskInProgress()) {
        notifyUploadStatus(UploadStatus.InProgress);
      } else {

        PhotoSdkTask uploadTask = new PhotoSdkTask(null, new IBackgroundExecutor() {

          public Integer execute() throws Exception {

            ensureInitialised();

            List<Submission> unsentSubs = SubmissionRepository.getInstance().getSubmissionsWithUnsentPhotos();
            // Only the count matters to the receiver; a null list counts as 0.
            return unsentSubs != null ? unsentSubs.size() : 0;

          }

          @Override
          public Object executeInBackground() throws Exception {
            return execute();
          }

        }, new IDataReceiver() {

          @Override
          public void onReceiveResult(PhotoSdkTaskResponse response) {

            // The check uses the callback passed to this call, but notifyUploadStatus reports to
            // the field, which a later upload call may already have replaced.
            if (callback != null) {

              if (response == null || response.getError() == null) {

                // With 0 pending submissions the status is Completed; with, say, 3 pending and no
                // network it is CompletedWithErrors; with 3 pending and network it is NotStarted.
                if (((Integer)response.getBody()).intValue() == 0) {
                  notifyUploadStatus(UploadStatus.Completed);
                } else if (!ServerPinger.getInstance().isNetworkAvailable()) {
                  notifyUploadStatus(UploadStatus.CompletedWithErrors);
                } else {
                  notifyUploadStatus(UploadStatus.NotStarted);
                }

              } else {
                callback.onFailure(response.getError());
              }
            }
          }
        });

        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  }

  /**
   * Synchronized so that reports from the uploader reach the callback one at a time. Each
   * successful report carries the submission just handled, marked InProgress; an error goes to
   * onFailure; a null response or no registered callback is ignored.
   */
  @Override
  public synchronized void onTaskResponse(PhotoSdkTaskResponse response) {

    if (uploadCallback != null && response != null) {
      if (response.getError() == null) {
        Submission submission = (Submission)response.getBody();
        UploadResponse uploadResponse = new UploadResponse();
        uploadResponse.setSubmission(submission);
        uploadResponse.setUploadStatus(UploadStatus.InProgress);
        Response<UploadResponse> apiResponse = new Response<UploadResponse>();
        apiResponse.setBody(uploadResponse);
        uploadCallback.onSuccess(apiResponse);
      } else {
        uploadCallback.onFailure(response.getError());
      }
    }
  }

  /**
   * Sends the given key value pairs for the submission with the given id.
   * 
   * @param keyValues
   *          - a list of the key value pairs
   * @param submissionId
   *          - the id of the submission
   * @param callback
   *          callback(InfoResponse) contains a string OK, if the key values have been sent successfully
   */
  public void sendInvoiceWithKeyValues(final List<KeyValue> keyValues, final int submissionId, final SendInvoiceCallback callback) {

    // Sends the key values in the background and requires a network connection. No unique action
    // key is set, so concurrent calls are not merged.
    PhotoSdkTask sendDataTask = new PhotoSdkTask(null, new IBackgroundExecutor() {

      public List<KeyValue> execute() throws Exception {

        ensureInitialised();
        ensureOnline();
        return SubmissionSender.getInstance().sendKeyValues(keyValues, submissionId);
      }

      @Override
      public Object executeInBackground() throws Exception {
        return execute();
      }
    }, new IDataReceiver() {

      @Override
      public void onReceiveResult(PhotoSdkTaskResponse response) {

        if (callback != null) {
          if (response == null || response.getError() == null) {

            // Success is reported only when the sender returned a non-null list; a null body leads
            // to no callback at all.
            if (response.getBody() != null) {
              Response<String> apiResponse = new Response<String>();
              apiResponse.setBody("OK");
              callback.onSuccess(apiResponse);
            }
          } else {
            callback.onFailure(response.getError());
          }
        }
      }
    });

    sendDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Maps the uploader's final state to CompletedWithErrors when the flag is set and Completed
   * otherwise.
   */
  @Override
  public void onStateChanged(boolean allDocumentsUploadedWithErrors) {

    if (allDocumentsUploadedWithErrors) {
      notifyUploadStatus(UploadStatus.CompletedWithErrors);
    } else {
      notifyUploadStatus(UploadStatus.Completed);
    }
  }

  /**
   * Sends the next unsent submission to the server and, once it has been sent, starts uploading the
   * pending photos.
   * 
   * @param callback
   *          callback(InfoResponse), which contains the string OK if the submission has been sent
   */
  public void sendInvoice(final boolean sendKeyValue, final SendInvoiceCallback callback) {

    // Ignores any id and sends whichever submission getNotSentSubmission returns; when there is
    // none, nothingToSendException reaches onFailure. sendKeyValue is passed unchanged to
    // SubmissionSender.
    PhotoSdkTask sendInvoiceTask = new PhotoSdkTask(null, new IBackgroundExecutor() {

      public Submission execute() throws Exception {

        ensureInitialised();
        ensureOnline();

        Submission unsent = SubmissionDao.getInstance().getNotSentSubmission();
        if (unsent == null) {
          throw PhotoSdkException.nothingToSendException();
        }
        Submission submission = SubmissionRepository.getInstance().getSubmission(unsent.getId());
        return SubmissionSender.getInstance().sendSubmission(sendKeyValue, submission);
      }

      @Override
      public Object executeInBackground() throws Exception {
        return execute();
      }
    }, new IDataReceiver() {

      @Override
      public void onReceiveResult(PhotoSdkTaskResponse response) {

        if (callback != null) {
          if (response == null || response.getError() == null) {
            // A null body from the sender means no callback is made and no sync is started.
            if (response.getBody() != null) {
              Response<String> apiResponse = new Response<String>();
              apiResponse.setBody("OK");
              callback.onSuccess(apiResponse);
              // The sync starts after the caller has been told "OK", with a null callback, so the
              // outcome of the photo upload is reported only through a registered upload callback.
              syncSubmissions(null);
            }

          } else {
            callback.onFailure(response.getError());
          }
        }
      }
    });

    sendInvoiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * If the network is available, resumes uploading the unsent submissions; otherwise cancels the
   * running upload and reports it as completed with errors.
   */
  public void cancelUpload() {

    // With a network connection, this resumes rather than cancels: syncSubmissions either starts
    // an upload or does nothing if one is already running.
    if (ServerPinger.getInstance().isNetworkAvailable()) {
      syncSubmissions(null); // try sending submission if any are not sent.
    } else if (PhotoSdkTasksManager.isUploaderTaskInProgress()) {
      // When offline with an upload running, the task is cancelled and reported as
      // CompletedWithErrors. When offline with nothing running, the method does nothing.
      PhotoSdkTasksManager.cancelUploaderTask();
      notifyUploadStatus(UploadStatus.CompletedWithErrors);
    }
  }
}
