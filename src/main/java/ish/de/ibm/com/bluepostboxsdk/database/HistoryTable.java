/*
 * Keeps a log of registration, password-recovery and message status steps in one History table,
 * each row tied to a correlation id. The insert methods turn a status object into ContentValues
 * through an overloaded toContentValues, which tags registration and password rows with a type
 * name. The get methods read back the rows for one correlation id, newest first, through a
 * matching read helper. Verification codes are AES-encrypted with the salt and IV from
 * PasswordSecretManager and then Base64-encoded before storage, and the readers reverse those
 * steps. Every method that uses the inherited database field calls open() first.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.HistoryRepository;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherEngine;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Controls the registration history. Includes adding the registration status to
 * the history, and to load the history status
 * 
 */
public class HistoryTable extends DatabaseController implements HistoryRepository{
	
	private static final String TAG = HistoryTable.class.getName();

	private static HistoryTable instance;

	private HistoryTable() {
	}

	/**
	 * Created on the first call and returned unchanged afterwards, so all callers share this
	 * instance and its inherited database handle.
	 */
	public static HistoryTable getInstance() {
		if (instance == null) {
			instance = new HistoryTable();
		}
		return instance;
	}

	@Override
	protected String getTableName() {
		// Every query, insert and delete in this class targets this table name.
		return "History";
	}

	/**
	 * Stored as the constant's name text in the type column, and the registration and password
	 * queries filter on the same strings, so renaming a constant would hide rows already written
	 * under the old name.
	 */
	private static enum HistoryType {
		REGISTRATION, PASSWORD_RESET
	};

	/**
	 * Maps the cursor's current row, so the caller must have positioned the cursor first. The step
	 * text goes through REGISTRATION_STATUS_STEP.valueOf, so a null or unknown step throws, and
	 * getRegistrationHistory catches that.
	 */
	private RegistrationStatus readRegistrationStatus(Cursor cursor) {
		RegistrationStatus regSt = new RegistrationStatus();
		// get row data
		String providerId = cursor.getString(cursor
				.getColumnIndexOrThrow("providerID"));

		String clientId = cursor.getString(cursor
				.getColumnIndexOrThrow("clientId"));

		String regStep = cursor.getString(cursor
				.getColumnIndexOrThrow("step"));

		String correlationId = cursor.getString(cursor
				.getColumnIndexOrThrow("corelationID"));

		String message = cursor.getString(cursor
				.getColumnIndexOrThrow("returnMessage"));

		int returnCode = cursor.getInt(cursor
				.getColumnIndexOrThrow("returnCode"));

		// The date column is read as text and converted with NumberUtils.getLongFromString rather
		// than read with cursor.getLong.
		long languageLoadDate = NumberUtils
				.getLongFromString(cursor
						.getString(cursor
								.getColumnIndexOrThrow("returnDate")));

		String verCodeEncrypted = cursor.getString(cursor
				.getColumnIndexOrThrow("extraData"));

		// set data to object
		regSt.setProviderId(providerId);
		regSt.setClientId(clientId);
		regSt.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.valueOf(regStep));
		regSt.setCorrelationId(correlationId);
		regSt.setReturnMessage(message);
		regSt.setReturnCode(returnCode);
		regSt.setDate(languageLoadDate);
		// Null or empty extraData means no code was stored. Otherwise the write path is undone in
		// reverse order: Base64-decode first, then AES-decrypt with the same salt and IV from
		// PasswordSecretManager.
		if (!StrUtils.isNullOrEmpty(verCodeEncrypted)) {
			byte[] verCodeDecoded = CryptoUtil.base64Decode(verCodeEncrypted);
			byte[] verCodeDecrypted = CipherEngine.getInstance().decryptAes(
					PasswordSecretManager.getInstance().getSalt(),
					verCodeDecoded,
					PasswordSecretManager.getInstance().getIv());
			String verCode = new String(verCodeDecrypted,
					Charset.forName("UTF-8"));
			regSt.setVerificationCode(verCode);
		}

