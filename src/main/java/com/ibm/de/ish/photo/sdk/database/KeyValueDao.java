/*
 * Maps KeyValue model objects to and from rows of the "KeyValue" table, encrypting the value with
 * Security when writing and decrypting it when reading. insert first checks through
 * KeyValueGroupDao that the parent group exists, and KeyValueGroupDao's join queries reuse
 * fromCursor to read key values from joined rows. The one lazily created instance is reached
 * through getInstance.
 */
package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.utils.Security;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class KeyValueDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.KeyValue {

	/**
	 * Created on the first getInstance call; the private constructor makes getInstance the only
	 * way to get an instance.
	 */
	static private KeyValueDao instance;
	final private static String TAG = KeyValueDao.class.getName();

	public static KeyValueDao getInstance() {
		if (instance == null) {
			instance = new KeyValueDao();
		}
		return instance;
	}

	private KeyValueDao() {
	}

	@Override
	protected String getTableName() {
		return "KeyValue";
	}

	/**
	 * Does nothing when the group does not exist. The new row id is not written back to keyValue,
	 * and a failed insert is only logged. Returns the new row id, or -1 when nothing was stored.
	 */
	public long insert(KeyValue keyValue) {
		// The values are built before the group check, so the conversion and encryption run even
		// when the method then returns -1.
		ContentValues values = toContentValues(keyValue);

		// A key value is only stored when its group exists
		if (KeyValueGroupDao.getInstance().findById(keyValue.getKeyValueGroupID()) == null) {
			return -1;
		}

		// The database is closed again after the insert, also after an SQLException, because the
		// exception is caught rather than rethrown.
		open();
		long id = -1;

		try {
			// insertOrThrow raises SQLException instead of returning -1, so a failed insert leaves
			// id at its initial -1 through the catch block.
			id = this.database.insertOrThrow(getTableName(), null, values);
			LoggingUtil.debug(TAG, "Insert new caption: " + keyValue.getId());
		} catch (SQLException e) {
			LoggingUtil.error(TAG, "Exception while inserting new keyValue: "
					+ keyValue.getId());
			LoggingUtil.error(TAG, "Exception: " + e.getMessage());
		}

		close();
		return id;
	}

	public ContentValues toContentValues(KeyValue keyValue) {
		ContentValues values = new ContentValues();
		values.put("keyValueGroupID", keyValue.getKeyValueGroupID());
		values.put("key", keyValue.getKey());
		// A null or empty value puts no "value" entry, so the row is written without that column.
		if (!StrUtils.isNullOrEmpty(keyValue.getValue())) {
			values.put("value", Security.encrypt(keyValue.getValue()));
		}
		return values;
	}

	public KeyValue fromCursor(Cursor cursor) {
		KeyValue keyValue = new KeyValue();

		// When KeyValueGroupDao.queryGroup calls this on a joined row, it overwrites this id
		// afterwards with its colKvID alias.
		int kvId = cursor.getInt(cursor
				.getColumnIndexOrThrow("_id"));
		int groupId = cursor.getInt(cursor
				.getColumnIndexOrThrow("keyValueGroupID"));
		String key = cursor.getString(cursor
				.getColumnIndexOrThrow("key"));
		String value = cursor.getString(cursor
				.getColumnIndexOrThrow("value"));

		keyValue.setId(kvId);
		keyValue.setKeyValueGroupID(groupId);
		keyValue.setKey(key);
		// A null or empty stored value is not decrypted and leaves the model's value unset.
		if (!StrUtils.isNullOrEmpty(value)) {
			value = Security.decrypt(value);
			keyValue.setValue(value);
		}

		return keyValue;
	}
}
