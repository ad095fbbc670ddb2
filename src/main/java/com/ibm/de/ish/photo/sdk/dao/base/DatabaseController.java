package com.ibm.de.ish.photo.sdk.dao.base;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ibm.de.ish.photo.sdk.utils.BackupUtils;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;

/**
 * Base for per-table access. Subclasses supply the table name and share the single connection from
 * PhotoDatabaseHelper.
 */
public abstract class DatabaseController {

	private static final String TAG = DatabaseController.class.getName();

	abstract protected String getTableName();
	
	protected SQLiteDatabase database;

	protected DatabaseController() {
		super();
		LoggingUtil.debug(TAG, "DatabaseController constructor");
	}

	/**
	 * Each open() is paired with a close(), as countRows and deleteAllEntries do, which keeps
	 * openCount balanced.
	 */
	public synchronized void open() {

		if (database == null || (database != null && !database.isOpen())) {

			database = PhotoDatabaseHelper.getInstance()
					.getWritableDatabase();
			
			
			// SQLite keeps foreign_keys per connection and off by default, so it is set whenever a
			// new connection is obtained. Without it, the ON DELETE CASCADE clauses do nothing.
			if(!database.isReadOnly()){
				database.execSQL("PRAGMA foreign_keys=ON;");
			}
			
		}
		
		PhotoDatabaseHelper.getInstance().openCount++;

		//try to open database
		int currentrTry=0;
		
		// Makes at most 3 further attempts when the connection is not open.
		while(!database.isOpen() && currentrTry<3){
			database = PhotoDatabaseHelper.getInstance()
					.getWritableDatabase();

			LoggingUtil.debug(TAG, ".open() DATABASE NOT OPENED try to open database on thread : " + Thread.currentThread().getId() + " - " + "currentrTry "
					+ currentrTry + " is database open:" + database.isOpen());
			
			currentrTry++;
			
		}
		
		// Tells the backup system that data may have changed. This happens on every open, reads
		// included.
		BackupUtils.dataChanged();
	}

	protected Cursor queryAll() {
			String sql = "SELECT  * FROM " + getTableName();
			return (database.rawQuery(sql, null));
	}


	/**
	 * Returns Number of rows in this table.
	 *
	 * @return Rows.
	 */
	public int countRows() {
			String sql = "SELECT  * FROM " + getTableName();
			open();
			Cursor cursor = database.rawQuery(sql, null);
			int count = cursor.getCount();
			cursor.close();
			close();
			return count;
	}


	/**
	 * With foreign keys on, rows in child tables that reference the deleted rows are removed in
	 * the same transaction.
	 */
	public void deleteAllEntries() {
			open();
			database.beginTransaction();
			int rows = database.delete(getTableName(), null, null);
			database.setTransactionSuccessful();
			database.endTransaction();
			close();
			LoggingUtil.debug(TAG, ".deleteAllEntries() on table " + getTableName() + " nr of rows affected: " + rows);
	}
	
	protected synchronized void close() {
	 
		PhotoDatabaseHelper.getInstance().openCount--;
	
		// the shared database is kept open even when no user is left
		if (PhotoDatabaseHelper.getInstance().openCount == 0) {
	    }
	}

}
