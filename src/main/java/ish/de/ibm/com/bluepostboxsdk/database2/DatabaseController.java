package ish.de.ibm.com.bluepostboxsdk.database2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * All subclasses share the one database handle from the DatabaseHelper singleton.
 */
public abstract class DatabaseController {

	private static final String TAG = DatabaseController.class.getName();

	protected SQLiteDatabase database;

	protected DatabaseController() {
		LoggingUtil.debug(TAG,  "DatabaseController constructor");
	}

	/**
	 * Returns null for an absent column or an empty value. Reading it as a string first keeps a
	 * stored NULL from coming back as 0.
	 */
	protected Integer getIntegerColumn(Cursor cursor, String column) {
		Integer value = null;

		int index = cursor.getColumnIndex(column);

		if (index != -1) {
			String col = cursor.getString(index);
			// Empty or missing values stay null
			if (!StrUtils.isNullOrEmpty(col)) {
				value = cursor.getInt(index);
			}
		}

		return value;
	}

	/**
	 * Reopens only when the handle is null or closed, but counts every call. If the handle is
	 * still closed, it tries up to 3 more times.
	 */
	public synchronized void open() {
		if (database == null || !database.isOpen()) {
			// Get the writable DB if needed
			database = DatabaseHelper.getInstance().getWritableDatabase();

			if (!database.isReadOnly()) {
				// Foreign keys can only be turned on for a writable database
				database.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		DatabaseHelper.getInstance().openCount++;

		int currentrTry = 0;

		while (!database.isOpen() && (currentrTry < 3)) {
			database = DatabaseHelper.getInstance().getWritableDatabase();
			LoggingUtil.debug(TAG, ".open() DATABASE NOT OPENED try to open database on thread : "
					+ Thread.currentThread().getId() + " - currentrTry " + currentrTry 
					         		+ " is database open:" + database.isOpen());
			currentrTry++;
		}
	}

	protected synchronized void close() {
		// The shared database stays open; nothing to release here
	}

	protected abstract String getTableName();

	/**
	 * open must have been called first. The caller closes the cursor.
	 */
	protected Cursor queryAll() {
		String sql = "SELECT  * FROM " + getTableName();

		return database.rawQuery(sql, null);
	}

	/**
	 * Opens the database itself and counts by loading every row of the table.
	 */
	public int count() {
		int count = -1;

		String sql = "SELECT  * FROM " + getTableName();

		open();

		Cursor cursor = database.rawQuery(sql, null);

		count = cursor.getCount();

		cursor.close();

		close();

		return count;
	}

}
