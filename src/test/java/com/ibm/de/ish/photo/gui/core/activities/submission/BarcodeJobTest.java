/*
 * Checks barcode scanning when the licence server refuses. A LicenseServerStub listens on the port
 * taken from the engine's own licence request URL. Each tap on the scan button must end with the
 * missing_license toast, and the stub must count two requests. Afterwards no ScanActv is open and
 * the submission list holds no documents.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews.EmptyCompoundExpandableList;
import com.ibm.de.ish.scandocumentsdk.scanBarcode.ScanActv;
import com.welvavik.products.inigma_sdk_pro.sdk_pro.engine.CEngine;

import java.net.URI;

import licenseserver.LicenseServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

/** Barcode from the program's start: the licence server refuses, the user sees the licence messages, nothing is saved. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeJobTest {

    @Test
    public void refusedLicenceShowsTheMessageAndSavesNoBarcode() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        host.click(R.id.main_submission_btn);
        SubmissionScreenActv screen = host.runUntilScreen(SubmissionScreenActv.class, 10_000);
        // A separate CEngine builds the licence request only so that its URL reveals which port to
        // stub.
        int port = URI.create(new CEngine(screen, null).getLicenseRequest()).getPort();
        String missing = host.app().getString(R.string.missing_license);
        // try-with-resources closes the stub before the final checks, which only look at the app's
        // state.
        try (LicenseServerStub licenses = new LicenseServerStub(port)) {
            host.click(R.id.scann_btn);
            host.runUntil("the licence message", 10_000, () -> missing.equals(ShadowToast.getTextOfLatestToast()));
            // A second tap asks the licence server again and is refused again.
            host.click(R.id.scann_btn);
            // The toast text is the same for both refusals, so the stub's request count is what
            // proves the second round happened.
            host.runUntil("the second request", 10_000, () -> licenses.requests.get() == 2);
            // The extra 500 ms let the second refusal's toast appear before its text is compared.
            host.advance(500);
            assertEquals(missing, ShadowToast.getTextOfLatestToast());
        }
        assertFalse(host.currentActivity() instanceof ScanActv);
        // Zero groups shows the refused scans saved nothing to the submission.
        assertEquals(0, ((EmptyCompoundExpandableList) host.view(R.id.container)).getListView().getExpandableListAdapter().getGroupCount());
    }
}
