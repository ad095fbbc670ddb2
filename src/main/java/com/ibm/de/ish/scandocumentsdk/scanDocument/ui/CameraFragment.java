/*
 * Shows the camera preview and handles flash, help and shutter taps. onCreateView binds the views,
 * builds a CameraController on the SurfaceView and a ButtonStatePresenter, and may warn about the
 * picture limit. Each surfaceChanged opens the camera and restores the flash mode saved in the
 * "flash_mode" preferences, with "on" as the default. A shutter tap blocks further taps and starts
 * a ShakeDetector. When shaking stops, autofocus runs; success takes a picture through
 * CapturePictureCallback, while failure shows a panel for 1.5 s and allows capturing again. When
 * onOrientationReady fires, the camera is released and the host activity receives the rotation.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.SdkConfig;
import com.ibm.de.ish.scandocumentsdk.dialog.DialogHelper;
import com.ibm.de.ish.scandocumentsdk.util.Logger;
import com.ibm.de.ish.scandocumentsdk.util.ViewHelper;
import com.ibm.de.ish.scandocumentsdk.scanDocument.PictureHolder;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera.CameraController;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.CapturePictureCallback;
import com.ibm.de.ish.scandocumentsdk.scanDocument.utils.ShakeDetector;

public class CameraFragment extends Fragment implements
        Camera.AutoFocusCallback,
        SurfaceHolder.Callback,
        View.OnClickListener,
        ToolbarController,
        CapturePictureCallback.PictureListener,
        ShakeDetector.ShakeListener {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    ImageButton flashOnButton;
    ImageButton flashAutoButton;
    ImageButton flashOffButton;

    ImageButton helpButton;
    ImageButton flashButton;
    ImageButton shutterButton;

    RelativeLayout topPanel;
    RelativeLayout focusFailedPanel;
    ImageView flashPopup, flashPopupArrow;
    private HintDialog hintDialog;
    /**
     * The host activity, cast in onAttach and cleared in onDetach. onOrientationReady checks it
     * for null.
     */
    RotationListener listener;

    /**
     * Holds "on", "off" or "auto" once chosen. It stays empty when the camera has no flash.
     * onDestroyView saves whatever value it holds.
     */
    private String flashMode = "";

    private LinearLayout helpContainer;
    private LinearLayout shutterContainer;
    private LinearLayout flashContainer;
    /**
     * Created anew on each shutter tap. It is unregistered when shaking stops or in onDestroy.
     */
    ShakeDetector shutterTask;
    View rootView;
    ButtonLayoutController popupController;
    CameraController cameraManager;
    /**
     * Set to false by a shutter tap and back to true only when autofocus fails. While it is false,
     * onClick ignores every tap.
     */
    Boolean canCapture = true;

    @Override
    public void onOrientationReady(int rotation) {
        // The camera is released before the rotation is handed on to the host.
        cameraManager.releaseCamera();
        if (listener != null) {
            listener.onRotation(rotation);
        }
    }

    @Override
    public void attach(Activity activity) {
        // Shows hint number 1 through the HintDialog created in bindViews.
        hintDialog.showHint(activity, 1);
    }

    public interface RotationListener {
        public void onRotation(int rotation);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement RotationListener; any other activity makes attaching fail
            // with ClassCastException.
            listener = (RotationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_camera1, container, false);
        // Must come after the inflate call, because bindViews looks up every view through
        // rootView.
        setupCamera();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the shutter was never tapped.
        if (shutterTask != null) {
            shutterTask.unregister();
        }
        cameraManager.releaseCamera();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Writes to the same preferences file and key that setupFlash reads, so the chosen mode
        // survives to the next camera screen.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("flash_mode", Context.MODE_PRIVATE).edit();
        editor.putString("flash_mode", flashMode);
        editor.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupCamera() {
        // The views must be bound first, because the controller needs the surface view and holder
        // and the click listeners need the containers.
        bindViews();
        cameraManager = new CameraController(getActivity(), surfaceView, surfaceHolder);
        popupController = new ButtonStatePresenter(this);
        bindClickListeners();
        updateCountMessage();

        // Passes the stored "Dialog 1" preference with false. A help tap later passes true.
        popupController.applyFlags(getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("Dialog 1", false), false, getActivity());
        PictureHolder.clearPictures();
    }

    private void bindViews() {
        hintDialog = new HintDialog();
        focusFailedPanel = (RelativeLayout) rootView.findViewById(R.id.autoFocusFailed);
        topPanel = (RelativeLayout) rootView.findViewById(R.id.backgroundPanel);
        shutterButton = (ImageButton) rootView.findViewById(R.id.shutterButton);
        flashButton = (ImageButton)rootView.findViewById(R.id.flashButton);
        helpButton = (ImageButton)rootView.findViewById(R.id.helpBtn);
        flashOnButton = (ImageButton)rootView.findViewById(R.id.icon_flash_on);
        flashAutoButton = (ImageButton)rootView.findViewById(R.id.icon_flash_auto);
        flashOffButton = (ImageButton) rootView.findViewById(R.id.icon_flash_off);

        flashPopup = (ImageView)rootView.findViewById(R.id.flash_popup);
        flashPopupArrow = (ImageView)rootView.findViewById(R.id.flash_popup_arrow);
        // Raised over the popup so the arrow stays visible when both are shown.
        flashPopupArrow.bringToFront();
        ViewHelper helper = ViewHelper.getInstance();
        helper.tint(flashPopupArrow, getResources().getColor(R.color.scan_doc_bottom_actionbar_background));

        surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        // Registers this fragment so that surfaceChanged and surfaceDestroyed open and release the
        // camera.
        surfaceHolder.addCallback(this);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        helpContainer = (LinearLayout)rootView.findViewById(R.id.help_container);
        flashContainer = (LinearLayout)rootView.findViewById(R.id.flash_container);
        shutterContainer = (LinearLayout)rootView.findViewById(R.id.shutter_container);
    }

    private void updateCountMessage(){
        Logger.log(CameraFragment.class.getSimpleName(), "current no of pictures in submission: " + SdkConfig.getMode());

        // For a limit from 2 to 49, a message appears only when getMode equals the limit. For
        // example, limit 10 and mode 10 show message_for_50 formatted with 10 and disable the
        // shutter. Limit 50 warns at 40 and 45 and disables the shutter at 50. Any other limit
        // shows nothing.
        if(SdkConfig.getLimit()>1 && SdkConfig.getLimit() < 50){
            if(SdkConfig.getMode()==SdkConfig.getLimit()){
                DialogHelper.getInstance().showMessage(getActivity(), null, String.format(getString(R.string.message_for_50), SdkConfig.getLimit()));
                shutterContainer.setEnabled(false);
            }
        } else if(SdkConfig.getLimit()==50) {
            switch (SdkConfig.getMode()) {
                case 40:
                    DialogHelper.getInstance().showMessage(getActivity(), null, getString(R.string.message_for_40));
                    break;
                case 45:
                    DialogHelper.getInstance().showMessage(getActivity(), null, getString(R.string.message_for_45));
                    break;
                case 50:
                    DialogHelper.getInstance().showMessage(getActivity(), null, String.format(getString(R.string.message_for_50), 50));
                    shutterContainer.setEnabled(false);
                    break;
            }
        }
    }

    private void setupFlash() {
        // Runs on every surfaceChanged, so the camera is opened again and the stored flash mode
        // applied each time the surface changes.
        cameraManager.openCamera();
        if (cameraManager.hasFlash()) {
            flashMode = getActivity().getSharedPreferences("flash_mode", Context.MODE_PRIVATE).getString("flash_mode","on");
            cameraManager.setFlashMode(flashMode);
            applyFlashIcon();
        } else {
            disableFlashButton(flashButton);
        }
    }

    private void applyFlashIcon() {
        // Any other value, including the empty string, leaves the flash icon unchanged.
        switch (flashMode){
            case "on":
                setFlashIcon(flashButton, R.drawable.icon_flash_on);
                break;
            case "off":
                setFlashIcon(flashButton, R.drawable.icon_flash_off);
                break;
            case "auto":
                setFlashIcon(flashButton, R.drawable.icon_flash_auto);
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setupFlash();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        cameraManager.releaseCamera();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A picture is taken only when focus succeeded, a camera was passed in and the fragment is
        // still attached to an activity. The failure branch handles every other case.
        if (success && camera != null && getActivity() != null) {
            CapturePictureCallback pictureCallback = new CapturePictureCallback(getActivity());
            pictureCallback.setListener(this);
            if (cameraManager.isOpened()) {
                cameraManager.getCamera().takePicture(null, null, pictureCallback);
                // Marked closed straight away, so a repeated focus callback finds it not open and
                // takes no second picture.
                cameraManager.setOpened(false);
            }
        }
        else {
            focusFailedPanel.setVisibility(View.VISIBLE);
            focusFailedPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusFailedPanel.setVisibility(View.GONE);
                }
            }, 1500);
            // Clearing the block lets the next shutter tap start a new capture.
            canCapture = true;
        }
    }

    @Override
    public void onClick(View view) {
        if (this.canCapture) {
            if(view.getId()==R.id.confirmBtn){
                // Runs regardless of whether the help hint is showing.
                disableButtons();
            }
            // While the help hint is shown, every tap below is ignored.
            if(!hintDialog.isHelpShown()){
                if(view.getId()==R.id.help_container){
                    hintDialog.setHelpShown(true);
                    popupController.applyFlags(getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("Dialog 1", false), true, getActivity());
                }
                if(view.getId()==R.id.icon_flash_off) {
                    flashOff();
                    hideFlashPopup();
                }
                if(view.getId()==R.id.flash_container) {
                    // A flash-container tap toggles the popup; choosing one of the three icons
                    // sets that mode and closes the popup.
                    if(flashPopup.getVisibility()==View.VISIBLE){
                        hideFlashPopup();
                    } else {
                        showFlashPopup();
                    }
                }
                if(view.getId()==R.id.icon_flash_on){
                    flashOn();
                    hideFlashPopup();
                }
                if(view.getId()==R.id.icon_flash_auto){
                    flashAuto();
                    hideFlashPopup();
                }
                if(view.getId()==R.id.shutter_container){
                    // Further taps are blocked before the ShakeDetector starts, so a second
                    // shutter tap cannot start another detector.
                    canCapture = false;
                    shutterTask = new ShakeDetector(getActivity(), rootView);
                    shutterTask.setListener(this);
                }
            }
        }
    }

    @Override
    public void onShakeStateChanged(boolean isShaking) {
        // Autofocus starts only once shaking has stopped and unregister returns true. Only a
        // shutter tap sets this fragment as the detector's listener, so shutterTask is set by
        // then.
        if (!isShaking && shutterTask.unregister()) {
            cameraManager.autoFocus(this);
        }
    }

    public void disableButtons(){
        popupController.bindButtons(shutterButton, flashButton, helpButton, topPanel);
    }

    public void hideFlashPopup(){
        // Goes through bindIconsEnabled, which in this class sets the popup, the arrow and the
        // three icons to INVISIBLE.
        popupController.bindIconsEnabled(flashPopup, flashPopupArrow, flashOnButton, flashAutoButton, flashOffButton);
    }

    public void showFlashPopup(){
        // Goes through bindIconsDisabled, which makes the popup and icons VISIBLE and brings the
        // icons above the popup.
        popupController.bindIconsDisabled(flashPopup, flashPopupArrow, flashOnButton, flashAutoButton, flashOffButton);
    }

    public void disableFlashButton(ImageButton button){
        // Disables the given button and greys flashButton's background with a multiply filter.
        button.setEnabled(false);
        flashButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }

    public void flashOff(){
        // Each flash method sets the mode field, updates the icon and applies the mode to the
        // camera. onDestroyView later saves the field.
        flashMode = "off";
        applyFlashIcon();
        cameraManager.setFlashMode(flashMode);
    }

    public void flashOn(){
        flashMode = "on";
        applyFlashIcon();
        cameraManager.setFlashMode(flashMode);
    }

    public void flashAuto(){
        flashMode = "auto";
        applyFlashIcon();
        cameraManager.setFlashMode(flashMode);
    }

    public void setFlashIcon(ImageButton button, int drawable){
        button.setBackgroundResource(drawable);
    }

    @Override
    public void bindButtons(ImageButton confirmBtn, ImageButton flashButton, ImageButton helpBtn, RelativeLayout topPanel) {
        // The net effect is that confirm, flash and help end up enabled and topPanel is hidden.
        // The first two disable calls are undone by the later enables.
        confirmBtn.setEnabled(false);
        flashButton.setEnabled(false);
        confirmBtn.setEnabled(true);
        flashButton.setEnabled(true);
        helpBtn.setEnabled(true);
        topPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindIconsEnabled(ImageView flash_popup, ImageView flash_popup_arrow, ImageButton flashOnButton, ImageButton flashAutoButton, ImageButton flashOffButton) {
        flash_popup.setVisibility(View.INVISIBLE);
        flash_popup_arrow.setVisibility(View.INVISIBLE);
        flashOnButton.setVisibility(View.INVISIBLE);
        flashAutoButton.setVisibility(View.INVISIBLE);
        flashOffButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void bindIconsDisabled(ImageView flash_popup, ImageView flash_popup_arrow, ImageButton flashOnButton, ImageButton flashAutoButton, ImageButton flashOffButton) {
        flash_popup.setVisibility(View.VISIBLE);
        // The popup is raised first and each icon after it, so the icons end up drawn above the
        // popup.
        flash_popup.bringToFront();
        flash_popup_arrow.setVisibility(View.VISIBLE);
        flashOnButton.setVisibility(View.VISIBLE);
        flashOnButton.bringToFront();
        flashAutoButton.setVisibility(View.VISIBLE);
        flashAutoButton.bringToFront();
        flashOffButton.setVisibility(View.VISIBLE);
        flashOffButton.bringToFront();
    }

    private void bindClickListeners() {
        // Shutter, help and flash taps are caught on their containers, not on the buttons inside
        // them. The three flash icons get their own listeners.
        shutterContainer.setOnClickListener(this);
        helpContainer.setOnClickListener(this);
        flashContainer.setOnClickListener(this);
        flashAutoButton.setOnClickListener(this);
        flashOffButton.setOnClickListener(this);
        flashOnButton.setOnClickListener(this);
    }

}
