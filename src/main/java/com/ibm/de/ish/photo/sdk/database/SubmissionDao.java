package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.dao.base.PhotoSubmission;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for handling communication with Submission-table.
 * 
 */
public class SubmissionDao extends DatabaseController implements PhotoSubmission {

	private final static String TAG = SubmissionDao.class.getName();
	private static SubmissionDao instance = null;

	private SubmissionDao() {
	}

	public static SubmissionDao getInstance() {
		if (null == instance)
			instance = new SubmissionDao();
		return instance;
	}

	@Override
	protected String getTableName() {
		return "Submission";
	}

	/**
	 * Inserts a new {@link Submission}
	 * 
	 * @param submission submission to be inserted
	 * @throws SQLException
	 * @return The internal ID
	 */
	public int insertSubmission(Submission submission) throws SQLException {
		int id;
		// This overwrites any creationTime already set on the object. The returned row id is not
		// written back into the object.
		submission.setCreationTime(System.currentTimeMillis());
		ContentValues values = toContentValues(submission);

		open();
		// insertOrThrow throws SQLException on failure instead of returning -1.
		id = (int) database.insertOrThrow(getTableName(), null, values);
		return id;
	}

	/**
	 * Gives a {@link Submission}
	 * 
	 * @param id Submission ID
	 * @return The submission or null if it was not found
	 */
	public Submission getSubmission(long id) {
		Submission submission = null;

		open();
		Cursor c = database.query(
				getTableName(),
				null,
				StrUtils.getString("_id", "=", id),
				null, null, null, null);

		if (c != null && c.moveToFirst()) {
			submission = fromCursor(c);
		}
		if (c != null)
			c.close();
		close();
		return submission;
	}
	
	/**
	 * status and type must hold constant names of SentStatus and SubmissionType, or valueOf
	 * throws. A null or empty key blob leaves the key unset. Otherwise the blob goes through
	 * Security.byteDecrypt before being stored on the object.
	 */
	public Submission fromCursor(Cursor cursor) {
		Submission submission = new Submission();
		
		// columns
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String submissionID = cursor.getString(cursor.getColumnIndexOrThrow("submissionID"));
		String correlationID = cursor.getString(cursor.getColumnIndexOrThrow("correlationID"));
		int restructuredInt = cursor.getInt(cursor.getColumnIndexOrThrow("restructured"));
		boolean restructured = (restructuredInt != 0);
		String processID = cursor.getString(cursor.getColumnIndexOrThrow("processID"));
		long creationTime = cursor.getLong(cursor.getColumnIndexOrThrow(
				"creationTime"));
		long submissionTime = cursor.getLong(cursor.getColumnIndexOrThrow(
				"submissionTime"));
		int submissionNo = cursor.getInt(cursor.getColumnIndexOrThrow(
				"submissionNo"));
		String status = cursor.getString(cursor.getColumnIndexOrThrow(
				"status"));
		String type = cursor.getString(cursor.getColumnIndexOrThrow(
				"type"));
		int infoType = cursor.getInt(cursor.getColumnIndexOrThrow(
				"infoType"));
		byte[] encryptedKey = cursor.getBlob(cursor.getColumnIndex(
				"colEncryptedKey"));
		submission.setId(id);
		submission.setSubmissionID(submissionID);
		submission.setCorrelationID(correlationID);
		submission.setRestructured(restructured);
		submission.setProcessID(processID);
		submission.setCreationTime(creationTime);
		submission.setSentTime(submissionTime);
		submission.setSubmissionNo(submissionNo);
		submission.setStatus(SentStatus.valueOf(status));
		submission.setType(SubmissionType.valueOf(type));
		submission.setInfoType(infoType);
		
		if (null!=encryptedKey && encryptedKey.length>0 ) {
			submission.setEncryptedKey(Security.byteDecrypt(encryptedKey));
		}

		return submission;
	}

	/**
	 * Gives {@link Submission} by its correlationID
	 * 
	 * @param correlationID correlationID of the searched Submission
	 * @return The desired Submission or null
	 */
	public Submission getSubmissionByCorrelationId(String correlationID) {
		// correlationID is bound; a null becomes the text "null". With no ORDER BY, any one of
		// several matches may be returned.
		Submission submission = null;

		open();
		Cursor c = database.query(
				getTableName(),
				null,
				"correlationID=?",
				new String[] { String.valueOf(correlationID) }, null, null, null);

		if (c != null && c.moveToFirst()) {
			submission = fromCursor(c);
		}
		if (c != null)
			c.close();
		close();
		return submission;
	}

