/*
 * Keeps registration status rows in the ProviderRegistrationStatus table and turns them into
 * RegistrationStatusDetailed objects and back. createStatusFromCursor and toContentValues are the
 * two mapping points, and both are used by every full-row read and write. Registration data is
 * stored as Gson JSON and, like the verification code, is encrypted through CryptoFacade on write
 * and decrypted on read. Each public method calls open() before it touches the inherited database
 * handle, and closes any cursor it opened in a finally block. saveRegistrationStatus picks update
 * or insert by looking the row up by correlation id.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.RegistrationFieldColumns;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * DatabaseController supplies open(), the database field and queryAll() used below; the column
 * names in this class must match those in the ProviderRegistrationStatus table.
 */
public class RegistrationStatusDao extends DatabaseController implements RegistrationFieldColumns {
    private static final String TAG = RegistrationStatusDao.class.getName();

    /**
     * Created lazily by getInstance; the private constructor below means other classes can only
     * obtain this shared object.
     */
    private static RegistrationStatusDao instance;

    private RegistrationStatusDao() {}

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static RegistrationStatusDao getInstance() {
        if (instance == null) {
            instance = new RegistrationStatusDao();
        }
        return instance;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved to a
     * valid row. getColumnIndexOrThrow throws IllegalArgumentException for any column absent from
     * the result, so the cursor must be queried with all columns (a null projection). valueOf
     * throws for step text that is not an enum constant name.
     */
    private RegistrationStatusDetailed createStatusFromCursor(Cursor cursor) {
        RegistrationStatusDetailed registration = new RegistrationStatusDetailed();

        String curProviderId = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
        String clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
        RegistrationStatus.REGISTRATION_STATUS_STEP registrationStep =
            RegistrationStatus.REGISTRATION_STATUS_STEP.valueOf(
                cursor.getString(cursor.getColumnIndexOrThrow("registrationStep")));
        String twoStepValue = cursor.getString(cursor.getColumnIndexOrThrow("requiresTwoStepRegistration"));
        // SQLite stores the boolean from toContentValues as the integer 1 or 0, which comes back
        // as "1" or "0"; parseBoolean also accepts "true" in any case, so both stored forms map to
        // true and everything else to false.
        boolean isTwoStepRegistration = "1".equals(twoStepValue) || Boolean.parseBoolean(twoStepValue);

        String clientKey = cursor.getString(cursor.getColumnIndexOrThrow("clientKey"));
        String correlationId = cursor.getString(cursor.getColumnIndexOrThrow("registrationCorelationID"));
        String registrationDataHashForApp = cursor.getString(cursor.getColumnIndexOrThrow("registrationDataHashForApp"));
        String registrationDataEnc = cursor.getString(cursor.getColumnIndexOrThrow("registrationData"));
        String returnMessage = cursor.getString(cursor.getColumnIndexOrThrow("returnMessage"));
        int returnCode = cursor.getInt(cursor.getColumnIndexOrThrow("returnCode"));
        // Both dates are written as longs by toContentValues but are read here as text and
        // converted through NumberUtils.
        long date = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("date")));
        long startedDate = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("startedDate")));

        int nrAvailableRetries = cursor.getInt(cursor.getColumnIndexOrThrow("availableRetries"));

        String vCodeEnc = cursor.getString(cursor.getColumnIndexOrThrow("verificationCode"));

        registration.setProviderId(curProviderId);
        registration.setClientId(clientId);
        registration.setRegistrationStep(registrationStep);
        registration.seIsTwoStepRegistration(isTwoStepRegistration);
        registration.setClientKey(clientKey);
        registration.setCorrelationId(correlationId);
        registration.setRegistrationDataHashForApp(registrationDataHashForApp);
        registration.setReturnMessage(returnMessage);
        registration.setReturnCode(returnCode);
        registration.setDate(date);
        registration.setStartedDate(startedDate);
        registration.setNrAvailableRetries(nrAvailableRetries);
        // A decryption failure is logged and swallowed, so the status is still returned with its
        // plain columns filled. If the registration data fails to decrypt, the verification code
        // is not attempted and both stay unset.
        try {
            String registrationDataDec = CryptoFacade.getInstance().decryptString(registrationDataEnc);
            RegistrationData registrationData = new Gson().fromJson(registrationDataDec, RegistrationData.class);
            registration.setRegistrationData(registrationData);

            String vCodeDec = CryptoFacade.getInstance().decryptString(vCodeEnc);
            registration.setVerificationCode(vCodeDec);
        } catch (BluePostBoxError e) {
            LoggingUtil.error(TAG, ".getProviderRegistrationStatusFromCursor() error when decrypting registration data " + e.toString());
        }

        return registration;
    }

    /**
     * Inverse of createStatusFromCursor. getRegistrationStep() must be non-null or toString()
     * throws. deregistrationCorrelationID is not put here, so an update built from these values
     * leaves that column unchanged.
     */
    private ContentValues toContentValues(RegistrationStatusDetailed registrationStatus) {
        ContentValues values = new ContentValues();

        String providerId = registrationStatus.getProviderId();
        values.put("providerID", providerId);

        String clientId = registrationStatus.getClientId();
        values.put("clientId", clientId);

        // The enum name is stored as text so createStatusFromCursor can restore it with valueOf.
        String registrationStep = registrationStatus.getRegistrationStep().toString();
        values.put("registrationStep", registrationStep);

        boolean isTwoStepRegistration = registrationStatus.isTwoStepRegistration();
        values.put("requiresTwoStepRegistration", isTwoStepRegistration);

        String clientKey = registrationStatus.getClientKey();
        values.put("clientKey", clientKey);

        String correlationId = registrationStatus.getCorrelationId();
        values.put("registrationCorelationID", correlationId);

        String registrationDataHashForApp = registrationStatus.getRegistrationDataHashForApp();
        values.put("registrationDataHashForApp", registrationDataHashForApp);

        int returnCode = registrationStatus.getReturnCode();
        values.put("returnCode", returnCode);

        String returnMessage = registrationStatus.getReturnMessage();
        values.put("returnMessage", returnMessage);

        long date = registrationStatus.getDate();
        values.put("date", date);

        long startedDate = registrationStatus.getStartedDate();
        values.put("startedDate", startedDate);

        int nrAvailableRetries = registrationStatus.getNrAvailableRetries();
        values.put("availableRetries", nrAvailableRetries);

        // The JSON is written with encryptStringWithPassword and read back with decryptString in
        // createStatusFromCursor. A null registration data object becomes the JSON text "null",
        // which Gson reads back as null.
        String registrationData = new Gson().toJson(registrationStatus.getRegistrationData());
        String registrationDataEnc = CryptoFacade.getInstance().encryptStringWithPassword(registrationData);
        values.put("registrationData", registrationDataEnc);

        String verificationCode = registrationStatus.getVerificationCode();
        String vCodeEnc = CryptoFacade.getInstance().encryptStringWithPassword(verificationCode);
        values.put("verificationCode", vCodeEnc);

        return values;
    }

    /**
     * Provides the list of RegistrationStatus for a specific provider
     * @param providerId providerId
     * @return list of status
     */
    public List<RegistrationStatus> getStatusesByProvider(String providerId) {
        String selection = StrUtils.getString("providerID", "=?");
        // String.valueOf turns a null id into the text "null", so a null providerId matches rows
        // whose providerID is that literal text rather than SQL NULL.
        String[] selectionArgs = {String.valueOf(providerId)};

        Cursor cursor = null;
        List<RegistrationStatus> statuses = new ArrayList<RegistrationStatus>();

        open();
        try {
            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, null);
            // An empty result leaves the list empty, so callers get an empty list and never null.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    RegistrationStatus status = createStatusFromCursor(cursor);
                    statuses.add(status);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The exception propagates unchanged; the finally block still closes the cursor first.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statuses;
    }

    /**
     * Save the registration status
     * @param registrationStatus
     */
    public synchronized void saveRegistrationStatus(RegistrationStatusDetailed registrationStatus) {
        String correlationId = registrationStatus.getCorrelationId();
        // The full row is decoded, decryption included, but only whether it exists is used. The
        // update matches on provider and correlation id together. If a row has this correlation id
        // under a different provider, the update changes 0 rows and nothing is inserted.
        RegistrationStatusDetailed existingRegistration = getStatusByCorrelationId(correlationId);
        if (existingRegistration != null) {
            //the status already exists in the database so it needs to be updated
            updateStatus(registrationStatus);
        } else {
            //the status is not in the database so it needs to be inserted
            insertStatus(registrationStatus);
        }
    }

    /**
     * Mark that a specific registration is in the deregistering process
     * @param providerId
     * @param clientId
     */
    public void markDeregistrationStarted(String providerId, String clientId, String deregistrationCorrelationId) {
        ContentValues cv = new ContentValues();

        open();
        //store the deregistration correlation id
        cv.put("deregistrationCorrelationID", deregistrationCorrelationId);
        String registrationStep = RegistrationStatus.REGISTRATION_STATUS_STEP.DeregisterStarted.toString();
        cv.put("registrationStep", registrationStep);
        database.update(getTableName(), cv, "providerID=? AND clientId=?",
            new String[] {String.valueOf(providerId), String.valueOf(clientId)});
        LoggingUtil.debug(TAG, " successfully updated registration status");
    }

    /**
     * Check if a client data registration has been completed
     * @param curProviderId - the current provider id
     * @param clientRegistrationDataHash - client registration data hash
     * @return true = registration completed, false = otherwise
     */
    public boolean isRegistrationCompleted(String curProviderId, String clientRegistrationDataHash) {
        // Only provider and hash are bound arguments, matching the two selectionArgs; the
        // Completed step text is embedded as a quoted literal. Example: provider "p1" and hash
        // "h1" find only rows where both match and the step is Completed.
        String selection = StrUtils.getString("providerID", "=?", " AND ", "registrationDataHashForApp", "=?",
            " AND ", "registrationStep", "='", RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString(), "'");
        String[] selectionArgs = {String.valueOf(curProviderId), String.valueOf(clientRegistrationDataHash)};
        Cursor cursor = null;

        boolean result = false;
        open();
        try {
            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, null);
            // One matching row is enough; further duplicates do not change the result.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Provides the status for a specific clientId from a specific provider
     * @param providerId providerId
     * @param clientId clientId
     */
    public RegistrationStatus getStatusForClient(String providerId, String clientId) {
        String selection = StrUtils.getString("providerID", "=?", " AND ", "clientId", "=?");
        String[] selectionArgs = {String.valueOf(providerId), String.valueOf(clientId)};
        Cursor cursor = null;

        RegistrationStatusDetailed status = null;

        open();
        try {

            // The limit is "1" with no ordering, so if several rows share this provider and
            // client, which one is returned is not fixed by this query. Returns null when there is
            // no row.
            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, null, "1");

            if (cursor != null && cursor.moveToFirst()) {
                status = createStatusFromCursor(cursor);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * The same table name is also written out in the query calls, so both must change together.
     */
    @Override
    protected String getTableName() {
        return "ProviderRegistrationStatus";
    }

    /**
     * Insert a new registration status
     * @param registrationStatus
     */
    public void insertStatus(RegistrationStatusDetailed registrationStatus) {
        ContentValues values = toContentValues(registrationStatus);

        open();
        // An insert failure is logged and rethrown, so the caller can tell that no row was
        // written.
        try {
            // insertOrThrow raises SQLException on a failed insert, such as a constraint
            // violation, instead of returning -1 as insert would.
            database.insertOrThrow(getTableName(), null, values);
            LoggingUtil.debug(TAG, "Insert new registration status. Step: " + registrationStatus.getRegistrationStep());
        } catch (SQLException e) {
            LoggingUtil.error(TAG, "Exception while inserting new registration status: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Check if a registration was completed for a specified provider
     * @param providerId
     * @return true if the provider was registered
     */
    public boolean hasCompletedRegistration(String providerId) {
        Cursor cursor = null;
        boolean result = false;
        // Unlike isRegistrationCompleted, the Completed step is bound as a second argument here;
        // the lowercase "and" is the same SQL operator.
        String selection = StrUtils.getString("providerID", "=?", " and ", "registrationStep", "=?");
        String[] selectionArgs = new String[] {providerId, RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString()};

        open();

        try {
            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                result = true;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Provides the registration status for a specific correlationId
     * @param correlationId correlationId
     * @return RegistrationStatus
     */
    public RegistrationStatusDetailed getStatusByCorrelationId(String correlationId) {

        RegistrationStatusDetailed regStatus = null;

        String selection = StrUtils.getString("registrationCorelationID", "=?");
        String[] selectionArgs = { correlationId };
        Cursor cursor = null;

        open();

        try {
            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, null, null);

            // If several rows share a correlation id, the first one the query returns is used.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                regStatus = createStatusFromCursor(cursor);
            }
        } catch (Exception e) {
            throw e;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return regStatus;
    }

    /**
     * Updates an existing registration status
     * @param registrationStatus
     */
    public void updateStatus(RegistrationStatusDetailed registrationStatus) {
        // The values rewrite every mapped column, including providerID and the correlation id,
        // with the same values the selection matches on.
        ContentValues values = toContentValues(registrationStatus);

        int affectedRows = 0;

        open();
        String selection = StrUtils.getString("providerID", "=?", " AND ", "registrationCorelationID", " = ?");
        String[] selectionArgs = {String.valueOf(registrationStatus.getProviderId()),
            String.valueOf(registrationStatus.getCorrelationId())};

        // affectedRows is 0 when no row matches; this is only logged and not reported to the
        // caller.
        affectedRows = database.update(getTableName(), values, selection, selectionArgs);
        LoggingUtil.debug(TAG, ".updateRegistrationStatus() for provider " + registrationStatus.getProviderId()
                        + " ,affected rows:" + affectedRows);
    }

    /**
     * Check if this registration is the current(default provider) one
     * @param providerId
     * @return true if this is current registration
     */
    public boolean isCurrentRegistration(String providerId, String registrationId) {
        // True only when providerId is the default provider from ProviderDao and registrationId
        // equals the correlation id of that provider's newest completed status. registrationId
        // must be non-null whenever such a status exists, because equals is called on it.
        boolean result = false;
        Provider defaultProvider = ProviderDao.getInstance().findDefaultProvider();

        if (defaultProvider != null && defaultProvider.getProviderID().equals(providerId)) {
            // getCompletedStatusForProvider orders by _id descending, so a provider with several
            // completed rows is compared against the one with the highest _id.
            final RegistrationStatus registrationStatus = getCompletedStatusForProvider(providerId);

            if (registrationStatus != null) {
                result = registrationId.equals(registrationStatus.getCorrelationId());
            }
        }

        return result;
    }

    /**
     * Find a status for a specific deregistrationCorrelationId
     * @param deregistrationId deregistrationCorrelationId
     * @return RegistrationStatus
     */
    public RegistrationStatus getStatusByDeregistrationId(String deregistrationId) {
        RegistrationStatusDetailed regStatus = null;
        String selection = StrUtils.getString("deregistrationCorrelationID", "=?");
        String[] selectionArgs = new String[] {deregistrationId};
        Cursor cursor = null;

        open();

        try {
            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, null, null);

            // As in getStatusByCorrelationId, the first returned row wins when the id is shared.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                regStatus = createStatusFromCursor(cursor);
            }
        } catch (Exception e) {
            throw e;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return regStatus;
    }

    /**
     * Removes the registration that was done with a specific deregistrationId
     * @param deregistrationId deregistrationId
     */
    public void deleteByDeregistrationId(String deregistrationId) {
        open();
        // endTransaction commits only if setTransactionSuccessful was reached, so an exception
        // from delete rolls the transaction back.
        database.beginTransaction();

        try {
            int affectedRows = database.delete(getTableName(), "deregistrationCorrelationID=?",
                new String[] {String.valueOf(deregistrationId)});
            // affectedRows can be 0 when nothing matched; the message is logged either way.
            LoggingUtil.debug(TAG, " successfully removed " + affectedRows + " registration status");

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Removes the registration that was done with a specific correlationId
     * @param correlationId correlationId
     */
    public void deleteByCorrelationId(String correlationId) {
        open();
        database.beginTransaction();
        try {
            // Deletes every row sharing this correlation id, inside the same commit-or-rollback
            // transaction pattern as deleteByDeregistrationId.
            int affectedRows = database.delete(getTableName(), "registrationCorelationID=?",
                new String[] {String.valueOf(correlationId)});

            LoggingUtil.debug(TAG, " successfully removed " + affectedRows + " registration status");

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Provides the latest registration status for a specific provider
     * @param providerId providerId
     */
    public RegistrationStatus getLatestStatusForProvider(String providerId) {
        RegistrationStatusDetailed status = null;

        String selection = StrUtils.getString("providerID", "=? ");
        String[] selectionArgs = {String.valueOf(providerId)};
        Cursor cursor = null;

        open();
        try {
            // Descending _id with limit "1" picks the row with the highest _id for this provider,
            // whatever its step.
            String orderBy = StrUtils.getString("_id", " DESC");

            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, orderBy, "1");

            if (cursor != null && cursor.moveToFirst()) {
                status = createStatusFromCursor(cursor);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Check if exists any completed registration
     * @return true if completed registration exists
     */
    public boolean hasCompletedRegistrations() {
        // The step is bound as an argument; any single Completed row across all providers makes
        // the result true.
        String selection = StrUtils.getString("registrationStep", " =? ");

        String[] selectionArgs = { RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString() };
        Cursor cursor = null;

        boolean result = false;

        open();
        try {
            cursor = database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Provides the registration status for a specific provider, only if the registration has been completed
     * @param providerId
     * @return RegistrationStatus
     */
    public RegistrationStatus getCompletedStatusForProvider(String providerId) {
        // Returns the Completed row with the highest _id for the provider, or null if none exists.
        String selection = StrUtils.getString("providerID", "=?", " AND ", "registrationStep", "='",
            RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString(), "'");
        String[] selectionArgs = {String.valueOf(providerId)};
        RegistrationStatusDetailed regStatus = null;
        Cursor cursor = null;
        open();

        try {
            String orderBy = StrUtils.getString("_id", " DESC");
            cursor =
                database.query("ProviderRegistrationStatus", null, selection, selectionArgs, null, null, orderBy, "1");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    regStatus = createStatusFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return regStatus;
    }

    /**
     * Provides the list of all statuses stored
     * @return list of status
     */
    public List<RegistrationStatus> getAllStatuses() {
        List<RegistrationStatus> statuses = new ArrayList<RegistrationStatus>();

        open();
        Cursor cursor = null;
        try {
            // Each row goes through createStatusFromCursor, so the cursor returned by queryAll
            // must include every column read there.
            cursor = queryAll();

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RegistrationStatus status = createStatusFromCursor(cursor);
                    statuses.add(status);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return statuses;
    }

    /**
     * Gets the clientId used in a specific provider
     * @return clientId
     */
    public String getClientIdForProvider(String providerId) {
        String clientId = null;

        String selection = StrUtils.getString("providerID", "=?");
        String[] selectionArgs = {String.valueOf(providerId)};
        Cursor cursor = null;

        open();
        try {
            // Ascending order with limit "1" takes the row with the lowest _id for the provider,
            // the opposite end from getLatestStatusForProvider, and of any step.
            String orderBy = StrUtils.getString("_id", " ASC");
            // Only clientId is fetched, which is why this reads the column directly instead of
            // going through createStatusFromCursor.
            String[] projection = { "clientId" };
            cursor = database.query("ProviderRegistrationStatus", projection, selection, selectionArgs, null, null, orderBy, "1");

            if (cursor != null && cursor.moveToFirst()) {
                clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return clientId;
    }

    /**
     * Gets a list of clientId's used in all completed registrations
     * @return string list
     */
    public ArrayList<String> getCompletedClientIds() {
        Cursor cursor = null;
        ArrayList<String> clientIds = new ArrayList<String>();

        String selection = StrUtils.getString("registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.Completed, "'");

        open();

        try {
            String[] projection = { "clientId" };
            // No selectionArgs are passed because the step is a literal in the selection. The list
            // is not deduplicated, so a clientId completed under several providers appears several
            // times.
            cursor =
                database.query("ProviderRegistrationStatus", projection, selection, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
                        clientIds.add(clientId);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return clientIds;
    }

    /**
     * Provides the list of all completed statuses stored
     * @return list of status
     */
    public ArrayList<RegistrationStatus> getCompletedStatuses() {
        Cursor cursor = null;
        ArrayList<RegistrationStatus> regStatuses = new ArrayList<RegistrationStatus>();

        String selection = StrUtils.getString("registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString(), "'");
        open();

        try {
            // An empty result returns an empty list; each row is fully decoded, decryption
            // included.
            cursor = database.query(getTableName(), null, selection, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        RegistrationStatus regStatus = createStatusFromCursor(cursor);
                        regStatuses.add(regStatus) ;
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return regStatuses;
    }

    /**
     * Gets the currently active registration status, if exists one
     * @return RegistrationStatus
     */
    public RegistrationStatus getActiveStatus() {
        // Six steps count as active: Completed, the two verification code waits, WaitingForKeys,
        // BadVerificationCode and VerificationCodeExpired. DeregisterStarted is not among them, so
        // a registration being deregistered is not returned.
        final String activeStatuses = StrUtils.getString("registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.Completed.toString(), "'", " OR ",
            "registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForVerificationCode.toString(), "'", " OR ",
            "registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForVerificationCodeResponse.toString(), "'", " OR ",
            "registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys.toString(), "'", " OR ",
            "registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.BadVerificationCode.toString(), "'", " OR ",
            "registrationStep", "=", "'",
            RegistrationStatus.REGISTRATION_STATUS_STEP.VerificationCodeExpired.toString(), "'");
        Cursor cursor = null;
        RegistrationStatusDetailed activeStatus = null;

        open();
        try {
            // The limit is "1" with no ordering, so when several rows are active, which one is
            // returned is not fixed by this query; null is returned when none match.
            cursor = database.query(getTableName(),
                null,
                activeStatuses,
                null, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                activeStatus = createStatusFromCursor(cursor);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return activeStatus;
    }

}
