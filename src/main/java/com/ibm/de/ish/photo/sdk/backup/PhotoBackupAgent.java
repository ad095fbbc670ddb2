package com.ibm.de.ish.photo.sdk.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import java.io.File;
import java.io.IOException;

/**
 * Backs up the listed preference files and both database files. The lock serialises backup and
 * restore.
 */
public class PhotoBackupAgent extends BackupAgentHelper {

	/**
	 * Held by onBackup and onRestore, so any code that holds it cannot run alongside a backup or
	 * restore.
	 */
	public static final Object lock = new Object();
	
	// fails class loading when the backup API is not available
	static {
		try {
			Class.forName("android.app.backup.BackupManager");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void setupPreferencesBackup() {
		SharedPreferencesBackupHelper shaPrefBackup = new SharedPreferencesBackupHelper(
				this, "com.ibm.de.ish.photo.sdk", "com.ibm.de.ish.photo.sdk",
				"ish.de.ibm.com.bluepostboxsdk",
				"com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager");
		addHelper("prefs_backup_key", shaPrefBackup);
	}

	private void setupFileBackup() {
		// Paths resolve against getFilesDir(), which is overridden below to the app data dir, so
		// they point into its databases directory.
		FileBackupHelper dbBackup = new FileBackupHelper(this,
				"databases/BluePostBoxDB.db", "databases/PhotoSdkDB.db");
		addHelper("db_backup_key", dbBackup);
	}

	@Override
	public void onCreate() {
		setupPreferencesBackup();
		setupFileBackup();
	}

	// returns the app's data dir instead of its files dir, so that the
	// FileBackupHelper paths resolve relative to the parent dir
	@Override
	public File getFilesDir() {
		return super.getFilesDir().getParentFile();
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		synchronized (lock) {
			super.onBackup(oldState, data, newState);
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		synchronized (lock) {
			// The restore flag is set before the lock is released, so code that takes the lock
			// afterwards sees it.
			super.onRestore(data, appVersionCode, newState);

			// The preferences this process already read are read again from the restored file, so
			// the flag is written into the restored values instead of over them.
			getSharedPreferences(SharedPreferencesManager.class.getName(), MODE_MULTI_PROCESS);
			// notify other components in app that a restore happened
			SharedPreferencesManager.getInstance().setIsRestored(true);
		}
	}

}
