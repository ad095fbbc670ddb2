/*
 * Stores and reads the progress of a password recovery in the RecoverPasswordStatus table, with
 * rows keyed by correlation id. save looks the id up with findByCorrelationId and then calls
 * update or insert, so saving the same id again changes the existing row instead of adding
 * another. toContentValues AES-encrypts the verification code with the salt and IV from
 * PasswordSecretManager and Base64-encodes it. cursorToRecoverPasswordStatus reverses those steps.
 * findLatest and delete use the same table through the inherited open() and database handle.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.MessageColumns;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherEngine;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;

public class RecoverPasswordStatusDao extends DatabaseController implements MessageColumns {
	
	private static final String TAG = RecoverPasswordStatusDao.class.getName();
	
	private static RecoverPasswordStatusDao instance = null;

	private RecoverPasswordStatusDao() {
	}
	
	/**
	 * Creates the single instance on the first call.
	 */
	public static RecoverPasswordStatusDao getInstance() {
		if (instance == null) {
			instance = new RecoverPasswordStatusDao();
		}
		return instance;
	}
	
	/**
	 * The two dates are read back as strings and turned into longs through NumberUtils, although
	 * toContentValues writes them as longs.
	 */
	private RecoverPasswordStatus cursorToRecoverPasswordStatus(Cursor cursor){
		RecoverPasswordStatus recoverPasswordStatus = new RecoverPasswordStatus();
		int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String correlationId = cursor.getString(cursor.getColumnIndexOrThrow("correlationId"));
		String clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientId"));
		String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
		long startedData = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("startedDate")));
		long returnDate = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("returnDate")));
		String recoverStep = cursor.getString(cursor.getColumnIndexOrThrow("recoverStep"));
		
		int returnCode = cursor.getInt(cursor.getColumnIndexOrThrow("returnCode"));
		String returnMessage = cursor.getString(cursor.getColumnIndexOrThrow("returnMessage"));
		int nrAvailableRetries = cursor.getInt(cursor.getColumnIndexOrThrow("availableRetries"));
		
		String verificationCode = cursor.getString(cursor.getColumnIndexOrThrow("verificationCode"));
		
		recoverPasswordStatus.setId(_id);
		recoverPasswordStatus.setCorrelationId(correlationId);
		recoverPasswordStatus.setProviderId(providerId);
		recoverPasswordStatus.setClientId(clientId);
		recoverPasswordStatus.setRecoverPasswordStep(recoverStep);
		recoverPasswordStatus.setStartedDate(startedData);
		recoverPasswordStatus.setDate(returnDate);
		recoverPasswordStatus.setReturnCode(returnCode);
		recoverPasswordStatus.setReturnMessage(returnMessage);
		recoverPasswordStatus.setNrAvailableRetries(nrAvailableRetries);
		// Only a non-empty stored code is decrypted; otherwise the verification code is left
		// unset. The salt and IV from PasswordSecretManager must be the same ones toContentValues used
		// when the row was written.
		if (!StrUtils.isNullOrEmpty(verificationCode)) {
			verificationCode = new String(CipherEngine.getInstance().decryptAes(PasswordSecretManager.getInstance().getSalt(), 
					CryptoUtil.base64Decode(verificationCode),  PasswordSecretManager.getInstance().getIv()), Charset.forName("UTF-8"));
			recoverPasswordStatus.setVerificationCode(verificationCode);
		}
		
		return recoverPasswordStatus;
	}
	
	/**
	 * When the verification code is null or empty, the column is left out of the values. An update
	 * then keeps whatever code the row already holds instead of clearing it.
	 */
	private ContentValues toContentValues(RecoverPasswordStatus status) {
		ContentValues values = new ContentValues();
		values.put("correlationId", status.getCorrelationId());
		values.put("providerID", status.getProviderId());
		values.put("clientId", status.getClientId());
		values.put("recoverStep", status.getRecoverPasswordStep());
		values.put("startedDate", status.getStartedDate());
		values.put("returnCode", status.getReturnCode());
		values.put("returnMessage", status.getReturnMessage());
		values.put("returnDate", status.getDate());
		values.put("availableRetries", status.getNrAvailableRetries());
		
		if (!StrUtils.isNullOrEmpty(status.getVerificationCode())) {
			byte[] encryptedCode = CipherEngine.getInstance().encryptAes(PasswordSecretManager.getInstance().getSalt(), 
					status.getVerificationCode().getBytes(Charset.forName("UTF-8")), PasswordSecretManager.getInstance().getIv());
			String verificationCode = CryptoUtil.base64Encode(encryptedCode);
			values.put("verificationCode", verificationCode);
		}
		return values;
	}

	public RecoverPasswordStatus findByCorrelationId(String correlationId) {
		RecoverPasswordStatus status = null;
		Cursor cursor = null;
		open();
		try {
			// The id is bound as a selection argument. String.valueOf turns a null id into the
			// text "null", so a null id matches that literal and not a NULL column.
			String querySatrundStatusByCorrelationId = "correlationId = ?";
			cursor = database.query("RecoverPasswordStatus", null, querySatrundStatusByCorrelationId,
					new String[] { String.valueOf(correlationId) }, null, null, null, null);
			// Reads only the first match and returns null when nothing matches.
			if (cursor != null && cursor.moveToFirst()) {
				status = cursorToRecoverPasswordStatus(cursor);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return status;
	}
	
	/**
	 * Synchronized so that no other save on this instance runs between the lookup and the write;
	 * calling update or insert directly does not take this lock. Example: a status with
	 * correlation id "a" and no stored row is inserted, and saving it again with a new step finds
	 * that row and updates it.
	 */
	public synchronized void save(RecoverPasswordStatus status) {
		RecoverPasswordStatus savedStatus = findByCorrelationId(status.getCorrelationId());
		if (savedStatus != null) { 
			update(status);
		} else {
			insert(status);
		}
	}
	
	@Override
	protected String getTableName() {
		return "RecoverPasswordStatus";
	}
	
	/**
	 * SQL errors from insertOrThrow are logged and rethrown, so the caller learns that the row was
	 * not written.
	 */
	public void insert(RecoverPasswordStatus status) {
		ContentValues values = toContentValues(status);
		open();
		try {
			// insertOrThrow raises SQLException on failure instead of returning -1 as insert does.
			database.insertOrThrow(getTableName(), null, values);
			LoggingUtil.debug(TAG, ".insertRecoverPasswordStatus() new recover status. Step: " + status.getRecoverPasswordStep());
		} catch (SQLException e) {
			LoggingUtil.error(TAG, "Exception while inserting new recover status: " + e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}

	public void update(RecoverPasswordStatus status) {
		ContentValues values = toContentValues(status);
		open();
		// Rows are matched by correlation id only. If none exists, zero rows change and nothing is
		// inserted, and the debug log then shows affected rows: 0.
		int affectedRows = database.update(getTableName(), values, StrUtils.getString("correlationId", "=?"),
				new String[] { String.valueOf(status.getCorrelationId()) });
		LoggingUtil.debug(TAG, ".updateRecoverPasswordStatus() step: " + status.getRecoverPasswordStep() + " for correlationID " + status.getCorrelationId() + ", affected rows: " + affectedRows);
	}
	
	public void delete(RecoverPasswordStatus status) {
		open();
		// Removes every row with this correlation id; the other fields of the status are ignored.
		database.delete(getTableName(), "correlationId=?", new String[] { String.valueOf(status.getCorrelationId()) });
	}

	public RecoverPasswordStatus findLatest() {
		RecoverPasswordStatus status = null;
		open();
		Cursor cursor = null;
		try {
			// Takes whichever row queryAll returns first, so which status counts as latest depends
			// on the order queryAll produces.
			cursor = queryAll();
			if (cursor != null && cursor.moveToFirst()) {
				status = cursorToRecoverPasswordStatus(cursor);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return status;
	}

}
