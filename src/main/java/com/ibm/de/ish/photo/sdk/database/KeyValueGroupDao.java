/*
 * Stores and reads rows of the "KeyValueGroup" table, each tied to a submission and an itemID, and
 * builds a group together with its key values through a LEFT JOIN on the KeyValue table.
 * queryBySubmission and queryGroupByItem build the join SQL and pass it to queryGroup. queryGroup
 * reads the group from the first row and a KeyValue from each row that has one, using
 * KeyValueDao.fromCursor. getNoteBySubmission and getNoteByItem turn the first key value of a
 * note-type group into a Note. Each operation opens the database before its query and, except
 * updateItemId, closes it afterwards.
 */
package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.Note;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class KeyValueGroupDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.KeyValueGroup {

	static private KeyValueGroupDao instance;
	final private static String TAG = KeyValueGroupDao.class.getName();

	public static KeyValueGroupDao getInstance() {
		if (instance == null) {
			instance = new KeyValueGroupDao();
		}
		return instance;
	}

	private KeyValueGroupDao() {
	}

	@Override
	protected String getTableName() {
		return "KeyValueGroup";
	}

	/**
	 * Returns -1 when the submission does not exist or the insert throws; on success the new row
	 * id is also written back into keyValueGroup.
	 */
	public int insert(KeyValueGroup keyValueGroup) {
		int newId = -1;
		ContentValues values = toContentValues(keyValueGroup);

		// A group is only stored when its submission exists
		if (SubmissionDao.getInstance().getSubmission(keyValueGroup.getSubmissionID()) == null) {
			return newId;
		}

		open();

		try {
			// The long row id from insertOrThrow is narrowed to int to match the model's id.
			newId = (int) this.database.insertOrThrow(getTableName(), null, values);
			keyValueGroup.setId(newId);
			LoggingUtil.debug(TAG, "Insert new caption: " + keyValueGroup.getId());
		} catch (SQLException e){
			LoggingUtil.error(TAG, "Exception while inserting new keyValueGroup: "
					+ keyValueGroup.getId());
			LoggingUtil.error(TAG, "Exception: "+ e.getMessage());
		}


		close();
		return newId;
	}

	/**
	 * Sets itemID on every group of the submission, but reports true only when exactly one row
	 * changed, so zero or several matching groups give false.
	 */
	public boolean updateItemId(int submissionID, String newItemId) {
		long result;

		ContentValues values = new ContentValues();

		open();

		values.put("itemID", newItemId);

		result = this.database.update(getTableName(), values, StrUtils.getString("submissionID", "=", submissionID), null);

		return result == 1;
	}

	public ContentValues toContentValues(KeyValueGroup keyValueGroup) {
		ContentValues values = new ContentValues();
		values.put("submissionID", keyValueGroup.getSubmissionID());
		values.put("itemID", keyValueGroup.getItemID());
		values.put("creationTime", keyValueGroup.getCreationTime());
		values.put("type", keyValueGroup.getType());
		return values;
	}

	public KeyValueGroup fromCursor(Cursor cursor) {
		KeyValueGroup keyValue = new KeyValueGroup();

		int kvId = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		int submissionID = cursor.getInt(cursor
				.getColumnIndexOrThrow("submissionID"));
		String itemID = cursor.getString(cursor
				.getColumnIndexOrThrow("itemID"));
		long creationTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("creationTime"));
		int type = cursor.getInt(cursor
				.getColumnIndexOrThrow("type"));

		keyValue.setId(kvId);
		keyValue.setSubmissionID(submissionID);
		keyValue.setItemID(itemID);
		keyValue.setCreationTime(creationTime);
		keyValue.setType(type);

		return keyValue;
	}

	/**
	 * Returns null unless the submission's group exists, is of note type and has at least one key
	 * value. Only the first key value, the one with the lowest KeyValue id because of the ORDER
	 * BY, becomes the note text.
	 */
	public Note getNoteBySubmission(int submissionID) {
		Note result = null;

		KeyValueGroup kvGroup = KeyValueGroupDao.getInstance().queryBySubmission(submissionID);

		if (kvGroup != null && kvGroup.isNoteGroupType() && !kvGroup.getItems().isEmpty()) {
			KeyValue keyValue = kvGroup.getItems().get(0);
			result = new Note(keyValue.getValue(), kvGroup.getItemID(), kvGroup.getId());
		}

		return result;
	}

	/**
	 * Same as getNoteBySubmission, but the group is selected by both submission and itemID.
	 */
	public Note getNoteByItem(int submissionID, String itemID) {
		Note result = null;

		KeyValueGroup kvGroup = KeyValueGroupDao.getInstance().queryGroupByItem(submissionID, itemID);

		if (kvGroup != null && kvGroup.isNoteGroupType() && !kvGroup.getItems().isEmpty()) {
			KeyValue keyValue = kvGroup.getItems().get(0);
			result = new Note(keyValue.getValue(), kvGroup.getItemID(), kvGroup.getId());
		}

		return result;
	}

	public KeyValueGroup queryBySubmission(int mSubmissionId) {
		// Both tables have an _ID column, so the aliases colKVGroupID and colKvID tell them apart.
		// The LEFT JOIN keeps a group that has no key values as a single row.
		String sql = StrUtils.getString("SELECT kvg._ID as colKVGroupID,kvg.*,", " kv._ID as colKvID,kv.* FROM ",
				" (SELECT * FROM ", "KeyValueGroup", " WHERE ", "submissionID", "='", mSubmissionId,
				"' ) kvg LEFT JOIN ", "KeyValue", " kv ON kvg._ID=kv.", "keyValueGroupID", " ORDER BY kv.", "_id");

		return queryGroup(sql, null);
	}

	// Reads a group joined with its key values; rows without a key value only carry the group
	private KeyValueGroup queryGroup(String sql, String[] selectionArgs) {
		KeyValueGroup result = null;

		open();

		Cursor cursor = database.rawQuery(sql, selectionArgs);

		// Example: group 7 with key values 3 and 5 yields two rows. The first row builds the group
		// and adds key value 3, and the second adds key value 5. With no matching row the result
		// stays null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int groupId = cursor.getInt(cursor.getColumnIndexOrThrow("colKVGroupID"));
				int kvId = cursor.getInt(cursor.getColumnIndexOrThrow("colKvID"));
				// The group is built only once, from the first row, and its id is taken from the
				// colKVGroupID alias rather than from fromCursor's _id read.
				if (result == null) {
					result = fromCursor(cursor);
					result.setId(groupId);
				}
				// On a row without a key value, colKvID is NULL, which getInt reads as 0, so the
				// check skips it and the group keeps an empty item list.
				if (kvId > 0) {
					KeyValueDao kvDao = KeyValueDao.getInstance();
					KeyValue keyValue = kvDao.fromCursor(cursor);
					keyValue.setId(kvId);

					result.getItems().add(keyValue);

				}
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		close();

		return result;
	}

	private KeyValueGroup queryGroupByItem(int mSubmissionId, String itemID) {
		String sql = StrUtils.getString("SELECT kvg._ID as colKVGroupID,kvg.*,", " kv._ID as colKvID,kv.* FROM ",
				" (SELECT * FROM ", "KeyValueGroup", " WHERE ", "submissionID", "='", mSubmissionId, "' AND ",
				"itemID", "=?) kvg LEFT JOIN ", "KeyValue", " kv ON kvg._ID=kv.", "keyValueGroupID",
				" ORDER BY kv.", "_id");

		// itemID is passed as a bound argument for the "?" placeholder, while the submission id is
		// written directly into the SQL.
		return queryGroup(sql, new String[] { String.valueOf(itemID) });
	}

	/**
	 * Returns the group without its key values, or null when no row has this id;
	 * KeyValueDao.insert uses it as an existence check.
	 */
	public KeyValueGroup findById(int keyValueGroupId) {
		KeyValueGroup result = null;

		open();

		Cursor cursor = this.database.query(getTableName(), null, StrUtils.getString("_id", "=",
				keyValueGroupId), null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			result = fromCursor(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}

		close();

		return result;
	}

	/**
	 * Only the first matching row is read, and no key values are loaded.
	 */
	public KeyValueGroup findBySubmission(int submissionID) {
		KeyValueGroup result = null;

		open();

		Cursor cursor = this.database.query(getTableName(), null, StrUtils.getString("submissionID", "=",
				submissionID), null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			result = fromCursor(cursor);
		}

		if (cursor != null) {
			cursor.close();
		}

		close();

		return result;
	}

	public void deleteForSubmission(int submissionID) {
		open();

		// delete returns the number of removed rows, which is only logged.
		int result = this.database.delete(getTableName(), StrUtils.getString("submissionID", "=", submissionID), null);

		LoggingUtil.debug(TAG, ".deleteKeyValueGroupForSubmission() successfully removed " + result + " items");

		close();
	}


	public void delete(KeyValueGroup keyValueGroup) {
		open();
		// The success mark is set before endTransaction, so the delete is committed rather than
		// rolled back.
		this.database.beginTransaction();
		int result = this.database.delete(getTableName(), StrUtils.getString("_id", "=", keyValueGroup.getId()), null);
		LoggingUtil.debug(TAG, " successfully removed " + result + " keyValueGroup");
		this.database.setTransactionSuccessful();
		this.database.endTransaction();
		close();
	}
}
