/*
 * Fetches a licence for the barcode engine in the background and reports the outcome to one
 * LicenseListener. checkLicense creates the LicenseSdk on first use, passing this manager as its
 * SdkListener. While the engine is not ready and no task is pending, it tells the listener a
 * download is starting and then either runs a LicenseTask or shows a no-connection toast. The
 * licenseChecking flag is set when a task is built and cleared in onError, where result codes are
 * turned into listener calls. setListener must run before checkLicense for the download notice to
 * reach a listener.
 */
package com.ibm.de.ish.scandocumentsdk.scanBarcode.license;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.license.listener.LicenseListener;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.LicenseSdk;

/**
 * Singleton that starts the licence download and passes the LicenseSdk result codes to one LicenseListener.
 * Calls for later screens reuse the same LicenseSdk instance.
 */
public class LicenseManager implements LicenseSdk.SdkListener {

    private static LicenseManager instance;
    private volatile LicenseSdk sdk;
    /**
     * Set to true in the LicenseTask constructor and back to false in onError. While it is true,
     * checkLicense starts no further download.
     */
    private boolean licenseChecking = false;
    private LicenseListener listener;

    private LicenseManager(){

    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * Returns true only when there is an active network that is connected or connecting. A null
     * active network gives false.
     */
    private boolean isNetworkAvailable(Activity activityToCheckNetwork) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activityToCheckNetwork.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The LicenseSdk instance is built once, with the first activity passed in, and kept afterwards. A
     * download starts only while the licence is invalid and no task is pending.
     */
    public void checkLicense(Activity activityToCheckNetwork) {

        if (sdk == null)
            sdk = new LicenseSdk(activityToCheckNetwork, this);

        if (!isLicenseValid() && !licenseChecking) {
            // The download notice is sent before the network check, so the listener gets it even
            // when the device is offline.
            if (listener != null) {
                listener.onDownloadLicense();
            }
            if(isNetworkAvailable(activityToCheckNetwork)) {
                new LicenseTask(sdk).execute();
            } else if(!activityToCheckNetwork.isFinishing()){
                Toast.makeText(activityToCheckNetwork, activityToCheckNetwork.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void setListener(LicenseListener listener) {
        this.listener = listener;
    }

    /**
     * Needed to satisfy SdkListener. Decoded symbols are ignored by the licence manager.
     */
    @Override
    public void onSymbolDecoded(int i, int i1, byte[] bytes) {

    }

    // -3 reports a missing licence, 0 a ready one
    @Override
    public void onError(int i) {
        // The flag is cleared first for every code, so a new download can start after any result.
        // Codes other than -3 and 0 reach no listener.
        licenseChecking = false;
        if (i == -3) {
            if (listener != null) {
                listener.onMissingLicense();
            }
            return;
        }

        if (i == 0) {
            if (listener != null) {
                listener.onLicenseReady();
            }
        }
    }

    /**
     * False until checkLicense has created the LicenseSdk instance.
     */
    public boolean isLicenseValid() {
        return sdk != null && sdk.isEngineReady();
    }

    /**
     * Calls acquireLicense on a worker thread. The task always returns null; results arrive
     * through this manager's SdkListener callbacks.
     */
    private class LicenseTask extends AsyncTask<Void, Void, Void> {
        private final LicenseSdk sdk;

        public LicenseTask(LicenseSdk sdk) {
            if (sdk == null)
                throw new IllegalArgumentException("SDK: null");
            this.sdk = sdk;
            // Set on the calling thread before execute runs, so a checkLicense call made straight
            // afterwards already sees a pending task.
            licenseChecking = true;
        }

        protected Void checkInBackground(Void... params) {
            sdk.acquireLicense();
            return null;
        }

        /**
         * Only runs AsyncTask's default post-execute step; no listener is told anything here.
         */
        protected void finishCheck(Void param) {
            super.onPostExecute(param);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return checkInBackground(params);
        }

        @Override
        protected void onPostExecute(Void param) {
            finishCheck(param);
        }
    }

}
