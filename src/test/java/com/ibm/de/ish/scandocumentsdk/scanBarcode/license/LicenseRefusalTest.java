/*
 * Checks that a barcode scan started while the engine's license request points at a local stub
 * ends in the missing-license toast and in nothing else. The SDK is initialised on a Robolectric
 * activity, and the stub is opened on the port that the engine's license URL names. The main
 * looper is then pumped until that toast appears. Afterwards the license must be invalid, no
 * barcode may have reached the callback, no activity may have been started and no license key file
 * may exist.
 */
package com.ibm.de.ish.scandocumentsdk.scanBarcode.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.ScanDocumentSdk;
import com.ibm.de.ish.scandocumentsdk.SdkOptions;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import licenseserver.LicenseServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseRefusalTest {

    @Test
    public void refusedLicenceEndsInMissingLicenceAndNoBarcode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanDocumentSdk.getInstance().init(activity.getApplication(), new SdkOptions());
        String missing = activity.getString(R.string.missing_license);
        URI licenseUrl = URI.create(new CEngine(activity, null).getLicenseRequest());
        // The stub listens on this machine, so the license request can only reach it when the
        // URL's host is localhost.
        assertEquals("localhost", licenseUrl.getHost());
        List<String> saved = new ArrayList<>();

        try (LicenseServerStub server = new LicenseServerStub(licenseUrl.getPort())) {
            ScanDocumentSdk.getInstance().startBarcodeScan(activity, saved::add);
            // The loop runs at most 200 rounds of 50 ms, which is about 10 s. Each round idles the
            // main looper so that work posted to it, such as the toast, gets to run.
            for (int i = 0; i < 200 && !missing.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(missing, ShadowToast.getTextOfLatestToast());
            // Exactly one license request reached the stub. The try block closes the stub before
            // the checks below run.
            assertEquals(1, server.requests.get());
        }
        assertFalse(LicenseManager.getInstance().isLicenseValid());
        assertTrue(saved.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A refused license must leave no key file in the app's files directory.
        assertFalse(new File(activity.getFilesDir(), "licensekey.dat").exists());
    }
}
