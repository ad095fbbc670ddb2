/*
 * Camera callback that stores the captured bytes in PictureHolder and passes the display
 * orientation, computed by CameraHelper for camera 0, to a listener.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.utils;

import android.app.Activity;
import android.hardware.Camera;

import com.ibm.de.ish.scandocumentsdk.scanDocument.PictureHolder;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera2.CameraHelper;

public class CapturePictureCallback implements Camera.PictureCallback {

	public interface PictureListener {
		public void onOrientationReady(int orientation);
	}

	private final Activity activity;
	private PictureListener listener;

	public CapturePictureCallback(Activity activity) {
		this.activity = activity;
	}

	public void setListener(PictureListener listener) {
		this.listener = listener;
	}

	/**
	 * The bytes are stored before the listener fires so it can read them; setListener must come
	 * first, as listener is used unchecked.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		int orientation = CameraHelper.getInstance().getDisplayOrientation(
				this.activity, 0);
		PictureHolder.setRawData(data);

		listener.onOrientationReady(orientation);
	}
}
