package com.ibm.de.ish.scandocumentsdk.scanBarcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.ScanDocumentSdk;
import com.ibm.de.ish.scandocumentsdk.SdkConfig;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.callback.BarcodeSaveListener;
import com.ibm.de.ish.scandocumentsdk.scanDocument.camera2.CameraHelper;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.LicenseSdk;

/**
 * Taking pictures for barcode recognition and displaying results
 */
public class ScanActv extends AppCompatActivity implements LicenseSdk.SdkListener {

    private LinearLayout shakeMessage;
    private Button cancelButton;
    private FrameLayout previewFrame;
    /**
     * Static, so it is shared by all instances of this activity, and stopPreview acts on the
     * scanner created last.
     */
    private static LicenseSdk scanner;

    // Whether a retry is pending
    private boolean retryPending = false;

    // Dialog with error message
    private AlertDialog errorDialog;

    /**
     * Check the camera state and show a message if the camera is in use
     */
    private void showCameraInUse() {
        // The toast is shown when isCameraAvailable returns true.
        if (CameraHelper.getInstance().isCameraAvailable()) {
            CharSequence text = getString(R.string.camera_in_use_message);
            int duration = Toast.LENGTH_SHORT;

            // Uses the application context, which exists only after the SDK was initialised.
            Toast toast = Toast.makeText(SdkConfig.getAppContext(), text, duration);
            toast.show();
        }
    }

    /**
     * Perform
     * findViewById
     * in the global scope
     */
    private void bindViews() {
        previewFrame = (FrameLayout) findViewById(R.id.scanning_frame);
        cancelButton = (Button) findViewById(R.id.cancel_scan_btn);
        shakeMessage = (LinearLayout) findViewById(R.id.shakeMsg);
    }

    /**
     * Cancel button and press event
     */
    private void setupCancel() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelScan();
                overridePendingTransition(0, R.anim.activity_slide_right);
            }
        });
    }

    /**
     * Cancel the process of taking picture and finish the activity
     */
    private void cancelScan() {
        finish();
    }

    /**
     * On barcode results
     */
    @Override
    public void onSymbolDecoded(final int type, final int toType, final byte[] data) {
        // The handling touches views, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopPreview();

                // The bytes are decoded with the platform default charset.
                final String resultLabel = new String(data);
                final BarcodeSaveListener listener = ScanDocumentSdk.getInstance().getBarcodeListener();

                // Without a listener, the activity stays open with the preview already stopped.
                if (listener != null) {
                    listener.saveBarcode(resultLabel);
                    shakeMessage.setVisibility(View.INVISIBLE);
                    finish();
                }
            }
        });
    }

    /**
     * Show error message
     *
     * @param source - activity where the dialog is shown
     * @param toShow - message to be displayed
     */
    public void showError(Activity source, String toShow) {
        // Only one error dialog is shown at a time. It is skipped for a null or finishing
        // activity.
        if ((source != null) && ((!source.isFinishing()) && ((errorDialog == null) || (!errorDialog.isShowing())))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(source);
            builder.setTitle(R.string.error);
            builder.setMessage(toShow);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // remove error dialog, so it can be shown again
                    dialog.dismiss();

                    // finish current activity as well
                    onBackPressed();

                }
            });
            errorDialog = builder.create();
            errorDialog.setCanceledOnTouchOutside(false);
            // Only OK closes it, and OK also leaves the activity through onBackPressed.
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    /**
     * On error callback
     */
    @Override
    public void onError(final int i) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                stopPreview();

                // message to be shown to the user
                String msg = "";

                // -1 and -2 share one message. Codes not listed here, and 0 without a pending
                // retry, leave msg empty, and the dialog is still shown.
                switch (i) {

                    case -1:
                        msg = getString(R.string.scan_err_2);
                        break;

                    case -2:
                        msg = getString(R.string.scan_err_2);
                        break;

                    case -3:
                        msg = getString(R.string.scan_err_3);
                        break;

                    case -6:
                        msg = getString(R.string.scan_err_5);
                        break;

                    case 0:
                        if (retryPending) {
                            msg = getString(R.string.scan_err_1);
                        }
                        break;

                    case -5:
                        msg = getString(R.string.scan_err_4);
                        break;
                }

                // reset control variables
                retryPending = false;

                // show error message
                showError(ScanActv.this, msg);

            }
        });
    }

    /**
     * Start camera preview and barcode scanning
     */
    void startPreview() {
        @SuppressWarnings("deprecation")
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // A new scanner is created on every resume and replaces the static one.
        scanner = new LicenseSdk(this, this);

        // The rectangle covers the whole display, using the deprecated getWidth and getHeight.
        Rect screenSize = new Rect(0, 0, width, height);

        ViewGroup camera = scanner.start(screenSize, 6143, 2, 0);

        // A null result adds nothing to the frame.
        if (camera != null) {
            previewFrame.addView(camera);
        }
    }

    /**
     * Stop preview from operating and executing operations in the background
     */
    void stopPreview() {
        // scanner is null before the first resume, so this check avoids a crash.
        if (scanner != null) {
            scanner.stop();
        }
    }

    /**
     * Create activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_actv);

        // bindViews must run before setupCancel, which uses cancelButton.
        this.showCameraInUse();
        this.bindViews();
        this.setupCancel();
    }

    /**
     * Go on pause
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Paired with startPreview in onResume, so the preview runs only while the activity is in
        // front.
        stopPreview();
    }

    /**
     * Resume operations
     */
    @Override
    protected void onResume() {
        super.onResume();

        startPreview();
    }

    /**
     * Close current activity if it was stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means that leaving this screen ends the scan. The user comes back to
        // the calling activity, not to this one.
        finish();
    }
}
