/*
 * Reads and writes provider rows in the "Providers" table through the database handle inherited
 * from DatabaseController. Each public method calls open() before it touches that handle.
 * cursorToProvider turns rows into Provider objects and toContentValues turns Provider objects
 * into rows, so the two must agree on column names and encodings. saveProvider looks the ID up
 * with findProvider, then calls updateProvider or insertProvider. Deleting only sets a flag, which
 * getAllProviders filters on; findProvider, findDefaultProvider and getProvidersWithMessages still
 * return flagged rows.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderRegistrationStatusColumns;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class ProviderDao extends DatabaseController implements ProviderRegistrationStatusColumns {

    /**
     * Lazily created shared instance returned by getInstance; the private constructor leaves
     * getInstance as the only way to get one.
     */
    private static ProviderDao instance;
    private static final String logTag = ProviderDao.class.getName();

    private ProviderDao() { }

    public static ProviderDao getInstance() {
        if (instance == null) {
            instance = new ProviderDao();
        }
        return instance;
    }

    /**
     * Expects the cursor to sit on a row already and does not move it. Integer flag columns become
     * true only when they hold exactly 1, so 0 or any other number gives false.
     * StrUtils.deserializeToStringArray turns the two blob columns back into string arrays; it is
     * the counterpart of the byte-array getters used in toContentValues. getColumnIndexOrThrow
     * throws IllegalArgumentException if the query did not select one of these columns.
     */
    private Provider cursorToProvider(Cursor providersCursor) {
        Provider provider = new Provider();
        String providerId = providersCursor.getString(providersCursor.getColumnIndexOrThrow("providerID"));
        boolean isDefault = providersCursor.getInt(providersCursor.getColumnIndexOrThrow("isDefaultProvider")) == 1;
        boolean requiresTwoStep = providersCursor.getInt(providersCursor.getColumnIndexOrThrow("requiresTwoStep")) == 1;
        String displayName = providersCursor.getString(providersCursor.getColumnIndexOrThrow("displayName"));
        String fullName = providersCursor.getString(providersCursor.getColumnIndexOrThrow("fullName"));
        String icon = providersCursor.getString(providersCursor.getColumnIndexOrThrow("icon"));
        boolean encryptedMasterkey = providersCursor.getInt(providersCursor.getColumnIndexOrThrow("encryptedMasterKey")) == 1;
        boolean requiresPassword = providersCursor.getInt(providersCursor.getColumnIndexOrThrow("requiresPassword")) == 1;
        int type = providersCursor.getInt(providersCursor.getColumnIndexOrThrow("type"));
        String[] supportedLanguages = StrUtils.deserializeToStringArray(providersCursor.getBlob(providersCursor.getColumnIndexOrThrow("supportedLanguages")));
        String[] supportedCountries = StrUtils.deserializeToStringArray(providersCursor.getBlob(providersCursor.getColumnIndexOrThrow("supportedCountries")));

        provider.setProviderID(providerId);
        provider.setIsDefault(isDefault);
        provider.setRequiresTwoStep(requiresTwoStep);
        provider.setDisplayName(displayName);
        provider.setFullName(fullName);
        provider.setIcon(icon);
        provider.setEncryptedMasterKey(encryptedMasterkey);
        provider.setType(type);
        provider.setSupportedLanguages(supportedLanguages);
        provider.setSupportedCountries(supportedCountries);
        provider.setRequiresPassword(requiresPassword);
        return provider;
    }

    /**
     * Builds the full column set for both insert and update. isDeleted is always written as false,
     * so updating or saving a provider that markProviderAsDeleted flagged makes it appear in
     * getAllProviders again.
     */
    private ContentValues toContentValues(Provider provider) {
        ContentValues values = new ContentValues();
        values.put("providerID", provider.getProviderID());
        values.put("encryptedMasterKey", provider.getEncryptedMasterKey());
        values.put("displayName", provider.getDisplayName());
        values.put("fullName", provider.getFullName());
        values.put("isDefaultProvider", provider.getIsDefault() ? 1 : 0);
        values.put("requiresTwoStep", provider.getRequiresTwoStep());
        values.put("type", provider.getType());
        values.put("icon", provider.getIcon());
        values.put("supportedCountries", provider.getSupportedCountriesAsByteArray());
        values.put("supportedLanguages", provider.getSupportedLanguagesAsByteArray());
        values.put("isDeleted", false);
        values.put("requiresPassword", provider.requiresPassword());
        return values;
    }

    /**
     * Returns the first row whose providerID matches, or null when none does; deleted-flagged rows
     * are included. String.valueOf turns a null ID into the text "null" rather than a null
     * argument.
     */
    public Provider findProvider(String providerId) {
        open();
        Provider provider = null;
        Cursor cursor = null;
        try {
            cursor = database.query("Providers", null,
                    StrUtils.getString("providerID", "=?"),
                    new String[] {String.valueOf(providerId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                provider = cursorToProvider(cursor);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return provider;
    }

    /**
     * A SQLException from insertOrThrow, such as a broken table constraint, is logged and not
     * rethrown, so the caller gets no signal that the row was not written.
     */
    public void insertProvider(Provider provider) {
        ContentValues values = toContentValues(provider);
        open();
        try {
            database.insertOrThrow(getTableName(), null, values);
            LoggingUtil.debug(logTag, "Insert new provider: " + provider.getFullName());
        } catch (SQLException e) {
            LoggingUtil.error(logTag, "Exception while inserting new provider: " + provider.getFullName());
        }
    }

    public void saveProvider(Provider provider, boolean updateDefaultProvider) {
        // Update the existing record for this provider, otherwise insert the new provider.
        Provider registeredProvider = findProvider(provider.getProviderID());
        // When the row exists and updateDefaultProvider is false, the stored default flag is
        // copied into the caller's provider object before the update, so that object is changed
        // too. Example: stored default true, incoming false, updateDefaultProvider false, and the
        // row stays default and the object now says true.
        if (registeredProvider != null) {
            if (!updateDefaultProvider) {
                // Don't update the default provider flag!
                provider.setIsDefault(registeredProvider.getIsDefault());
            }
            updateProvider(provider);
        } else {
            insertProvider(provider);
        }
    }

    @Override
    protected String getTableName() {
        return "Providers";
    }

    /**
     * Overwrites every mapped column of the rows with this providerID. The affected-row count is
     * only logged, so an update that matches 0 rows passes silently; saveProvider avoids that case
     * by checking first that the row exists.
     */
    public void updateProvider(Provider provider) {
        ContentValues values = toContentValues(provider);
        open();
        int affectedRows = database.update(
                getTableName(),
                values,
                "providerID=?",
                new String[] {String.valueOf(provider.getProviderID())});

        LoggingUtil.debug(logTag, "updateProvider() with name " + provider.getFullName() + " affected rows:" + affectedRows);
    }

    // Flags the provider as deleted instead of removing its row.
    public void markProviderAsDeleted(Provider provider) {
        ContentValues values = new ContentValues();
        values.put("isDeleted", true);
        // Which row to update, based on the ID
        String selection = StrUtils.getString("providerID", "=?");
        String[] selectionArgs = {provider.getProviderID()};
        open();
        // The row stays in the table, so findProvider still returns it; only getAllProviders stops
        // listing it.
        int count = database.update(
                getTableName(),
                values,
                selection,
                selectionArgs);
        LoggingUtil.debug(logTag, ".markProviderAsDeleted update "+provider.getProviderID()+" affected nr of rows " + count);
    }

    /**
     * Lists providers whose isDeleted column equals 0, the stored form of the false that
     * toContentValues writes. Returns an empty list, never null, when nothing matches.
     */
    public List<Provider> getAllProviders() {
        List<Provider> providers = new ArrayList<>();
        Cursor cursor = null;
        String selection = StrUtils.getString("isDeleted", "=?");
        open();
        try {
            cursor = database.query("Providers", null,
                    selection, new String[]{"0"},
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    providers.add(cursorToProvider(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return providers;
    }

    public List<Provider> getProvidersWithMessages() {
        Cursor cursor = null;
        List<Provider> providerList = new ArrayList<>();
        // The inner join yields one row per matching message, so a provider with three messages
        // appears three times in the result and a provider with none is absent.
        StringBuilder query = new StringBuilder()
                .append("SELECT p.* FROM ").append("Providers").append(" p INNER JOIN ").append("Message").append(" m")
                .append(" ON p.").append("providerID").append(" = m.").append("providerID");
        open();
        try {
            cursor = database.rawQuery(query.toString(), null);
            // The count check means an empty result returns an empty list without entering the
            // loop.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    providerList.add(cursorToProvider(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return providerList;
    }

    /**
     * Returns the first row with isDefaultProvider equal to 1, or null. The where clause is a
     * fixed literal, so no selection arguments are passed. There is no ORDER BY, so if several
     * rows carry the flag, SQLite decides which one comes first.
     */
    public Provider findDefaultProvider() {
        open();
        Cursor cursor = null;
        Provider defaultProvider = null;
        try {
            cursor = database.query("Providers", null,
                    StrUtils.getString("isDefaultProvider", "= 1"),
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                defaultProvider = cursorToProvider(cursor);
                cursor.close();
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultProvider;
    }

}
