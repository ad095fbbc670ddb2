/*
 * Runs the full app, then uses BackupHost to take a backup, wipe the device state and restore it.
 * The submission helper wraps an SDK call's callback and waits on the host for its answer. The
 * barcode helper reads the EA code of the first document in the first folder. After the restore,
 * the test compares the app identifier, the completed registration, the unsent barcode and the
 * preferences against the state before the backup.
 */
package com.ibm.de.ish.photo.sdk.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;

import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.BackupDataEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import apphost.AppHost;
import apphost.BackupHost;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

/**
 * The backup agent as Android's backup host calls it: a registered app with an unsent barcode is
 * backed up, its data is gone on a new device, the restore brings both databases and the
 * preferences back and the next start sees the restored registration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupHost.FileHelpers.class)
public class PhotoBackupAgentTest {

    /**
     * Waits up to 20 s; a failure answer puts an exception in the slot, and the cast to Submission
     * then throws.
     */
    private static Submission submission(AppHost host, Consumer<SubmissionCallback> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new SubmissionCallback() {
            public void onSuccess(Response<Submission> response) { result.set(response.getBody()); }
            public void onFailure(PhotoSdkException exception) { result.set(exception); }
        });
        host.runUntil("the submission", 20_000, () -> result.get() != null);
        return (Submission) result.get();
    }

    private static String barcode(Submission submission) {
        return submission.getFolders().get(0).getSupportingDocuments().get(0).getBarcode().getEaCode();
    }

    @Test
    public void bothDatabasesAndThePreferencesComeBackOnANewDevice() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        // The app's database opens told the backup host of a change.
        assertTrue(shadowOf(new BackupManager(RuntimeEnvironment.getApplication())).isDataChanged());
        // Read before the backup so the restored identifier can be compared against it.
        String appId = BluePostBoxSDK.getInstance().getAppIdentifier();
        // The barcode saved with -1 is the one expected back in the unsent submission after the
        // restore.
        submission(host, c -> PhotoSDK.getInstance().saveBarcode(-1, "eA1123456789", c));

        List<BackupDataEntity> backup = BackupHost.backup();
        BackupHost.newDevice();
        // After newDevice no registration exists, so every value checked below can only come from
        // the restore.
        assertNull(PhotoSDK.getInstance().getDefaultRegistration());
        BackupHost.restore(backup);

        assertEquals(appId, BluePostBoxSDK.getInstance().getAppIdentifier());
        assertTrue(PhotoSDK.getInstance().getDefaultRegistration().isCompleted());
        // The unsent submission is fetched through the SDK again, proving the submission database
        // came back.
        assertEquals("eA1123456789", barcode(submission(host, c -> PhotoSDK.getInstance().getUnsentSubmission(c))));
        assertEquals(2, SharedPreferencesManager.getInstance().getNextIndex());
        assertTrue(SharedPreferencesManager.getInstance().isRestored());
        // A cold start with the restored data must reach the main screen within 30 s.
        host.coldStart();
        host.runUntilScreen(MainScreenActv.class, 30_000);
    }
}
