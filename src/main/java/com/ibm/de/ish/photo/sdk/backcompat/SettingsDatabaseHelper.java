/*
 * Gives a single shared helper for the legacy settings SQLite file at schema version 1. It creates
 * no tables, and its upgrade step only logs, so the file is read as it was left on the device.
 */
package com.ibm.de.ish.photo.sdk.backcompat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;

/**
 * Handling database.
 *
 * @see SQLiteOpenHelper
 */

public class SettingsDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = SettingsDatabaseHelper.class.getName();

    public int state;
    private static SettingsDatabaseHelper instance = null;

    private SettingsDatabaseHelper(final Context context) {
        super(context, "ISHSettings", null, 1);

        this.state = 0;

        LoggingUtil.debug(TAG, "Database constructor");
    }

    /**
     * Internal singleton access method.
     *
     * @return DatabaseHelper
     */
    public static synchronized SettingsDatabaseHelper getInstance() {
        // Built once from the application context. Synchronized so concurrent first calls share
        // one instance.
        if (instance == null) {
            instance = new SettingsDatabaseHelper(SdkConfig.getAppContext().getApplicationContext());
        }
        return instance;
    }

    /**
     * On a brand-new file no settings table exists, so a later SELECT on settings fails with an
     * SQLite error instead of returning no rows.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Nothing to create here
        LoggingUtil.debug(TAG, "onCreate()");
    }

    /**
     * Leaves the schema and data untouched for any version change.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        LoggingUtil.debug(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will alter the DB but trying to conserve the data");
    }
}
