/*
 * Stores and looks up RSA key pairs in the AppRSAKeys table, keyed by provider id plus either a
 * client id or a correlation id. Writes go through toContentValues, which stores the public key as
 * Base64 and the private key through CryptoFacade encryption. Reads go through readKeys, which
 * turns both key columns back into key objects with CryptoUtil. Each public method calls open()
 * before it touches the inherited database field. Lookup and delete pick their filter the same
 * way: clientId is used first, and correlationId only when clientId is null.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.RsaKeyRepository;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyHolder;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * The database is used for store the public and the private key for a provider
 * The protocol use the RSA algorithm<br>
 */
public class RsaKeyDao extends DatabaseController implements RsaKeyRepository {

    private static final String TAG = RsaKeyDao.class.getName();

    private static RsaKeyDao instance = null;

    public static RsaKeyDao getInstance() {
        if (instance == null) {
            instance = new RsaKeyDao();
        }
        return instance;
    }

    private RsaKeyDao() {
    }


    /**
     * Get the key data from a cursor
     *
     * @param cursor Cursor with database data
     * @return KeyHolder object
     */
    private KeyHolder readKeys(Cursor cursor) {
        // Expects the cursor to be on a row already; findKeys calls this only after moveToFirst
        // has succeeded.
        LoggingUtil.debug(TAG, ".getKeysFromCursor()");
        String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerId"));
        String clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
        String correlationId = cursor.getString(cursor.getColumnIndexOrThrow("correlationId"));
        RSAPublicKey publicKey = CryptoUtil.publicRsaKeyFromBase64(cursor.getString(cursor.getColumnIndexOrThrow("publicKey")));
        RSAPrivateKey privateKey = CryptoUtil.privateRsaKeyFromBase64(cursor.getString(cursor.getColumnIndexOrThrow("privateKey")));


        return new KeyHolder(providerId, clientId, correlationId, publicKey, privateKey);
    }

    /**
     * Transform the content of the KeyHolder object to database ContentValues for insert process
     *
     * @param keyHolder KeyHolder object
     * @return ContentValues of database
     */
    private ContentValues toContentValues(KeyHolder keyHolder) {
        ContentValues values = new ContentValues();
        // The KeyHolder getters map to columns as ownerId to providerId, label to clientId and
        // extraId to correlationId, and readKeys passes the columns back to the KeyHolder
        // constructor in that same order.
        values.put("providerId", keyHolder.getOwnerId());
        values.put("clientId", keyHolder.getLabel());
        values.put("correlationId", keyHolder.getExtraId());
        values.put("publicKey", CryptoUtil.base64Encode(keyHolder.getPublicKey().getEncoded()));
        // Only the private key goes through CryptoFacade encryption; the public key on the line
        // above is just Base64 encoded.
        values.put("privateKey", CryptoFacade.getInstance().encryptBytesToString(keyHolder.getPrivateKey().getEncoded()));

        return values;
    }


    public KeyHolder findKeys(String providerId, String clientId, String correlationId) {
        Cursor cursor = null;
        try {
            // A null or empty providerId returns null before open() is called, so no query runs.
            if (StrUtils.isNullOrEmpty(providerId)) {
                return null;
            }

            open();

            //select the matched row
            if (clientId != null) {
                // clientId takes precedence: findKeys("p", "c", "x") filters on providerId and
                // clientId and ignores the correlation id "x".
                cursor = database.query("AppRSAKeys", null,
                        "providerId=? AND clientId=?", new String[]{providerId, clientId},
                        null, null, null);
            } else if (correlationId != null) {
                cursor = database.query("AppRSAKeys", null,
                        "providerId=? AND correlationId =?", new String[]{providerId, correlationId},
                        null, null, null);
            } else {
                // With neither secondary id given, any row of the provider matches.
                cursor = database.query("AppRSAKeys", null,
                        "providerId=?", new String[]{providerId}, null, null, null);
            }

            // When several rows match, only the first row the cursor returns is turned into a
            // KeyHolder, and null means no row matched.
            if (cursor != null && cursor.moveToFirst()) {
                return readKeys(cursor);
            }
            return null;
        } catch (Exception e) {
            // The exception is rethrown unchanged; the finally block still closes the cursor
            // first.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public void insertKeys(KeyHolder keyHolder) {
        ContentValues values = toContentValues(keyHolder);

        open();
        try {
            // A failed insert, for example a constraint violation, is logged and rethrown to
            // the caller.
            database.insertOrThrow(getTableName(), null, values);
            LoggingUtil.info(TAG, "Insert new keys for provider: " + keyHolder.getOwnerId());
        } catch (SQLException sql) {
            LoggingUtil.error(TAG, "Exception while insert new keys for provider : " + keyHolder.getOwnerId() + " with error:" + String.valueOf(sql));
            throw sql;
        }
    }

    @Override
    protected String getTableName() {
        return "AppRSAKeys";
    }

    public void updateKeys(KeyHolder keyHolder) {
        ContentValues values = toContentValues(keyHolder);

        open();
        // Rows are matched on providerId and correlationId only, while the values also overwrite
        // clientId and both keys.
        int affectedRows = database.update(getTableName(), values,
                "providerId=? AND correlationId = ?",
                new String[]{String.valueOf(keyHolder.getOwnerId()), String.valueOf(keyHolder.getExtraId())});
        // The affected-row count is only logged, so an update that matches no row writes nothing,
        // inserts nothing and raises no error.
        LoggingUtil.debug(TAG, "updateKeys() for provider " + keyHolder.getOwnerId() + " affected rows:" + affectedRows);
    }


    /**
     * Returns false without deleting anything when clientId and correlationId are both null;
     * providerId on its own never deletes.
     */
    public boolean deleteKeys(String providerId, String clientId, String correlationId) {
        boolean didDelete = false;

        open();
        //delete operation with client Id
        if (clientId != null) {
            // delete returns the number of rows removed, so every row matching the filter is
            // deleted and any count above zero reports true.
            didDelete = database.delete(getTableName(), "providerId=? AND clientId=?",
                    new String[]{String.valueOf(providerId), clientId}) > 0;
            if (didDelete) {
                LoggingUtil.info(TAG, "Deleted entry with id: " + providerId);
            } else {
                LoggingUtil.error(TAG, "Failed to delete entry with id: " + providerId);
            }
        } else if (correlationId != null) {
            didDelete = database.delete(getTableName(), "providerId=? AND correlationId=?",
                    new String[]{String.valueOf(providerId), correlationId}) > 0;
            if (didDelete) {
                LoggingUtil.info(TAG, "Deleted entry with id: " + providerId);
            } else {
                LoggingUtil.error(TAG, "Failed to delete entry with id: " + providerId);
            }
        }
        return didDelete;
    }
}
