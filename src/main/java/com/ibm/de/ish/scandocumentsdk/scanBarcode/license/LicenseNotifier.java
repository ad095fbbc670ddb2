/*
 * Turns LicenseListener events into short toasts on the given activity, and starts a barcode scan
 * once the licence is ready. The two toasts are posted to the activity's UI thread and skipped
 * while it is finishing. A scan starts only after setLicenseAccepted(true) has been called on any
 * instance, because the flag is static.
 */
package com.ibm.de.ish.scandocumentsdk.scanBarcode.license;

import android.app.Activity;
import android.widget.Toast;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.ScanDocumentSdk;
import com.ibm.de.ish.scandocumentsdk.SdkConfig;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.callback.BarcodeSaveListener;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.license.listener.LicenseListener;

public class LicenseNotifier implements LicenseListener {

    private Activity activity;
    /**
     * Static, so a value set through one notifier is seen by every other instance.
     */
    private static boolean licenseAccepted = false;

    public LicenseNotifier(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMissingLicense() {
        // Posted with runOnUiThread so the toast is shown from the UI thread whichever thread
        // calls this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing()) {
                    Toast.makeText(SdkConfig.getAppContext(), SdkConfig.getAppContext().getString(R.string.missing_license), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setLicenseAccepted(boolean accepted){
        licenseAccepted = accepted;
    }

    @Override
    public void onDownloadLicense() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!activity.isFinishing()) {
                    Toast.makeText(SdkConfig.getAppContext(), SdkConfig.getAppContext().getString(R.string.download_license), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onLicenseReady() {
        if (licenseAccepted) {
            // Runs on the calling thread. The activity must also implement BarcodeSaveListener,
            // otherwise the cast throws ClassCastException.
            ScanDocumentSdk.getInstance().startBarcodeScan(activity, (BarcodeSaveListener)activity);
        }
    }
}
