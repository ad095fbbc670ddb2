/*
 * Stores per-provider, per-language details in the "ProviderInfo" table, together with
 * registration fields that RegistrationFieldDao keeps in a separate table linked by
 * providerInfoID. saveProviderInfo is the write entry point: it looks for an existing row for the
 * provider and template language with findProviderInfoByLanguage, then calls updateProviderInfo or
 * insertProviderInfo. Both of those pass each field of the info's RegistrationTemplate to
 * RegistrationFieldDao with the ProviderInfo row's _id attached. findProviderInfoByLanguage reads
 * an info and its fields back in one joined query, while findProviderInfo, getMaxRetriesTwoStep
 * and updatePublicKey match on providerID alone. The save, insert and update methods synchronize
 * on this single instance.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderInfoColumns;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationTemplate;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;

public class ProviderInfoDao extends DatabaseController implements ProviderInfoColumns {

    /**
     * Lazily created shared instance returned by getInstance; the private constructor leaves
     * getInstance as the only way to get one.
     */
    private static ProviderInfoDao instance;
    private static final String logTag = ProviderInfoDao.class.getName();

    private ProviderInfoDao() { }

    public static ProviderInfoDao getInstance() {
        if (instance == null) {
            instance = new ProviderInfoDao();
        }
        return instance;
    }

    /**
     * Maps the current cursor row without moving it, and does not fill the registration fields.
     * findProviderInfoByLanguage also uses it on joined rows and reads the field columns
     * separately. updateTime is read as text and parsed by NumberUtils.getLongFromString, to match
     * the long that toContentValues stores.
     */
    private ProviderInfo readProviderInfo(Cursor providerCursor) {
        ProviderInfo info = new ProviderInfo();
        String providerID = providerCursor.getString(providerCursor.getColumnIndexOrThrow("providerID"));
        int defaultExpiration = providerCursor.getInt(providerCursor.getColumnIndexOrThrow("defaultExpirationPeriod"));
        String publicKey = providerCursor.getString(providerCursor.getColumnIndexOrThrow("publicKey"));
        String publicKeyUrl = providerCursor.getString(providerCursor.getColumnIndexOrThrow("publicKeyUrl"));
        String language = providerCursor.getString(providerCursor.getColumnIndexOrThrow("templateLanguage"));
        String checksum = providerCursor.getString(providerCursor.getColumnIndexOrThrow("checkSum"));
        String txtUpdateTime = providerCursor.getString(providerCursor.getColumnIndexOrThrow("updateTime"));
        long lastUpdateTime = NumberUtils.getLongFromString(txtUpdateTime);
        int maxRetriesTwoSteps = providerCursor.getInt(providerCursor.getColumnIndexOrThrow("maxRetriesTwoStep"));
        String description = providerCursor.getString(providerCursor.getColumnIndexOrThrow("description"));
        String longDescription = providerCursor.getString(providerCursor.getColumnIndexOrThrow("longDescription"));
        String twoStepMessage = providerCursor.getString(providerCursor.getColumnIndexOrThrow("twoStepMessage"));
        String tosUrl = providerCursor.getString(providerCursor.getColumnIndexOrThrow("tosUrl"));
        info.setProviderID(providerID);
        info.setDefaultExpirationPeriod(defaultExpiration);
        info.setPublicKey(publicKey);
        info.setPublicKeyUrl(publicKeyUrl);
        info.setTemplateLanguage(language);
        info.setLastUpdateTime(lastUpdateTime);
        info.setChecksum(checksum);
        info.setMaxRetriesTwoStep(maxRetriesTwoSteps);
        info.setDescription(description);
        info.setLongDescription(longDescription);
        info.setTwoStepMessage(twoStepMessage);
        info.setTosUrl(tosUrl);
        return info;
    }

    /**
     * Runs inside a transaction. If insertOrThrow or a field insert throws SQLException,
     * setTransactionSuccessful is skipped, and endTransaction in finally rolls the ProviderInfo
     * row back before the exception is rethrown. The registration template must be non-null,
     * because getRegistrationFields is called on it without a check.
     */
    private synchronized void insertProviderInfo(ProviderInfo info) {
        ContentValues values = toContentValues(info);
        open();
        database.beginTransaction();
        try {
            long insertResult = database.insertOrThrow(getTableName(), null, values);
            LoggingUtil.debug(logTag, "Insert new provider info: " + info.getFullName());
            if (insertResult > 0) {
                RegistrationTemplate registrationTemplate = info.getRegistrationTemplate();
                if (registrationTemplate.getRegistrationFields() != null && registrationTemplate.getRegistrationFields().length > 0) {
                    for (int idx = 0; idx < registrationTemplate.getRegistrationFields().length; idx++) {
                        // The row ID returned by the insert becomes each field's providerInfoID.
                        // The int cast keeps the low 32 bits, which equal the ID only while it
                        // stays below 2^31.
                        registrationTemplate.getRegistrationFields()[idx].setProviderInfoID((int)insertResult);
                        RegistrationFieldDao.getInstance().insert(registrationTemplate.getRegistrationFields()[idx]);
                    }
                }
            }
            database.setTransactionSuccessful();
            LoggingUtil.debug(logTag, ".insertProviderInfo() success for provider " + info.getFullName());
        } catch (SQLException e) {
            LoggingUtil.error(logTag, "Exception while inserting new provider info: " + info.getFullName());
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Unlike insert, this path uses no transaction. After the update the connection is closed, and
     * getProviderInfoId reopens it with the same clause to find the _id, running that lookup once
     * per field. Each field is passed to RegistrationFieldDao.update, not insert, so only fields
     * that already exist there can change.
     */
    private synchronized void updateProviderInfo(ProviderInfo info) {
        ContentValues values = toContentValues(info);
        open();
        // The match is on providerID and, when set, templateLanguage, so rows of other languages
        // and their fields keep their values.
        String where = StrUtils.getString("providerID", "=?");
        String[] whereArgs = {String.valueOf(info.getProviderID())};
        // Example: providerID "p1" and language "de" give args {"p1", "de"}. With a null or empty
        // language only {"p1"} is used, so every language row of the provider is overwritten and
        // each field gets the first matching _id.
        if (!StrUtils.isNullOrEmpty(info.getTemplateLanguage())) {
            where = StrUtils.getString(where, " AND templateLanguage=?");
            whereArgs = new String[] {whereArgs[0], info.getTemplateLanguage()};
        }
        int affectedRows = database.update(getTableName(),
                values,
                where,
                whereArgs);
        close();
        RegistrationTemplate registrationTemplate = info.getRegistrationTemplate();
        if (registrationTemplate.getRegistrationFields() != null && registrationTemplate.getRegistrationFields().length > 0) {
            for (int idx = 0; idx < registrationTemplate.getRegistrationFields().length; idx++) {
                registrationTemplate.getRegistrationFields()[idx].setProviderInfoID(getProviderInfoId(where, whereArgs));
                RegistrationFieldDao.getInstance().update(registrationTemplate.getRegistrationFields()[idx]);
            }
        }

        LoggingUtil.debug(logTag, ".updateProviderInfo() with name " + info.getFullName() + " affected rows:" + affectedRows);
    }

    public ProviderInfo findProviderInfo(String providerId) {
        open();
        ProviderInfo providerInfo = null;
        Cursor providerCursor = null;
        try {
            providerCursor = database.query("ProviderInfo", null,
                    StrUtils.getString("providerID", "=?"),
                    new String[] {String.valueOf(providerId)}, null, null, null);
            if (providerCursor != null && providerCursor.moveToFirst()) {
                providerInfo = readProviderInfo(providerCursor);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (providerCursor != null) {
                providerCursor.close();
            }
        }
        return providerInfo;
    }

    /**
     * The LEFT JOIN keeps an info row even when it has no fields. Such a row has a null
     * providerInfoID, which the loop tests so that no empty RegistrationField is built. The info
     * values come from the first row only, and every row with a field adds one, in
     * registrationFieldIndex order. Returns null when nothing matches; with an empty language, the
     * fields of all language rows end up under the first row's info.
     */
    public ProviderInfo findProviderInfoByLanguage(String providerId, String language) {
        Cursor providerInfoCursor = null;
        ProviderInfo providerInfo = null;
        ArrayList<RegistrationField> regFields = new ArrayList<>();

        ArrayList<String> whereArgs = new ArrayList<>();
        StringBuilder where = new StringBuilder(" WHERE ")
                .append("providerID").append("=?");
        whereArgs.add(String.valueOf(providerId));
        if (!StrUtils.isNullOrEmpty(language)) {
            where.append(" AND ")
                .append("templateLanguage").append("=?");
            whereArgs.add(language);
        }

        StringBuilder query = new StringBuilder("SELECT p.*,t.*")
                .append(" FROM " + "ProviderInfo" + " p ")
                .append(" LEFT JOIN " + "RegistrationField" + " t")
                .append(" ON p." + "_id")
                .append(" = t." + "providerInfoID")
                .append(where.toString())
                .append(" ORDER BY ")
                .append("registrationFieldIndex");

        open();
        try {
            providerInfoCursor = database.rawQuery(query.toString(), whereArgs.toArray(new String[0]));
            if (providerInfoCursor != null && providerInfoCursor.getCount() > 0) {
                providerInfoCursor.moveToFirst();
                do {
                    if (providerInfo == null) {
                        providerInfo = readProviderInfo(providerInfoCursor);
                    }

                    if (!providerInfoCursor.isNull(providerInfoCursor.getColumnIndexOrThrow("providerInfoID"))) {
                        regFields.add(RegistrationFieldDao.getInstance().cursorToRegistrationField(providerInfoCursor));
                    }
                } while (providerInfoCursor.moveToNext());

                // The list is set even when it is empty, so any info this method returns carries a
                // non-null field list.
                providerInfo.setRegistrationFields(regFields);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (providerInfoCursor != null) {
                providerInfoCursor.close();
            }
        }
        return providerInfo;
    }

    /**
     * The lookup and the update path both match on providerID and language.
     */
    public synchronized void saveProviderInfo(ProviderInfo info) {
        // Update the existing record for this provider and language, otherwise insert the new info.
        ProviderInfo providerInfo = findProviderInfoByLanguage(info.getProviderID(), info.getTemplateLanguage());
        // Holding this instance's lock across the lookup and the write keeps another save on the
        // same instance from inserting in between; findProviderInfoByLanguage itself is not
        // synchronized.
        if (providerInfo != null) {
            updateProviderInfo(info);
        } else {
            insertProviderInfo(info);
        }
    }

    /**
     * Returns 0 when no row matches. If several rows match, the _id of the first one is returned.
     */
    public int getProviderInfoId(String where, String[] whereArgs) {
        open();
        int providerRegistrationStatusId = 0;
        Cursor cursor = null;
        try {
            // Only _id is selected. where and whereArgs are passed unchanged, so the caller must
            // supply one argument for each placeholder.
            cursor = database.query("ProviderInfo",
                    new String[]{"_id"},
                    where,
                    whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                providerRegistrationStatusId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return providerRegistrationStatusId;
    }

    /**
     * Both write paths use this. It leaves out _id and the registration fields, so an update never
     * changes the stored row ID, and fields are written separately through RegistrationFieldDao.
     */
    public ContentValues toContentValues(ProviderInfo info) {
        ContentValues values = new ContentValues();
        values.put("providerID", info.getProviderID());
        values.put("publicKey", info.getPublicKey());
        values.put("publicKeyUrl", info.getPublicKeyUrl());
        values.put("defaultExpirationPeriod", info.getDefaultExpirationPeriod());
        values.put("templateLanguage", info.getTemplateLanguage());
        values.put("updateTime", info.getLastUpdateTime());
        values.put("checkSum", info.getChecksum());
        values.put("maxRetriesTwoStep", info.getMaxRetriesTwoStep());
        values.put("description", info.getDescription());
        values.put("longDescription", info.getLongDescription());
        values.put("twoStepMessage", info.getTwoStepMessage());
        values.put("tosUrl", info.getTosUrl());
        return values;
    }

    @Override
    protected String getTableName() {
        return "ProviderInfo";
    }

    // Only updates the public key
    public void updatePublicKey(String providerId, String publicKey) {
        // Changes publicKey on every ProviderInfo row of the provider, across all template
        // languages, and leaves the other columns as they are.
        ContentValues values = new ContentValues();
        values.put("publicKey", publicKey);
        open();
        // Update the record with this providerID
        int updatedRows = database.update(getTableName(), values,
                StrUtils.getString("providerID", "=?"),
                new String[] {String.valueOf(providerId)});

        LoggingUtil.debug(logTag, ".updateProviderInfoPublicKey() for providerID " + providerId + " affected nr of rows " + updatedRows);
    }

    /**
     * Returns -1 when no row has this providerID, which callers can tell apart from a stored 0.
     * When a provider has several language rows, the first row's value is used.
     */
    public int getMaxRetriesTwoStep(String providerId) {
        open();
        Cursor cursor = null;
        int maxRetriesTwoStep = -1;
        try {
            cursor = database.query("ProviderInfo", new String[] {"maxRetriesTwoStep"},
                    StrUtils.getString("providerID", "=?"), new String[] {String.valueOf(providerId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                maxRetriesTwoStep = cursor.getInt(0);
            }
        } catch(Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxRetriesTwoStep;
    }

}
