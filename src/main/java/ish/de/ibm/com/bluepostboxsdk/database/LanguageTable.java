/*
 * Stores one row per language in the Language table, found by ISO code, with its name,
 * localization file checksum and file path. saveLanguage is the upsert entry point: it looks up
 * the code with getLanguage, asks the SDK manager to download the language file when the stored
 * checksum differs, then updates or inserts the row through toContentValues. setLanguageFilePath
 * later writes only the path for a code. getLanguage and getAllLanguages map rows back with
 * readLanguage, and each method that uses the database calls the inherited open() first.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.LanguageRepository;
import ish.de.ibm.com.bluepostboxsdk.service.BluePostBoxManager;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageTable extends DatabaseController implements LanguageRepository {

    private final static String TAG = LanguageTable.class.getName();

    private static LanguageTable instance;

    private LanguageTable() {
        super();
    }

    /**
     * Created on the first call and returned unchanged afterwards, so all callers share this
     * instance and its database handle.
     */
    public static LanguageTable getInstance() {
        if (instance == null) {
            instance = new LanguageTable();
        }
        return instance;
    }

    /**
     * Overwrites the name, ISO code, checksum and path on every row whose languageISO matches. _id
     * is not among the values, so row ids stay the same. Only saveLanguage calls this, after its
     * checksum check.
     */
    private void updateLanguage(Language language) {
        ContentValues values = toContentValues(language);

        open();
        // the ISO code is bound as an argument; a null code matches the text "null"
        int affectedRows = (database.update(getTableName(), values,
                StrUtils.getString("languageISO", "=?"),
                new String[] { String.valueOf(language.getLanguageISO()) }));

        LoggingUtil.debug(
                TAG,
                "updateLanguage() with iso " + language.getLanguageFilePath() + " affected rows:"
                        + affectedRows);
    }

    /**
     * Reads the cursor's current row. If a column is missing, getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public Language readLanguage(Cursor cursor) {
        Language language = new Language();
        int id = cursor.getInt(cursor
                .getColumnIndexOrThrow("_id"));
        String languageName = cursor.getString(cursor
                .getColumnIndexOrThrow("languageName"));
        String languageISO = cursor.getString(cursor
                .getColumnIndexOrThrow("languageISO"));
        String localizationFileChecksum = cursor
                .getString(cursor
                        .getColumnIndexOrThrow("localizationFileChecksum"));
        String languageFilePath = cursor.getString(cursor
                .getColumnIndexOrThrow("languageFilePath"));
        language.setId(id);
        language.setLanguageName(languageName);
        language.setLanguageISO(languageISO);
        language.setLocalizationFileChecksum(localizationFileChecksum);
        language.setLanguageFilePath(languageFilePath);
        return language;
    }

    /**
     * Returns the first matching row, or null when none matches. An exception is rethrown after
     * finally has closed the cursor, and a null isoCode is bound as the text null through
     * String.valueOf.
     */
    public Language getLanguage(String isoCode) {
        Language language = null;
        Cursor cursor = null;
        open();
        try {
            cursor = database.query(
                    getTableName(),
                    null,
                    StrUtils.getString("languageISO", "=?"),
                    new String[] { String.valueOf(isoCode) }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    language = readLanguage(cursor);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return language;
    }

    /**
     * Upsert keyed on the ISO code. The checksum comparison must run before updateLanguage, which
     * overwrites the stored checksum. A differing checksum requests a new download of the language
     * file.
     */
    public void saveLanguage(Language language) {
        // A stored row with a null checksum makes the equals call throw NullPointerException. A
        // null incoming checksum against a non-null stored one counts as a change and triggers the
        // download.
        Language originalLanguage = getLanguage(language.getLanguageISO());
        if (originalLanguage != null) {
            if (!originalLanguage.getLocalizationFileChecksum().equals(language.getLocalizationFileChecksum())) {
                BluePostBoxManager.getInstance().downloadLanguageFile(language.getLanguageISO());
            }
            updateLanguage(language);
        } else {
            insertLanguage(language);
        }
    }
    
    /**
     * Changes only languageFilePath on rows with this ISO code. If no row matches, nothing is
     * inserted, and the update count is not checked.
     */
    public void setLanguageFilePath(String iso, String filePath) {
        ContentValues values = new ContentValues();
        open();
        values.put("languageFilePath", filePath);
        database.update(getTableName(), values, StrUtils.getString("languageISO", "=?"),
                new String[] { String.valueOf(iso) });
        LoggingUtil.debug(TAG, "setLanguageFilePath() for language with iso " + iso);
    }

    @Override
    protected String getTableName() {
        return "Language";
    }

    /**
     * A failed insert is logged and swallowed, so saveLanguage returns normally even when no row
     * was written.
     */
    public void insertLanguage(Language language) {
        ContentValues cv = toContentValues(language);
        open();
        try {
            database.insertOrThrow(getTableName(), null, cv);
            LoggingUtil.debug(TAG, "Insert new language with iso: " + language.getLanguageISO());
        } catch (SQLException se) {
            LoggingUtil
                    .error(TAG,
                            "Exception while inserting new language with iso: " + language.getId());
        }
    }

    /**
     * Leaves _id out, so the database assigns it on insert and an update keeps the existing one.
     * Null fields are stored as SQL NULL.
     */
    public ContentValues toContentValues(Language language) {
        ContentValues valuesForSaving = new ContentValues();
        valuesForSaving.put("languageName",
                language.getLanguageName());
        valuesForSaving.put("languageISO",
                language.getLanguageISO());
        valuesForSaving.put("localizationFileChecksum",
                language.getLocalizationFileChecksum());
        valuesForSaving.put("languageFilePath",
                language.getLanguageFilePath());
        return valuesForSaving;
    }

    /**
     * Returns an empty list, never null, when the table has no rows, and it rethrows query errors
     * after closing the cursor in finally. Rows come from the inherited queryAll() and are read
     * from the first row onward.
     */
    public List<Language> getAllLanguages() {
        List<Language> languages = new ArrayList<Language>();
        open();
        Cursor cursor = null;
        try {
            cursor = queryAll();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Language language = readLanguage(cursor);
                    languages.add(language);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return languages;
    }

}
