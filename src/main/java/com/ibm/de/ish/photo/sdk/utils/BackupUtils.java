package com.ibm.de.ish.photo.sdk.utils;

import android.app.backup.BackupManager;

import com.ibm.de.ish.photo.sdk.SdkConfig;

/**
 * Provides util methods for the backup feature.
 */
public class BackupUtils {

	/**
	 * Notify the backup manager that the data of the whole app has changed.
	 */
	public static void dataChanged() {
		// The manager is built from the SDK's application context; dataChanged() only asks the
		// framework to schedule a backup and does not run one.
		BackupManager bm = new BackupManager(SdkConfig.getAppContext());
		bm.dataChanged();
	}
}
