/*
 * Receives licence events: licence missing, download started, licence ready.
 */
package com.ibm.de.ish.scandocumentsdk.scanBarcode.license.listener;

public interface LicenseListener {
    void onMissingLicense();
    void onDownloadLicense();
    void onLicenseReady();
}
