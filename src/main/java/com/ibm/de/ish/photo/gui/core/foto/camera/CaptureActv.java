/*
 * Shows a live camera preview and returns the path of one captured picture to the caller. As the
 * surface callback, the activity has CameraController open the camera in surfaceChanged and
 * release it in surfaceDestroyed and onDestroy. A tap on the capture button calls takePicture. The
 * shutter callback then shows a progress dialog and plays a click, and the picture callback passes
 * the bytes to a PictureProcessingTask. When that task delivers, the preview stops, the dialog
 * hides, the result is set and the activity finishes.
 */
package com.ibm.de.ish.photo.gui.core.foto.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.foto.camera.control.CameraController;
import com.ibm.de.ish.photo.gui.core.foto.camera.control.CameraHelper;
import com.ibm.de.ish.photo.gui.core.foto.camera.result.CapturedPhoto;
import com.ibm.de.ish.photo.gui.core.foto.camera.task.PictureProcessingTask;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;

public class CaptureActv extends BaseCompactActivity implements SurfaceHolder.Callback {

	/** Result extra: path of the saved picture. */
	public static final String EXTRA_PHOTO_PATH = "EXTRA_PHOTO_PATH";

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageView captureButton;
	private CameraController cameraController;
	private AsyncTask processingTask;

	// camera callbacks

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		// Shows the progress dialog before the picture bytes arrive; it stays up until
		// deliverResult in processPicture hides it.
		public void onShutter() {
			showProgressDialog(getString(AppResources.StringIds.loading));
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	};

	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(final byte[] pictureData, final Camera camera) {
			processPicture(pictureData);

		}
	};

	// implementation

	private void processPicture(byte[] pictureData) {

		// The size comes from the current camera parameters; when it is null,
		// PictureProcessingTask decodes to 600 by 800 instead.
		Camera.Size size = CameraHelper.getInstance().getPictureSize(cameraController.getParameters());

		// Kept in a field so releaseCamera can cancel it; a cancelled AsyncTask skips
		// onPostExecute, so deliverResult and finish do not run.
		processingTask = new PictureProcessingTask(pictureData, size) {
			@Override
			protected void deliverResult(CapturedPhoto capturedPhoto) {
				super.deliverResult(capturedPhoto);
				cameraController.stopPreview();
				hideProgressDialog();
				// The saved picture goes back to the screen that asked for it.
				if (capturedPhoto != null && capturedPhoto.getFile() != null && capturedPhoto.getFile().exists()) {
					setResult(RESULT_OK, new Intent().putExtra(EXTRA_PHOTO_PATH, capturedPhoto.getFile().getAbsolutePath()));
				}
				finish();
			};
		}.execute();
	}

	/**
	 * Looks up views, so onCreate calls it only after setContentForActivity; registering this
	 * activity as the holder callback is what links surface events to camera open and release.
	 */
	private void findViewStub() {
		surfaceView = (SurfaceView) findViewById(AppResources.ViewIds.surfaceview);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		cameraController = new CameraController(this, surfaceView, surfaceHolder);

		captureButton = (ImageView) findViewById(AppResources.ViewIds.capture_btn);
	}

	/**
	 * The click toggles flash only when CameraHelper reports a flash; otherwise it does nothing.
	 */
	private synchronized void setupFocusToggle() {
		cameraController.getFlashIcon().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (CameraHelper.getInstance().hasFlash()) {
					if (!cameraController.isFlashOn()) {
						cameraController.turnFlashOn();
					} else {
						cameraController.turnFlashOff();
					}
				}
			}
		});
	}

	private void setupCaptureButton() {
		captureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiUtils.getInstance().enableViewDelayed(captureButton);
				cameraController.takePicture(pictureCallback, shutterCallback);
			}
		});
	}

	private void releaseCamera() {
		cameraController.releaseCamera();
		if (processingTask != null) {
			processingTask.cancel(true);
		}
	}

	// lifecycle

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentForActivity(AppResources.LayoutIds.camera_capture_actv);
		findViewStub();
		setupFocusToggle();
		setupCaptureButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseCamera();
	}

	// interface: SurfaceHolder.Callback

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		// The camera opens here, not in the empty surfaceCreated; surfaceChanged follows surface
		// creation at least once and repeats on each size or format change.
		cameraController.openCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		cameraController.releaseCamera();
	}

}
