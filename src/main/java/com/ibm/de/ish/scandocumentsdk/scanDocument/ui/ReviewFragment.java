/*
 * Shows the current front or back picture and offers recapture, add page and finish, saving the
 * picture before leaving through the last two. Add page and finish both go through saveCurrent.
 * Its load task opens the progress dialog and hands the bitmap to the PictureSaver registered with
 * the SDK. The save callback closes the dialog and turns the SaveAction into a ReviewListener
 * call. The loading flag keeps at most one progress dialog open between showProgress and
 * hideProgress.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.ScanDocumentSdk;
import com.ibm.de.ish.scandocumentsdk.SdkConfig;
import com.ibm.de.ish.scandocumentsdk.scanDocument.PictureHolder;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.BitmapLoadTask;
import com.ibm.de.ish.scandocumentsdk.scanDocument.picture.saving.PictureSaveCallback;
import com.ibm.de.ish.scandocumentsdk.scanDocument.picture.saving.PictureSaver;
import com.ibm.de.ish.scandocumentsdk.views.imageview.TouchImageView;

/**
 * Fragment showing the picture, letting the user recapture, add a page or finish
 */

public class ReviewFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private ReviewListener listener;
	private ImageButton recaptureButton;
	private ImageButton addPageButton;
	private ImageButton finishButton;
	private TouchImageView pictureView;
	private PictureSaver storage;
	private Bitmap picture;
	private ProgressDialog progressDialog;
	private boolean loading;
	private HintDialog helper;

	private LinearLayout helpContainer;
	private LinearLayout recaptureContainer;
	private LinearLayout addPageContainer;
	private LinearLayout finishContainer;

	private void saveCurrent(final SaveAction action){

		// The load task opens the progress dialog before it runs. When its result arrives on the
		// main thread, the result goes to the base showBitmap and is then saved.
		new BitmapLoadTask(){
			@Override
			protected void showBitmap(Bitmap bitmap) {
				super.showBitmap(bitmap);
				saveBitmap(action, bitmap);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				showBitmap(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress(getString(R.string.loading));
			}
		}.execute(new Void[0]);
	}


	private void saveBitmap(final SaveAction action, Bitmap picture){
		// The saver is read from the SDK singleton on every save. If none is registered nothing
		// further happens here: the dialog stays open and no listener call is made.
		storage = ScanDocumentSdk.getInstance().getPhotoCallback();
		if (null != storage) {
			storage.savePicture(picture, new PictureSaveCallback() {
				@Override
				public void onSaved() {
					hideProgress();
					incrementPageCount();
					handleSaveAction(action);
				}

				@Override
				public void onSavedPath(String path) {
					Context context = getActivity();
					if (null != context) {
						Toast.makeText(getActivity(), path, Toast.LENGTH_LONG).show();
					}
					hideProgress();
					handleSaveAction(action);
				}
			});
		}
	}


	private void showHelpIfNeeded(boolean showAlways) {
		SharedPreferences pref = getActivity().getPreferences(0);
		boolean dontShowAgain = pref.getBoolean("Dialog 3", false);
		// The hint shows unless "Dialog 3" is set, and showAlways overrides that setting.
		if (!dontShowAgain || showAlways) {
				this.helper.showHint(getActivity(), 3);
		}
	}

	private void bindViews(){

		helper = new HintDialog();
		recaptureButton = (ImageButton)rootView.findViewById(R.id.recapture);
		addPageButton = (ImageButton)rootView.findViewById(R.id.add_page);
		finishButton = (ImageButton)rootView.findViewById(R.id.finish);
		pictureView = (TouchImageView)rootView.findViewById(R.id.image_picture);
		helpContainer = (LinearLayout)rootView.findViewById(R.id.help_container);
		recaptureContainer  = (LinearLayout)rootView.findViewById(R.id.recapture_container);
		addPageContainer = (LinearLayout)rootView.findViewById(R.id.add_page_container);
		finishContainer = (LinearLayout)rootView.findViewById(R.id.finish_container);
	}


	private void handleSaveAction(SaveAction action){
		if(listener != null && action != null){
			// Save, used by add page, returns to capture through onRecapture. SaveAndClose, used
			// by finish, ends the scan. A null action or a detached listener does nothing.
			if(action == SaveAction.Save){
				listener.onRecapture();
			}
			else if(action == SaveAction.SaveAndClose){
				listener.onFinishScan();
			}
		}
	}

	private void updateAddPageVisibility(){
		// Single mode hides the add page container entirely, leaving only recapture and finish.
		if(SdkConfig.isSingle()){
			addPageContainer.setVisibility(View.GONE);
		}
		else{
			addPageContainer.setVisibility(View.VISIBLE);
		}
	}

	private void loadPicture(){
		// Levels above 2 show the back picture: level 3 shows the back, level 2 the front.
		if(SdkConfig.getLevel() > 2){
			picture = PictureHolder.getBackPicture();
		}
		else{
			picture = PictureHolder.getFrontPicture();
		}
		pictureView.setImageBitmap(picture);
	}

	private void setClickListeners(){
		recaptureContainer.setOnClickListener(this);
		addPageContainer.setOnClickListener(this);
		finishContainer.setOnClickListener(this);
		helpContainer.setOnClickListener(this);
	}

	private void incrementPageCount(){
		// The mode counter goes up by one per saved page, for example from 1 to 2.
		SdkConfig.setMode(SdkConfig.getMode() + 1);
	}

	public void hideProgress() {
		// When the activity is gone or finishing, the flag is left unchanged. Otherwise it is
		// always cleared, even if no dialog exists.
		if (null != getActivity() && !getActivity().isFinishing()) {
			if (progressDialog != null && loading) {
				loading = false;
				progressDialog.cancel();
			} else {
				loading = false;
			}
		}
	}


	public void showProgress(String message) {
		// A second call while loading is true does nothing, so its message is never shown.
		if (!loading) {
			loading = true;
			progressDialog = new ProgressDialog(getActivity());
			Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.progress_load_dialog_bg, null);
			progressDialog.setIndeterminateDrawable(drawable);
			if (null != message) {
				progressDialog.setMessage(message);
			}
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement ReviewListener fails here at attach time.
			listener = (ReviewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onClick(View view) {
		// These actions run only while helper.isHelpShown() is false. The help action sets it to
		// true.
		if (!helper.isHelpShown()) {
			if (R.id.help_container == view.getId()) {
				this.helper.setHelpShown(true);
				showHelpIfNeeded(true);
			}
			if (R.id.add_page_container == view.getId()) {
				// Only the image buttons are disabled; the containers that carry the click
				// listener stay enabled.
				finishButton.setEnabled(false);
				recaptureButton.setEnabled(false);
				addPageButton.setEnabled(false);
				saveCurrent(SaveAction.Save);
			}
			if(R.id.finish_container == view.getId()){
				recaptureButton.setEnabled(false);
				addPageButton.setEnabled(false);
				finishButton.setEnabled(false);
				saveCurrent(SaveAction.SaveAndClose);
			}

			if (R.id.recapture_container == view.getId()) {
				finishButton.setEnabled(false);
				addPageButton.setEnabled(false);
				recaptureButton.setEnabled(false);
				// Recapture leaves without saving the picture.
				listener.onRecapture();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_camera3, container, false);
		bindViews();
		// Add page visibility and the picture are set before the listeners are attached. The hint
		// then shows unless it was dismissed.
		updateAddPageVisibility();
		loadPicture();
		setClickListeners();
		showHelpIfNeeded(false);
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes any open progress dialog when the fragment stops.
		hideProgress();
	}

	public interface ReviewListener {
		void onFinishScan();
		void onRecapture();
	}

	private enum SaveAction {
		Save,
		SaveAndClose
	}

}
