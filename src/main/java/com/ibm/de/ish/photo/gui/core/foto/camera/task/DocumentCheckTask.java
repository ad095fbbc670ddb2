package com.ibm.de.ish.photo.gui.core.foto.camera.task;

import android.os.AsyncTask;

import com.ibm.de.ish.scandocumentsdk.scanDocument.camera2.CameraHelper;

/**
 * Runs CameraHelper.hasMinResolution off the UI thread; subclasses override deliverResult to
 * receive the result on the UI thread.
 */
public class DocumentCheckTask extends AsyncTask<Void, Void, Boolean> {

	public DocumentCheckTask() {
	}

	/**
	 * Runs on the background thread.
	 */
	protected Boolean checkDocument(Void... params) {
		return CameraHelper.getInstance().hasMinResolution();
	}

	protected void deliverResult(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		deliverResult(result);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return checkDocument(params);
	}

}
