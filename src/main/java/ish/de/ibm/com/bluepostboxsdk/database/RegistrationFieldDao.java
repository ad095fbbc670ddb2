/*
 * Reads and writes RegistrationField rows, each tied to a provider through providerInfoID and
 * identified within that provider by key. toContentValues and cursorToRegistrationField map the
 * same columns, except that _id is only read. The mandatory flag is written as a boolean and read
 * back as true for any nonzero integer. insert and update are synchronized on the single instance
 * from getInstance.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentColumns;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class RegistrationFieldDao extends DatabaseController implements AttachmentColumns {
	
	private static RegistrationFieldDao instance = null;
	private final static String TAG = RegistrationFieldDao.class.getName();
	
	private RegistrationFieldDao() {
	}
	
	public static RegistrationFieldDao getInstance() {
		if (instance == null) {
			instance = new RegistrationFieldDao();
		}
		return instance;
	}

	/**
	 * Expects a cursor positioned on a row that includes all eight columns; getColumnIndexOrThrow
	 * throws otherwise.
	 */
	public RegistrationField cursorToRegistrationField(Cursor cursor) {
		RegistrationField field = new RegistrationField();
		int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int index = cursor.getInt(cursor.getColumnIndexOrThrow("registrationFieldIndex"));
		String format = cursor.getString(cursor.getColumnIndexOrThrow("format"));
		boolean mandatory = cursor.getInt(cursor.getColumnIndexOrThrow("mandatory")) != 0;
		int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		String displayName = cursor.getString(cursor.getColumnIndexOrThrow("displayName"));
		String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
		int providerInfoId = cursor.getInt(cursor.getColumnIndexOrThrow("providerInfoID"));
		
		field.setId(_id);
		field.setIndex(index);
		field.setFormat(format);
		field.setMandatory(mandatory);
		field.setType(type);
		field.setDisplayName(displayName);
		field.setKey(key);
		field.setProviderInfoID(providerInfoId);
		
		return field;
	}

	/**
	 * A failed insert is logged and rethrown, so callers can tell it apart from success.
	 */
	public synchronized void insert(RegistrationField field) {
		ContentValues values = toContentValues(field);
		open();
		try {
			database.insertOrThrow(getTableName(), null, values);
			LoggingUtil.debug(TAG, "Insert new registration field with name " + field.getDisplayName());
		} catch (SQLException e) {
			LoggingUtil.error(TAG, "Exception while inserting new registration field with name " + field.getDisplayName());
			// The log line carries only the field name; the exception itself goes on to the
			// caller.
			throw e;
		}
	}
	
	@Override
	protected String getTableName() {
		return "RegistrationField";
	}

	public synchronized void update(RegistrationField field) {
		ContentValues values = toContentValues(field);
		open();
		// The provider id goes into the clause text, while the key is bound through the argument
		// array. String.valueOf turns a null key into the text "null".
		String where = StrUtils.getString("providerInfoID", "=", field.getProviderInfoID(), " AND ", "key", "=?");
		// If no row matches, nothing changes and no row is inserted; the count is only logged.
		int affectedRows = database.update(getTableName(), values, where, new String[] { String.valueOf(field.getKey()) });
		LoggingUtil.debug(TAG, ".updateRegistrationField() with key " + field.getKey() + " affected rows:" + affectedRows);
	}

	/**
	 * _id is left out, so the same values serve insert and update without touching the row id.
	 */
	public ContentValues toContentValues(RegistrationField field) {
		ContentValues values = new ContentValues();
		values.put("registrationFieldIndex", field.getIndex());
		values.put("format", field.getFormat());
		values.put("mandatory", field.getMandatory());
		values.put("type", field.getType());
		values.put("displayName", field.getDisplayName());
		values.put("key", field.getKey());
		values.put("providerInfoID", field.getProviderInfoID());
		
		return values;
	}

}
