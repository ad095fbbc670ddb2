/*
 * Shows the decoded capture with a crop overlay, and drives corner detection and cropping through
 * a CaptureController that it creates with itself as the view. onCreateView decodes the picture
 * and asks the presenter for a preview. That preview runs detection in the background, opens a
 * progress dialog through onMessageShown, closes it through onProcessingDone and hands the corners
 * to onCornersChanged, which builds the overlay. Clicking next passes the overlay on for cropping,
 * and completion reaches the host through CaptureCallbacks. Buttons are disabled at creation and
 * re-enabled by onResume and when processing ends.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.scanDocument.MainActivityPhoto;
import com.ibm.de.ish.scandocumentsdk.scanDocument.PictureHolder;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CropOverlayView;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.PictureDecoder;

import java.util.ArrayList;

/**
 * Fragment showing the captured photo with a crop overlay for the detected corners.
 */

public class CaptureFragment extends Fragment implements View.OnClickListener, ScanControls {

	Context context;
	ImageView photoView;
	Bitmap photo;
	View rootView;

	ControlsCallback presenter;
	CropOverlayView cropOverlay;
	private ProgressDialog progressDialog;
	/**
	 * Set true when onMessageShown opens a dialog and cleared by onProcessingDone, so a second
	 * dialog is never stacked on the first.
	 */
	private boolean dialogShowing;
	CaptureCallbacks listener;
	RelativeLayout frameView;
	ImageButton nextButton;
	private ImageButton recaptureButton;
	ImageButton helpButton;
	RelativeLayout backgroundPanel;
	/**
	 * Read from the "rotation" argument, and used for decoding, for the overlay and as the page
	 * value handed to the crop.
	 */
	private int rotation = 0;
	private boolean nextPressed = false;
	private HintDialog helper;
	private LinearLayout helpContainer;
	private LinearLayout nextContainer;
	private LinearLayout recaptureContainer;
	RelativeLayout arrowLayout;

	/**
	 * Binds various views
	 */
	private void bindViews() {

		helper = new HintDialog();
		helpButton = (ImageButton) rootView.findViewById(R.id.helpBtn);
		recaptureButton = (ImageButton) rootView.findViewById(R.id.recaptureButton);
		nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);
		backgroundPanel = (RelativeLayout) rootView.findViewById(R.id.backgroundPanel);
		photoView = (ImageView) rootView.findViewById(R.id.photoView);
		frameView = (RelativeLayout) rootView.findViewById(R.id.frameView);
		arrowLayout = (RelativeLayout) rootView.findViewById(R.id.arrow_layout);

