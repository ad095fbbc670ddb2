/*
 * Opens the legacy SQLite data file through one shared helper and handles its schema version. It
 * creates nothing on a fresh file. When an older file is opened, it either drops the old message
 * and invoice tables or sets preference flags that request a back-compat import.
 */
package com.ibm.de.ish.photo.sdk.backcompat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

/**
 * Handling database.
 *
 * @see SQLiteOpenHelper
 */

public class DataDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DataDatabaseHelper.class.getName();

    public int state;
    private static DataDatabaseHelper instance = null;

    private DataDatabaseHelper(final Context context) {
        // Version 6 is the target, so opening a file stored with a lower version makes the
        // platform call onUpgrade with that old number.
        super(context, "ISHdata", null, 6);
        this.state = 0;
        LoggingUtil.debug(TAG, "Database constructor");
    }

    /**
     * Built once from the application context and reused. Synchronized so that concurrent first
     * callers get the same object.
     */
    public static synchronized DataDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DataDatabaseHelper(SdkConfig.getAppContext().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Nothing to create here
        LoggingUtil.debug(TAG, ".onCreate()");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        String logMsg = "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will alter the DB but trying to conserve the data ";
        LoggingUtil.debug(TAG, logMsg);
        // Example: a file at version 4 loses both tables, while a file at version 5 keeps its data
        // and only sets the two import flags.
        if (oldVersion < 5) {
            // A drop fails when the table is already gone, and the exception is swallowed so the
            // upgrade still completes.
            try {
                db.execSQL("drop table messages");
                db.execSQL("drop table invoices");
            } catch (Exception e) {
                // Failure ignored
            }
        } else {

            SharedPreferencesManager.getInstance().setIsBackCompatImportRequired(true);
            SharedPreferencesManager.getInstance().setIsUpgratedFromFirstVersion(true);
        }
    }

}
