package com.ibm.de.ish.photo.sdk.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupManager;
import android.os.ParcelFileDescriptor;

import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;

/** The backup agent as Android's backup host calls it, after the app started and opened its database. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBackupAgentTest {

    private static ParcelFileDescriptor state(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Test
    public void backupAndRestoreAsTheBackupHostCallsThem() throws Exception {
        // The app (created from the manifest) opened its database: the backup host was told of a change.
        // The SDK's start opens it from a background task.
        BackupManager backup = new BackupManager(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && !shadowOf(backup).isDataChanged(); i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(backup).isDataChanged());

        PhotoBackupAgent agent = BackupAgentController.of(new PhotoBackupAgent()).create().get();
        agent.onBackup(null, BackupDataOutputFactory.newInstance(), state("new-backup"));
        agent.onRestore(BackupDataInputBuilder.newBuilder().build(), 1, state("new-restore"));
        assertTrue(SharedPreferencesManager.getInstance().isRestored());
    }
}