		helpContainer = (LinearLayout)rootView.findViewById(R.id.help_container);
		recaptureContainer  = (LinearLayout)rootView.findViewById(R.id.recapture_container);
		nextContainer = (LinearLayout)rootView.findViewById(R.id.next_container);

	}


	/**
	 * The listeners go on the containers, not the image buttons, so onClick receives the container
	 * ids.
	 */
	private void setClickListeners() {
		nextContainer.setOnClickListener(this);
		helpContainer.setOnClickListener(this);
		recaptureContainer.setOnClickListener(this);
	}

	/**
	 * Handle state changes from MainActivityPhoto using BooleanListener
	 */
	private void setupPhotoListener() {
		// Next starts disabled. The toggle below only restores its icon and full opacity when the
		// activity reports it is attached to the window; it does not enable it.
		nextButton.setEnabled(false);
		((MainActivityPhoto) getActivity()).setListener(new MainActivityPhoto.BooleanListener() {
			@Override
			public void onToggle(boolean isDetachedFromWindow) {
				if (!isDetachedFromWindow) {
					nextButton.setBackgroundResource(R.drawable.icon_check_capture);
					nextButton.setAlpha(1f);
				}
			}
		});
	}

	/**
	 * Re-enables the buttons and closes the progress dialog once processing is over
	 */
	@Override
	public void onProcessingDone() {
		// The buttons are touched only while the activity exists and is not finishing.
		if (null != getActivity() && !getActivity().isFinishing()) {
			enableButtons(helpButton, recaptureButton, nextButton);
		}
		// If no dialog is showing, because none was created or it was already dismissed, the flag
		// is still reset so the next onMessageShown can open a fresh dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			if (dialogShowing) {
				dialogShowing = false;
				progressDialog.cancel();
			}
		} else {
			dialogShowing = false;
		}
	}


	@Override
	public void onAttachActivity(Activity activity) {
		this.helper.showHint(activity, 2);
	}


	@Override
	public void enableButtons(ImageButton helpButton, ImageButton recaptureButton, ImageButton nextButton) {
		helpButton.setEnabled(true);
		recaptureButton.setEnabled(true);
		nextButton.setEnabled(true);
		helpContainer.setEnabled(true);
		recaptureContainer.setEnabled(true);
		nextContainer.setEnabled(true);
		nextButton.setAlpha(1f);
	}

	/**
	 * Shows a progress dialog with the given message unless one is already showing
	 *
	 * @param message the message to display
	 */
	@Override
	public void onMessageShown(String message) {
		// A call made while a dialog is already up is ignored, message included.
		if (!dialogShowing) {
			if (null != getActivity() && !getActivity().isFinishing()) {
				dialogShowing = true;
				progressDialog = new ProgressDialog(getActivity());
				Drawable drawable = getResources().getDrawable(R.drawable.progress_load_dialog_bg);
				progressDialog.setIndeterminateDrawable(drawable);
				if (null != message) {
					progressDialog.setMessage(message);
				}
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(false);
				progressDialog.show();

			}

		}
	}

	/**
	 * Edit crop view to match corners
	 *
	 * @param corners    found corners of image
	 * @param sampleSize size to resize the crop view
	 */
	@Override
	public void onCornersChanged(ArrayList<Point> corners, int sampleSize) {
		// The result is dropped when the activity is gone or paused, so a detection that finishes
		// in the background leaves the views alone.
		if (null != (MainActivityPhoto) getActivity()) {
			if (!((MainActivityPhoto) getActivity()).isPaused()) {
				// The overlay is built only on the first delivery. Later deliveries reuse it with
				// its existing corners and only re-run the checks below.
				if (cropOverlay == null) {
					cropOverlay = new CropOverlayView(context, photo, corners, photoView, sampleSize, rotation, arrowLayout);
					nextButton.setEnabled(true);
					nextButton.setAlpha(1f);
					nextButton.setBackgroundResource(R.drawable.icon_check_capture);

				}
				// A default rectangle leaves next dimmed to half opacity, and onClick refuses next
				// while the overlay is in that state.
				if (cropOverlay.isDefaultRectangle()) {
					nextButton.setBackgroundResource(R.drawable.icon_check_capture);
					nextButton.setAlpha(0.5f);
				}
				// Android rejects adding a view that already has a parent, so the overlay is
				// detached first and can be re-added on repeated deliveries.
				if (cropOverlay.getParent() != null) {
					((ViewGroup) cropOverlay.getParent()).removeView(cropOverlay);
				}
				frameView.addView(cropOverlay);
				SharedPreferences pref = getActivity().getPreferences(0);
				boolean dontShowAgain = pref.getBoolean("Dialog 2", false);
				// Passing false for alwaysShowHints means the hint appears only when "Dialog 2"
				// has not been set to suppress it.
				presenter.onFlagsChanged(dontShowAgain, false, getActivity());
			}


		}
	}

	@Override
	public void onCaptureDone() {
		if (listener != null) {
			listener.onCaptureDone();
		}
	}


	/**
	 * The hosting activity must implement {@link CaptureCallbacks}.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement CaptureCallbacks fails here at attach time rather
			// than at the first callback.
			listener = (CaptureCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	/**
	 * 4 main actions:
	 * 1. Display helper dialog, if the help button is clicked
	 * 2. Hide background panel
	 * 3. go back to the camera fragment
	 * 4. go to the next fragment
	 *
	 * @param view - view to perform action on
	 */

	@Override
	public void onClick(View view) {
		// Checked before the helpShown test, so confirming always re-enables the buttons and hides
		// the panel.
		if (R.id.confirmBtn == view.getId()) {
			presenter.onButtonsEnabled(helpButton, recaptureButton, nextButton);
			backgroundPanel.setVisibility(View.INVISIBLE);
		}
		// The three actions below run only while helper.isHelpShown() is false. The help action
		// sets it to true.
		if (!helper.isHelpShown()) {
			// Help forces the hint: alwaysShowHints is true, so onFlagsChanged reaches
			// onAttachActivity whatever the stored preference says.
			if (R.id.help_container == view.getId()) {
				this.helper.setHelpShown(true);
				SharedPreferences pref = getActivity().getPreferences(0);
				boolean dontShowAgain = pref.getBoolean("Dialog 2", false);
				presenter.onFlagsChanged(dontShowAgain, true, getActivity());
			}
			if (R.id.recapture_container == view.getId()) {
				// Buttons and containers are disabled before control passes back to the host, so
				// the screen takes no further actions.
				frameView.destroyDrawingCache();
				presenter.onButtonsDisabled(helpButton, recaptureButton, nextButton);
				listener.onRecaptureFromCapture();
			}
			// Next needs a detected overlay that is not the default rectangle; otherwise the click
			// does nothing.
			if (R.id.next_container == view.getId() && null != cropOverlay && !cropOverlay.isDefaultRectangle()) {
				frameView.destroyDrawingCache();
				presenter.onButtonsDisabled(helpButton, recaptureButton, nextButton);
				nextPressed = true;
				photoView.destroyDrawingCache();
				// Starts the background crop with the overlay and rotation. Its completion reaches
				// onProcessingDone and onCaptureDone through the controller.
				presenter.onPageChanged(cropOverlay, rotation, getActivity());
			}
		}
	}

	/**
	 * create view
	 *
	 * @return view inflated
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_camera2, container, false);
		// The arguments must carry a "rotation" int; if the key is missing, getInt yields 0.
		rotation = getArguments().getInt("rotation");
		context = getActivity();
		// The presenter must exist before onPreview below. bindViews must run before
		// disableButtons, which uses the containers that bindViews looks up.
		presenter = new CaptureController(this);
		bindViews();
		disableButtons(helpButton, recaptureButton, nextButton);
		setupPhotoListener();
		setClickListeners();
		// Decodes the raw capture held in PictureHolder with the rotation applied. The same bitmap
		// is shown and then sent for detection.
		photo = PictureDecoder.getInstance().decodePicture(context, PictureHolder.getRawData(), rotation);
		photoView.setImageBitmap(photo);
		presenter.onPreview(context, photoView, photo);
		return rootView;
	}

	@Override
	public void disableButtons(ImageButton helpButton, ImageButton recaptureButton, ImageButton nextButton) {
		helpButton.setEnabled(false);
		recaptureButton.setEnabled(false);
		nextButton.setEnabled(false);
		helpContainer.setEnabled(false);
		recaptureContainer.setEnabled(false);
		nextContainer.setEnabled(false);
		nextButton.setAlpha(0.5f);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that onCaptureDone calls arriving after detach are dropped by its null check.
		listener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Buttons are re-enabled on every resume, even while a crop or detection is still running.
		presenter.onButtonsEnabled(helpButton, recaptureButton, nextButton);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes any open progress dialog when the fragment stops.
		onProcessingDone();
	}

	/**
	 * Callbacks the hosting activity must implement.
	 */
	public interface CaptureCallbacks {
		void onRecaptureFromCapture();

		void onCaptureDone();
	}
}
