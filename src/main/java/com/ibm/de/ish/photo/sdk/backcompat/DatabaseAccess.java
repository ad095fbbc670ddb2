/*
 * Base for back-compat readers that use two legacy SQLite files. One is a data database that
 * subclasses open on demand into the protected field. The other is a settings database used only
 * to rebuild the old app key. loadBackCompatSettings reads every settings row, Base64-decodes its
 * value and sorts it into a BackCompatSettings by key. It then derives a master key from pass and
 * salt and uses it to decrypt the stored app key.
 */
package com.ibm.de.ish.photo.sdk.backcompat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityAPI;

/**
 * Handling database calls.
 *
 * @see SqlBase
 */
public abstract class DatabaseAccess extends SqlBase {
    private static final String TAG = DatabaseAccess.class.getName();
    protected SQLiteDatabase database;
    /**
     * Cached handle to the settings file, reopened whenever it is null or has been closed.
     */
    private SQLiteDatabase settingsDatabase;

    protected DatabaseAccess() {
    }

    /**
     * Open settings database
     */
    private synchronized void openSettingsDatabase() {
        if (this.settingsDatabase == null || !this.settingsDatabase.isOpen()) {
            this.settingsDatabase = SettingsDatabaseHelper.getInstance().getWritableDatabase();
        }
    }

    /**
     * Read all entries from table.
     *
     * @param db    database
     * @param table database table name
     */
    protected Cursor queryAll(final SQLiteDatabase db, final String table) {
        String query = "SELECT  * FROM " + table;
        return db.rawQuery(query, null);
    }


    /**
     * Delete from specified table by id.
     *
     * @param id    ID of item to delete
     * @param table Database table name
     * @param db    Database object to delete item from
     */
    public void deleteById(final SQLiteDatabase db, final int id, final String table) {
        String wc = StrUtils.getString("_id", "=", id);
        // The result is the number of rows removed, which is 0 when no row has that id.
        int deleted = db.delete(table, wc, null);
        LoggingUtil.debug(this.TAG, " successfully removed " + deleted
                + " item from " + table);
    }


    /**
     * Open database
     */
    public synchronized void openDatabase() {
        // An open handle is reused, so subclasses can call this before every query without opening
        // the file twice.
        if (this.database == null || !this.database.isOpen()) {
            this.database = DataDatabaseHelper.getInstance().getWritableDatabase();
        }
    }

    protected BackCompatSettings loadBackCompatSettings() throws Exception {
        this.openSettingsDatabase();
        BackCompatSettings backcompatSettings = new BackCompatSettings();

        String query = "SELECT  * FROM settings";
        // Every row of the table is read, and rows whose key is empty or is not one of the four
        // names are skipped.
        Cursor c = this.settingsDatabase.rawQuery(query, null);

        try {
            if (c != null && c.moveToFirst()) {
                do {
                    String key = c.getString(c.getColumnIndexOrThrow("settingKey"));
                    String value = c.getString(c.getColumnIndexOrThrow("settingValue"));
                    SecurityAPI securityAPI = BluePostBoxSDK.getInstance().securityAPI;
                    byte[] encryptedValue = SecurityAPI.fromBase64(value);

                    if (!StrUtils.isNullOrEmpty(key)) {

                        // If a key appears in more than one row, the later row's value replaces
                        // the earlier one.
                        if (key.equals("appKey")) {
                            backcompatSettings.setAppKey(encryptedValue);
                        } else if (key.equals("ivLocal")) {
                            backcompatSettings.setIvLocal(encryptedValue);
                        } else if (key.equals("pass")) {
                            backcompatSettings.setPass(encryptedValue);
                        } else if (key.equals("salt")) {
                            backcompatSettings.setSalt(encryptedValue);
                        }
                    }
                } while (c.moveToNext());
            }
        } finally {
            // Closed in finally so a failed column lookup or decode does not leak the cursor,
            // while the exception still reaches the caller.
            if (c != null) {
                c.close();
            }
        }

        // The app key is decrypted only when one was found and is non-empty; otherwise
        // decryptedAppKey stays null.
        if (backcompatSettings.getAppKey() != null && backcompatSettings.getAppKey().length > 0) {
            // The master key comes from pass and salt, and the app key is then decrypted with it,
            // the local IV and the salt.
            byte[] backcompatKey = Security.generateMasterKeyForBackCompat(backcompatSettings.getPass(), backcompatSettings.getSalt());

            backcompatSettings.setDecryptedAppKey(Security.decryptForBackCompatAsByte(backcompatKey, backcompatSettings.getAppKey(), backcompatSettings.getIvLocal(), backcompatSettings.getSalt()));
        }

        return backcompatSettings;
    }
}
