package com.ibm.de.ish.scandocumentsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ibm.de.ish.scandocumentsdk.exception.SdkException;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.ScanActv;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.license.LicenseManager;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.license.LicenseNotifier;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.callback.BarcodeSaveListener;
import com.ibm.de.ish.scandocumentsdk.scanDocument.MainActivityPhoto;
import com.ibm.de.ish.scandocumentsdk.scanDocument.picture.saving.PictureSaver;

/**
 * Public interface to Scan Document SDK.
 * <p/>
 * This class is a singleton. Use it to start the Barcode or Photo scanning process.
 * The results of the scanning are delivered via the callback given in the method parameters.
 * <p/>
 * Before calling methods from this class make sure that SDK has been properly initialised
 */
public class ScanDocumentSdk {

    /**
     * Self
     */
    private static ScanDocumentSdk instance;

    /**
     * Interface for saving picture after scanning takes place
     */
    private PictureSaver photoCallback;

    /**
     * Callback to be called after barcode has been scanned
     */
    private BarcodeSaveListener barcodeListener;

    // Remembers that a barcode scan was requested while the license was not yet valid
    private boolean waitingForBarcode = false;

    /**
     * Get self
     */
    public static ScanDocumentSdk getInstance() {
        // Created lazily on the first call. Every later call returns the same object, so the
        // listeners stored here are kept between scans.
        if (instance == null) {
            instance = new ScanDocumentSdk();
        }
        return instance;
    }

    /**
     * Check if SDK was initialised properly. It must be checked when methods for scanning are called.
     *
     * @throws SdkException if the SDK was not initialised
     */
    private void checkInitialised() throws SdkException {
        // SdkException is unchecked, so callers are not forced to catch it. It is thrown until
        // init has stored an application context.
        if (!SdkConfig.isInitialised()) throw SdkException.notInitialised();
    }

    /**
     * Initialise barcode scanner: register a license notifier and start the license check
     */
    public void initBarcodeScanner(Activity source) {
        LicenseNotifier notifier = new LicenseNotifier(source);

        // The accepted flag follows waitingForBarcode. It is true when this runs from
        // startBarcodeScan after a failed license check, and false when called directly
        // beforehand.
        if (waitingForBarcode) {
            notifier.setLicenseAccepted(true);
        } else {
            notifier.setLicenseAccepted(false);
        }

        LicenseManager.getInstance().setListener(notifier);
        LicenseManager.getInstance().checkLicense(source);
    }

    /**
     * Open activity for scanning barcodes
     *
     * @param source   - from which activity barcode scanning should be started
     * @param listener - callback interface where to deliver results of the scan
     */
    public void startBarcodeScan(Activity source, BarcodeSaveListener listener) throws SdkException {
        checkInitialised();

        // Stored before the license check, so the listener is kept even when the scan screen does
        // not open yet. ScanActv reads it back through getBarcodeListener.
        barcodeListener = listener;

        if (LicenseManager.getInstance().isLicenseValid()) {
            Intent cameraIntent = new Intent(source, ScanActv.class);
            source.startActivity(cameraIntent);
            // Must follow startActivity directly for the slide transition to apply.
            source.overridePendingTransition(0, R.anim.activity_slide_left);
        } else {
            // Once set, every later initBarcodeScanner call passes true to the notifier.
            waitingForBarcode = true;
            initBarcodeScanner(source);
        }
    }

    /**
     * Open activity for scanning photos
     *
     * @param source    - from which activity photo scanning should be started
     * @param listener  - listener for delivering saved picture to the customers callback for processing
     * @param photoType - type of the photo, stored as the current mode
     */
    public void startPhotoScan(Activity source, PictureSaver listener, int photoType) throws SdkException {
        checkInitialised();

        photoCallback = listener;

        // The mode is stored before the activity starts, so it is in place when the photo screen
        // opens.
        SdkConfig.setMode(photoType);

        Intent cameraIntent = new Intent(source, MainActivityPhoto.class);
        source.startActivity(cameraIntent);
        source.overridePendingTransition(0, R.anim.activity_slide_left);
    }

    /**
     * Initialise the SDK with the options provided by the user
     *
     * @param myActv  - Application instance
     * @param options - Configuration options, chosen by the user
     */
    public void init(Application myActv, SdkOptions options) {
        // Must run before either start method, otherwise checkInitialised throws.
        SdkConfig.configure(myActv, options);
    }

    /**
     * get listener to receive the result of picture capture and further processing
     */
    public PictureSaver getPhotoCallback() {
        return photoCallback;
    }

    public BarcodeSaveListener getBarcodeListener() {
        return barcodeListener;
    }
}