	/**
	 * Marks the submission as sent and stores its correlationID, the encrypted
	 * key and the time of the method invocation.
	 * 
	 * @param id
	 * @param correlationID
	 * @param key
	 * @return Whether the operation was successfully completed
	 */
	public boolean markSent(int id, String correlationID, byte[] key) {
		// Only correlationID, status, colEncryptedKey and submissionTime change. The key is
		// written through Security.getEncryptedKey, as toContentValues does, so fromCursor reads
		// it the same way. Returns true only when exactly one row changed.
		ContentValues values = new ContentValues();
		
		open();
		
        values.put("correlationID", correlationID);
        values.put("status", SentStatus.Sent.toString());
        values.put("colEncryptedKey", Security.getEncryptedKey(key));
        values.put("submissionTime", System.currentTimeMillis());

		return 1 == database.update(getTableName(), values,
				StrUtils.getString("_id", "=", id), null);
	}
	
	/**
	 * Updates the <code>Submission</code> with the id of the given
	 * <code>submission</code> with all its values.
	 * 
	 * @param submission
	 */
	public void updateSubmission(Submission submission) {
		
		// Every column is rewritten from the object, including creationTime and submissionTime. A
		// row count of zero is only logged.
		ContentValues values = toContentValues(submission);
		open();
		
		int rowsAffected = database.update(getTableName(), values,
				StrUtils.getString("_id", "=", submission.getId()), null);
		
		close();
		LoggingUtil.debug(TAG, "updateSubmission() with id "+ submission.getId() +" affected rows:" + rowsAffected);
	}
	
	/**
	 * Checks whether a submission with the given ID exists
	 * @param id ID of the submission
	 * @return true if exists
	 */
	public boolean exists(long id) {
		open();
		Cursor c = database.query(getTableName(), null, StrUtils.getString("_id", "=",
				id), null, null, null, null);
		boolean found = (null != c && c.getCount()>0);
		if (c != null)
			c.close();
		close();
		return found;
	}
	
	/**
	 * Removes from DB the given <code>Submission</code>.
	 * 
	 * @param submission
	 */
	public void deleteSubmission(Submission submission) {
		// Only the submission row is deleted; its photo groups are not touched here.
		open();
		database.beginTransaction();

		int numberDeleted = database.delete(getTableName(), StrUtils.getString("_id", "=",
				submission.getId()), null);
		LoggingUtil.debug(TAG, " successfully removed " + numberDeleted + " submission");

		database.setTransactionSuccessful();
		database.endTransaction();
		close();
	}
	
	/**
	 * Translates {@link Submission} to {@link ContentValues}
	 * 
	 * @param submission
	 */
	public ContentValues toContentValues(Submission submission) {
		ContentValues values = new ContentValues();

		values.put("submissionID", submission.getSubmissionID());
		values.put("correlationID", submission.getCorrelationID());
		values.put("restructured", submission.isRestructured());
		values.put("processID", submission.getProcessID());
		values.put("creationTime", submission.getCreationTime());
		values.put("submissionTime", submission.getSentTime());
		values.put("submissionNo", submission.getSubmissionNo());
		// getStatus and getType must be non-null, or toString throws NullPointerException.
		values.put("status", submission.getStatus().toString());
		values.put("type", submission.getType().toString());
		values.put("infoType", submission.getInfoType());
		
		// The column is left out when the key is empty, so updateSubmission keeps the stored key
		// instead of clearing it.
		if (null!=submission.getEncryptedKey() && submission.getEncryptedKey().length>0 ) {
			values.put("colEncryptedKey", Security.getEncryptedKey(submission.getEncryptedKey()));
		}

		return values;
	}
	
	/**
	 * Gives a list with the sent submissions ordered by descending order based on their ID.
	 */
	public List<Submission> getSentSubmissions() {
		
		// Newest first by _id; returns an empty list when nothing has been sent.
		List<Submission> submissions = new ArrayList<Submission>();

		open();
		Cursor c = database.query(getTableName(), null,
				StrUtils.getString("status", "='", SentStatus.Sent.toString(), "'"),
				null, null, null, StrUtils.getString("_id", " DESC"));

		if (c != null && c.moveToFirst()) {
			do {
				submissions.add(fromCursor(c));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		close();
		return submissions;
	}
	
	/**
	 * Gives a Submission that has not been sent yet. If there are many not sent
	 * Submissions, the one with the highest ID is returned.
	 * 
	 * @return the desired Submission or null.
	 */
	public Submission getNotSentSubmission() {
		// Only the first row of the descending order is read, which is the highest _id. Returns
		// null when none is NotSent.
		Submission submission = null;

		open();
		Cursor c = database.query(getTableName(), null,
				StrUtils.getString("status", "='", SentStatus.NotSent.toString(), "'"),
				null, null, null, StrUtils.getString("_id", " DESC"));

		if (c != null && c.moveToFirst()) {
			submission = fromCursor(c);
		}
		if (c != null)
			c.close();
		close();
		return submission;
	}

}
