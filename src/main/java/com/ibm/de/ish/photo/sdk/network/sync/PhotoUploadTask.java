/*
 * Uploads every photo that is not yet sent and has a content path, walking the supporting
 * documents in the first folder of each submission on a background thread. For each photo it
 * builds the metadata JSON through RequestBuilder, decrypts the stored file, re-encrypts it with
 * the submission key and posts both as one multipart request, recording Sending, Sent or NotSent
 * in PhotoDao as it goes. Each photo's result is published as progress and handed to the listener
 * on the UI thread. The task registers itself with PhotoSdkTasksManager when it starts. At the
 * end, the shared failed flag tells the listener whether any upload in the run went wrong.
 */
package com.ibm.de.ish.photo.sdk.network.sync;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ibm.de.ish.photo.sdk.bridge.BridgeListener;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTasksManager;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionRepository;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.HttpPoster;
import com.ibm.de.ish.photo.sdk.network.bo.BoBaseResponse;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.Constants;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Background task for uploading photos
 */

public class PhotoUploadTask extends AsyncTask<Void, PhotoSdkTaskResponse, PhotoSdkTaskResponse> {
	private static final String logTag = PhotoUploadTask.class.getName();
	private List<Submission> submissions;
	private BridgeListener listener;
	/**
	 * Written by the worker thread and read in onPostExecute. A single failed photo makes the
	 * whole run report failure, even if later photos succeed.
	 */
	private boolean failed;
	
	/**
	 * Creates PhotoUploadTask
	 * @param submissions
	 * @param listener
	 */
	public PhotoUploadTask(List<Submission> submissions, BridgeListener listener){
		super();
		this.submissions = submissions;
		this.listener = listener;
		this.failed = false;
	}
	
	/**
	 * Photo uploading method. Uploads single photo
	 * @param submission
	 * @param photo
	 */
	private PhotoSdkTaskResponse uploadPhoto(Submission submission, Photo photo) {
		// Per-submission key. Every photo of the same submission is encrypted with it for the
		// server.
		byte[] encryptionKey = submission.getEncryptedKey();
		String submissionUUID = submission.getCorrelationID();
		PhotoSdkTaskResponse taskResponse = new PhotoSdkTaskResponse();
		try {
			JSONObject jsPhoto = RequestBuilder.getInstance().buildDocumentJson(submissionUUID, photo);
			// The stored file is held encrypted on the device. It is decrypted first, then
			// encrypted again with the submission key for transfer.
			byte[] photoBytes = Security.byteDecrypt(FileUtils.getContentFromFile(photo.getContentPath()));
			byte[] contentEncrypted = Security.encryptPhotoContentForUpload(photoBytes, encryptionKey);
			
			// The photo is marked Sending before the request starts. Any exception from here on
			// resets it to NotSent in the catch block.
			PhotoDao.getInstance().setSentStatus(photo.getId(), SentStatus.Sending);
			String resultString = HttpPoster.postMultipart(jsPhoto.toString(), contentEncrypted);
			BoBaseResponse baseResponse = new Gson().fromJson(resultString, BoBaseResponse.class);
			if (baseResponse.getReturnCode() != Constants.RETURN_CODE_OK) {
				PhotoDao.getInstance().setSentStatus(photo.getId(), SentStatus.NotSent);
				// The thrown exception is caught below, which turns it into the response's error
				// and marks the photo NotSent.
				throw PhotoSdkException.serverError(baseResponse.getReturnMessage(), baseResponse.getReturnCode());
			}
			
			PhotoDao.getInstance().setSentStatus(photo.getId(), SentStatus.Sent);
			// Both counts are re-read from the database after the status update, so the body
			// already counts this photo as sent.
			submission.setUploadedPhotosCount(SubmissionRepository.getInstance().countSentPhotos(submission.getId()));
			submission.setPhotosCount(SubmissionRepository.getInstance().countPhotos(submission.getId()));
			taskResponse.setBody(submission);
			
			
		} catch (Exception e) {
			// Errors are not rethrown. The response carries the error, and doInBackground goes on
			// with the next photo.
			LoggingUtil.error(logTag, ".doInBackground() Exception occured: " + e.toString());
			failed = true;
			PhotoDao.getInstance().setSentStatus(photo.getId(), SentStatus.NotSent);
			e.printStackTrace();
			taskResponse.setError(PhotoSdkException.getPhotoError(e));
		}
		return taskResponse;

		
	}
	
	@Override
	protected PhotoSdkTaskResponse doInBackground(Void... voids) {
		Thread.currentThread().setName(logTag);
		LoggingUtil.debug(logTag, ".doInBackground() start at:" + System.currentTimeMillis());
		// Registration happens before the empty check, so even a run with nothing to upload is
		// queued. onPostExecute later calls cancelUploaderTask.
		PhotoSdkTasksManager.addTaskToQueue("TASK_PHOTOS_UPLOADER", this);
		if (submissions == null || submissions.size() == 0) {
			return null;
		} else {
			for (Submission submission : submissions) {
				// Cancellation is checked at submission, document and photo level. A photo whose
				// request is already running still finishes.
				if (isCancelled()) {
					break;
				}
				
				// Only the first folder of a submission is looked at. Submissions without
				// documents there are skipped.
				if (submission == null || submission.getFolders() == null || submission.getFolders().size() == 0
					|| submission.getFolders().get(0).getSupportingDocuments() == null
					|| submission.getFolders().get(0).getSupportingDocuments().size() == 0) {
					continue;
				}
				
				for (BoSupportingDocument doc : submission.getFolders().get(0).getSupportingDocuments()) {
					if (isCancelled()) {
						break;
					}
					
					// Barcode documents are skipped. Their data travels in the submission JSON
					// built by RequestBuilder.buildSubmissionParts.
					if (doc.getBarcode() != null || doc.getPhotos() == null || doc.getPhotos().size() == 0) {
						continue;
					}
					
					for (Photo photo : doc.getPhotos()) {
						if (isCancelled()) {
							break;
						}
						
						if (!photo.isSent() && !StrUtils.isNullOrEmpty(photo.getContentPath())) {
							// One progress update is published per attempted photo, whether it
							// succeeded or failed.
							publishProgress(uploadPhoto(submission, photo));
						}
					}
				}
			}

		}
		LoggingUtil.debug(logTag, ".doInBackground() end at:" + System.currentTimeMillis());
		// The result is always null. Per-photo data reaches the listener only through progress
		// updates.
		return null;
	}
	
	@Override
	protected void onPostExecute(PhotoSdkTaskResponse result) {
		super.onPostExecute(result);
		PhotoSdkTasksManager.cancelUploaderTask();
		if (listener != null) {
			listener.onStateChanged(failed);
		}
	}
	
	// forwards the result of each uploaded photo to the listener
	@Override
	protected void onProgressUpdate(PhotoSdkTaskResponse... taskResponses) {
		LoggingUtil.debug(logTag, ".onProgressUpdate()");
		super.onProgressUpdate(taskResponses);
		if (listener != null) {
			// Each publishProgress call passes exactly one response, so index 0 is that photo's
			// result.
			listener.onTaskResponse(taskResponses[0]);
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// When the task is cancelled, AsyncTask runs this instead of onPostExecute. The listener
		// gets no onStateChanged call, and cancelUploaderTask is not reached from here.
		failed = false;
	}
}