		return regSt;
	}

	/**
	 * Message rows carry only the correlation id, the action (in the step column) and the date,
	 * with no type, return code or extraData. readMessageStatus reads back just these three
	 * columns.
	 */
	private ContentValues toContentValues(MessageStatus messageStatus) {
		ContentValues val = new ContentValues();
		val.put("corelationID",
				messageStatus.getCorrelationId());
		val.put("step",
				messageStatus.getMessageAction());

		val.put("returnDate",
				messageStatus.getDate());

		return val;
	}

	/**
	 * Same layout as the registration variant but without providerID and clientId, and tagged
	 * PASSWORD_RESET. getRecoverPasswordStep() must not be null, because toString is called on it.
	 */
	private ContentValues toContentValues(
			RecoverPasswordStatus recoverPasswordStatus) {
		ContentValues val = new ContentValues();
		val.put("corelationID",
				recoverPasswordStatus.getCorrelationId());
		val.put("step",
				recoverPasswordStatus.getRecoverPasswordStep().toString());
		val.put("type",
				HistoryType.PASSWORD_RESET.toString());
		val.put("returnCode",
				recoverPasswordStatus.getReturnCode());
		val.put("returnMessage",
				recoverPasswordStatus.getReturnMessage());
		val.put("returnDate",
				recoverPasswordStatus.getDate());
		// Only a non-empty code is encrypted. Otherwise extraData is left out of the values
		// entirely, and the reader skips decryption when it finds the column null or empty.
		if (!StrUtils.isNullOrEmpty(recoverPasswordStatus
				.getVerificationCode())) {
			byte[] encryptedVerCode = CipherEngine.getInstance().encryptAes(
					PasswordSecretManager.getInstance().getSalt(),
					recoverPasswordStatus.getVerificationCode().getBytes(
							Charset.forName("UTF-8")),
					PasswordSecretManager.getInstance().getIv());
			// Base64 turns the ciphertext bytes into text for the extraData column, so a reader
			// must decode before decrypting, with the same salt and IV.
			String encodedEncr = CryptoUtil.base64Encode(encryptedVerCode);
			val.put("extraData", encodedEncr);
		}
		return val;
	}

	/**
	 * Registration rows are tagged REGISTRATION, and getRegistrationStep() must not be null,
	 * because toString is called on it. The step is stored as the enum name so that
	 * readRegistrationStatus can parse it back with valueOf.
	 */
	private ContentValues toContentValues(
			RegistrationStatus registrationStatus) {
		ContentValues val = new ContentValues();
		val.put("providerID",
				registrationStatus.getProviderId());
		val.put("clientId",
				registrationStatus.getClientId());
		val.put("corelationID",
				registrationStatus.getCorrelationId());
		val.put("step",
				registrationStatus.getRegistrationStep().toString());
		val.put("type",
				HistoryType.REGISTRATION.toString());
		val.put("returnCode",
				registrationStatus.getReturnCode());
		val.put("returnMessage",
				registrationStatus.getReturnMessage());
		val.put("returnDate",
				registrationStatus.getDate());
		// Uses the same encrypt-then-encode path as the password variant, with the UTF-8 bytes of
		// the code as the plaintext.
		if (!StrUtils.isNullOrEmpty(registrationStatus.getVerificationCode())) {
			byte[] encryptedVerCode = CipherEngine.getInstance().encryptAes(
					PasswordSecretManager.getInstance().getSalt(),
					registrationStatus.getVerificationCode().getBytes(
							Charset.forName("UTF-8")),
					PasswordSecretManager.getInstance().getIv());
			String encodedEncr = CryptoUtil.base64Encode(encryptedVerCode);
			val.put("extraData", encodedEncr);
		}
		return val;
	}

	/**
	 * Counterpart of toContentValues(RecoverPasswordStatus). Unlike the registration reader, it
	 * passes the step text to setRecoverPasswordStep without enum parsing and reads no provider or
	 * client id.
	 */
	private RecoverPasswordStatus readRecoverPasswordStatus(Cursor cursor) {
		RecoverPasswordStatus recPassSt = new RecoverPasswordStatus();
		// get row data

		String regStep = cursor.getString(cursor
				.getColumnIndexOrThrow("step"));

		String correlationId = cursor.getString(cursor
				.getColumnIndexOrThrow("corelationID"));

		String message = cursor.getString(cursor
				.getColumnIndexOrThrow("returnMessage"));

		int returnCode = cursor.getInt(cursor
				.getColumnIndexOrThrow("returnCode"));

		long languageLoadDate = NumberUtils
				.getLongFromString(cursor
						.getString(cursor
								.getColumnIndexOrThrow("returnDate")));

		String verCodeEncrypted = cursor.getString(cursor
				.getColumnIndexOrThrow("extraData"));

		// set data to object
		recPassSt.setRecoverPasswordStep(regStep);
		recPassSt.setCorrelationId(correlationId);
		recPassSt.setReturnMessage(message);
		recPassSt.setReturnCode(returnCode);
		recPassSt.setDate(languageLoadDate);
		// Base64-decodes and then AES-decrypts, mirroring the write path, and finally rebuilds the
		// string as UTF-8.
		if (!StrUtils.isNullOrEmpty(verCodeEncrypted)) {
			byte[] verCodeDecoded = CryptoUtil.base64Decode(verCodeEncrypted);
			byte[] verCodeDecrypted = CipherEngine.getInstance().decryptAes(
					PasswordSecretManager.getInstance().getSalt(),
					verCodeDecoded,
					PasswordSecretManager.getInstance().getIv());
			String verCode = new String(verCodeDecrypted,
					Charset.forName("UTF-8"));
			recPassSt.setVerificationCode(verCode);
		}

		return recPassSt;
	}

	/**
	 * Reads only the three columns that toContentValues(MessageStatus) writes, taking the action
	 * from the step column.
	 */
	private MessageStatus readMessageStatus(Cursor cursor) {
		MessageStatus regSt = new MessageStatus();

		String correlationId = cursor.getString(cursor
				.getColumnIndexOrThrow("corelationID"));

		String messageAction = cursor.getString(cursor
				.getColumnIndexOrThrow("step"));

		long languageLoadDate = NumberUtils
				.getLongFromString(cursor
						.getString(cursor
								.getColumnIndexOrThrow("returnDate")));
		regSt.setCorrelationId(correlationId);
		regSt.setMessageAction(messageAction);
		regSt.setDate(languageLoadDate);

		return regSt;
	}

	/**
	 * Matches rows whose corelationID equals the message id converted to text, with no type
	 * filter. Returns null, not an empty list, when nothing matches or the query throws. Because
	 * the list is created before the loop, an exception while reading a row returns the rows read
	 * so far.
	 */
	public List<MessageStatus> getMessageHistory(int messageId) {
		Cursor cursor = null;
		open();
		List<MessageStatus> history = null;
		try {
			// Ordering by _id DESC puts the row with the highest id first, which is the latest
			// insert when ids grow with each insert.
			cursor = database.query(getTableName(), null,
					StrUtils.getString("corelationID" , "=?"),
					new String[] { StrUtils.getString(messageId) }, null, null,
					StrUtils.getString("_id" , " DESC"), null);
			// The getCount() check ensures that moveToFirst lands on a row, because the do-while
			// reads the first row before it calls moveToNext.
			if (cursor != null && cursor.getCount() > 0) {

				history = new ArrayList<MessageStatus>();
				cursor.moveToFirst();
				do {
					history.add(readMessageStatus(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggingUtil.error(TAG, ".getMessageHistoryByCorrelationId error:"
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return history;
	}

	/**
	 * Insert failures are logged and swallowed, so the caller gets no signal that the row was not
	 * written.
	 */
	public void insertMessageStatus(MessageStatus messageStatus) {
		ContentValues cv = toContentValues(messageStatus);
		open();
		try {
			database.insertOrThrow(getTableName(), null, cv);
			LoggingUtil.debug(TAG, ".insertItem() message status: "
					+ messageStatus.getMessageAction());
		} catch (SQLException se) {
			LoggingUtil.error(
					TAG,
					"Exception while inserting new message action: "
							+ se.getMessage());
		}
	}

	public void insertRecoverPasswordStatus(
			RecoverPasswordStatus recoverPasswordStatus) {
		// The status is converted to ContentValues before the database is opened, with no
		// encryption step, because message rows hold no verification code.
		ContentValues cv = toContentValues(recoverPasswordStatus);
		open();
		try {
			database.insertOrThrow(getTableName(), null, cv);
			LoggingUtil.debug(
					TAG,
					".insertItem() recover password Step: "
							+ recoverPasswordStatus.getRecoverPasswordStep());
		} catch (SQLException se) {
			LoggingUtil.error(
					TAG,
					"Exception while inserting new recover password status: "
							+ se.getMessage());
			se.printStackTrace();
		}
	}

	/**
	 * Any verification code is encrypted inside toContentValues before open(). An SQLException is
	 * logged with its stack trace and not rethrown.
	 */
	public void insertRegistrationStatus(RegistrationStatus registrationStatus) {
		ContentValues cv = toContentValues(registrationStatus);
		open();
		try {
			database.insertOrThrow(getTableName(), null, cv);
			LoggingUtil.debug(TAG, ".insertItem() registration Step: "
					+ registrationStatus.getRegistrationStep());
		} catch (SQLException se) {
			LoggingUtil.error(TAG,
					"Exception while inserting new registration status: "
							+ se.getMessage());
			se.printStackTrace();
		}

	}

	/**
	 * Appends a DeregisterStarted row that carries only the correlation id and the step. With no
	 * verification code set, no extraData is written, and the row goes through the same
	 * swallowed-failure insert.
	 */
	public void addDeregisterStarted(String correlationId) {
		RegistrationStatus regSt = new RegistrationStatus();
		regSt.setCorrelationId(correlationId); // correlation id of the
												// registration
		regSt.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.DeregisterStarted);
		insertRegistrationStatus(regSt);
	}

	/**
	 * Removes every row with this correlation id, whatever its type, including message rows whose
	 * id text matches. There is no try block, so an SQLException from delete reaches the caller.
	 */
	public void deleteHistory(String correlationId) {
		open();
		long deleted = database.delete(
				getTableName(),
				StrUtils.getString("corelationID" , " = ?"),
				new String[] { correlationId });
		LoggingUtil.debug(TAG, ".deleteHistory() for correlation id "
				+ correlationId + " affected rows " + deleted);
	}

	/**
	 * Selects only REGISTRATION rows for the correlation id, newest first. Returns null when
	 * nothing matches or the query throws, and returns a partial list if readRegistrationStatus
	 * fails partway, for example on an unknown step name.
	 */
	public List<RegistrationStatus> getRegistrationHistory(String correlationId) {
		Cursor cursor = null;
		open();
		List<RegistrationStatus> history = null;
		try {
			cursor = database.query(getTableName(), null,
					StrUtils.getString("corelationID" , "=? AND type=?"),
					new String[] { correlationId,
							HistoryType.REGISTRATION.toString() }, null, null,
					StrUtils.getString("_id" , " DESC"), null);
			if (cursor != null && cursor.getCount() > 0) {

				history = new ArrayList<RegistrationStatus>();
				cursor.moveToFirst();
				do {
					history.add(readRegistrationStatus(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggingUtil.error(TAG,
					".getRegistrationHistoryByCorrelationId error:"
							+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return history;
	}

	/**
	 * Selects only PASSWORD_RESET rows for the correlation id, newest first. It follows the same
	 * null-on-empty and partial-list-on-error rules as getRegistrationHistory.
	 */
	public List<RecoverPasswordStatus> getRecoverPasswordHistory(
			String correlationID) {
		Cursor cursor = null;
		open();
		List<RecoverPasswordStatus> history = null;
		try {
			cursor = database.query(getTableName(), null,
					StrUtils.getString("corelationID" , "=? AND type=?"),
					new String[] { correlationID,
							HistoryType.PASSWORD_RESET.toString() }, null, null,
					StrUtils.getString("_id" , " DESC"), null);
			if (cursor != null && cursor.getCount() > 0) {

				history = new ArrayList<RecoverPasswordStatus>();
				cursor.moveToFirst();
				do {
					history.add(readRecoverPasswordStatus(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LoggingUtil.error(TAG,
					".getRecoverPasswordHistoryByCorrelationId error:"
							+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return history;
	}

}
