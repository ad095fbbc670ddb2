package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.bridge.BarcodeType;
import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.utils.BarCodeUtils;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for {@link Barcode} items
 * 
 */
public class BarcodeDao extends DatabaseController implements
		com.ibm.de.ish.photo.sdk.dao.base.Barcode {

	/**
	 * Tag for logging
	 */
	private static final String TAG = BarcodeDao.class.getName();

	/**
	 * Singleton pattern - private instance property
	 */
	private static BarcodeDao instance;

	/**
	 * Singleton pattern - private constructor method
	 */
	private BarcodeDao() {

	}

	/**
	 * Singleton pattern - accessor method for instance property
	 * 
	 * @return BarcodeDao instance
	 */
	public static BarcodeDao getInstance() {
		if (instance == null) {
			instance = new BarcodeDao();
		}

		return instance;
	}

	/**
	 * This method inserts a new barcode into the database.
	 * 
	 * @param barcode
	 *            The new {@link Barcode}
	 * @return The new database id of the barcode
	 */
	public int insert(Barcode barcode) {
		ContentValues values = toContentValues(barcode);

		// -1 is returned when the submission does not exist or the insert fails.
		int barcodeId = -1;

		// The parent submission must exist; otherwise nothing is inserted and the failure is only
		// logged.
		if (SubmissionDao.getInstance().getSubmission(barcode.getSubmissionID()) != null) {
			open();

			try {
				// The new row id is returned but not set on the barcode, so the logged id is the
				// barcode's value from before the insert.
				barcodeId = (int) database.insertOrThrow(getTableName(),
														   null, values);
				LoggingUtil.debug(TAG,
								  "Insert new caption: " + barcode.getId());
			} catch (SQLException e) {
				LoggingUtil.error(TAG,
								  "Exception while inserting new barcode: "
										+ barcode.getId());
				LoggingUtil.error(TAG,
								  "Exception: " + e.getMessage());
			}
			
			close();
		} else {
			LoggingUtil.error(TAG,
					  "Exception while inserting new barcode: "
							+ barcode.getId());
			LoggingUtil.error(TAG,
					  "Exception: Nonexistent submission");				
		}

		return barcodeId;
	}

	/**
	 * Creates a new {@link Barcode} from a {@link Cursor}
	 * 
	 * @param cursor
	 *            The cursor, which holds barcode data
	 * @return The new {@link Barcode}, the barcode
	 */
	public Barcode fromCursor(Cursor cursor) {
		Barcode barcode = new Barcode();

		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int submissionId = cursor.getInt(cursor.getColumnIndexOrThrow("submissionID"));
		String itemId = cursor.getString(cursor.getColumnIndexOrThrow("itemID"));
		long scannedTime = cursor.getLong(cursor.getColumnIndexOrThrow("scannedTime"));
		String eacode = cursor.getString(cursor.getColumnIndexOrThrow("eaCode"));
		String epcode = cursor.getString(cursor.getColumnIndexOrThrow("epCode"));
		// The flag is stored as an integer; any non-zero value reads as true.
		boolean isRestructered = (cursor.getInt(cursor.getColumnIndexOrThrow("isRestructured")) != 0);
		String returnCode = cursor.getString(cursor.getColumnIndexOrThrow("returnCode"));
		String returnMessage = cursor.getString(cursor.getColumnIndexOrThrow("returnMessage"));
		int invoiceAmount = cursor.getInt(cursor.getColumnIndexOrThrow("invoiceAmount"));
		long invoiceTime = cursor.getLong(cursor.getColumnIndexOrThrow("invoiceTime"));
		int creationIndex = cursor.getInt(cursor.getColumnIndexOrThrow("creationIndex"));
		String sentStatus = cursor.getString(cursor.getColumnIndexOrThrow("sent_status"));

		barcode.setId(id);
		barcode.setSubmissionID(submissionId);
		barcode.setItemID(itemId);
		barcode.setScannedTime(scannedTime);
		// Both codes are stored encrypted and decrypted here, mirroring toContentValues.
		barcode.setEaCode(Security.decrypt(eacode));
		barcode.setEpCode(Security.decrypt(epcode));
		barcode.setIsRestructured(isRestructered);
		barcode.setReturnCode(returnCode);
		barcode.setReturnMessage(returnMessage);
		barcode.setInvoiceAmount(invoiceAmount);
		barcode.setInvoiceTime(invoiceTime);
		barcode.setCreationIndex(creationIndex);
		// Enum.valueOf throws for a null or unknown name, so every row must hold a SentStatus
		// name, as toContentValues and setItemIdAndMarkSent write it.
		barcode.setSentStatus(SentStatus.valueOf(sentStatus));
		
		return barcode;
	}

	/**
	 * Deletes a barcode by its id
	 * 
	 * @param id
	 *            The barcodes id
	 */
	public void deleteById(int id) {

		open();
		
		// setTransactionSuccessful must run before endTransaction for the delete to be kept.
		database.beginTransaction();
		
		int affectedRows = database.delete(getTableName(),
										   StrUtils.getString("_id",
												 "=", id),
											   null);
		
		LoggingUtil.debug(TAG," successfully removed " + affectedRows + " barcode");

		
		database.setTransactionSuccessful();
		database.endTransaction();
		
		close();
	}

	/**
	 * Inserts a new barcode with a predefined string to the database.
	 * 
	 * @param submissionId
	 *            The id of the submission, to which the barcode belongs
	 * @param barcodeString
	 *            The string, which represents the barcode
	 */
	public void insertNewBarcode(int submissionId, String barcodeString) {

		// The new barcode object
		Barcode newBarcode = new Barcode();

		// depending on the type set barcodeString to EA or EP code
		if (BarCodeUtils.getBarcodeType(barcodeString) == BarcodeType.EA) {
			newBarcode.setEaCode(barcodeString);
		} else {
			// Every string not classified as EA, including unrecognised ones, is stored as the EP
			// code.
			newBarcode.setEpCode(barcodeString);
		}

		newBarcode.setSubmissionID(submissionId);
		// The creation index comes from a counter kept in shared preferences and records the order
		// in which barcodes were created.
		newBarcode.setCreationIndex(SharedPreferencesManager.getInstance().getNextIndex());
		// The returned row id is dropped; a missing submission or a failed insert shows up only in
		// the log.
		insert(newBarcode);
	}

	/**
	 * Updates the restructered value for an item
	 * 
	 * @param submissionId
	 *            The submission id
	 * @param itemId
	 *            The id of the supporting item
	 * @param isRestucturedValue
	 *            The restructed value
	 */
	public void updateRestructuredValue(int submissionId, String itemId,
			boolean isRestucturedValue) {

		ContentValues contentValues = new ContentValues();
		// ContentValues stores the boolean as 1 or 0, which getNonRestructuredBarcodes compares
		// against.
		contentValues.put("isRestructured",
						  isRestucturedValue);

		// The argument order must match the placeholders: the submission id first, then the item
		// id.
		String[] whereArgs = new String[] { String.valueOf(submissionId),
				itemId };
		String whereClause = StrUtils.getString("submissionID",
										   "=? AND ",
										   "itemID",
										   "=?");
		open();
		// Returns 0 when no barcode matches the pair; nothing is inserted in that case.
		int affectedRows = database.update(getTableName(),
										   contentValues,
										   whereClause,
										   whereArgs);
		
		LoggingUtil.debug(TAG, ".updateRestructuredValue() affected nr rows:" + affectedRows);

	}

	/**
	 * Returns the table name of the barcode table.
	 */
	@Override
	protected String getTableName() {
		return "Barcode";
	}

	/**
	 * Returns a list of {@link Barcode} items for a given submission id.
	 * 
	 * @param submissionId
	 *            The id of the submission
	 * @return A list of {@link Barcode} items
	 */
	public List<Barcode> getBarcodesBySubmissionId(int submissionId) {
		List<Barcode> barcodes = new ArrayList<Barcode>();

		open();
		Cursor cursor = database.query(getTableName(),
										   null,
										   StrUtils.getString("submissionID",
												 "=", submissionId),
										   null,
										   null,
										   null,
										   null);

		if (cursor != null) {
			
			if (cursor.moveToFirst()) {
				do {
					barcodes.add(fromCursor(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		close();

		return barcodes;
	}

	/**
	 * Updates a given barcode
	 * 
	 * @param barcode
	 *            The barcode to update
	 */
	public void update(Barcode barcode) {
		// All columns are rewritten from the barcode except empty EA or EP codes, which are left
		// out and keep their stored values.
		ContentValues contentValues = toContentValues(barcode);
		open();
		int affectedRows = database.update(getTableName(),
										   contentValues,
										   StrUtils.getString("_id",
												 "=", barcode.getId()),
											   null);
		close();
		
		LoggingUtil.debug(TAG, "updateBarcode() with id " + barcode.getId() + " affected rows:" + affectedRows);

	}

	/**
	 * Sets the item id of a barcode and marks it as sent.
	 * 
	 * @param id
	 *            The database id of the barcode
	 * @param itemId
	 *            The new item id
	 * @return true, if exactly one row was updated
	 */
	public boolean setItemIdAndMarkSent(int id, String itemId) {
		ContentValues values = new ContentValues();
		open();
		values.put("itemID", itemId);
		// Writes the enum name, which fromCursor parses back with valueOf.
		values.put("sent_status",
				   SentStatus.Sent.toString());

		int affectedRows = database.update(getTableName(),
										   values,
										   StrUtils.getString("_id",
												 "=", id),
											   null);
		
		
		// True only for exactly one row; an unknown id updates 0 rows and gives false.
		return affectedRows == 1;
	}

	/**
	 * Converts a barcode to a {@link ContentValues} object
	 * 
	 * @param barcode
	 *            The {@link Barcode} to convert
	 * @return The filled {@link ContentValues} object
	 */
	public ContentValues toContentValues(Barcode barcode) {
		ContentValues values = new ContentValues();

		values.put("submissionID",
				   barcode.getSubmissionID());
		values.put("itemID",
				   barcode.getItemID());
		values.put("isRestructured",
				   barcode.getIsRestructured());
		values.put("scannedTime",
				   barcode.getScannedTime());

		// Empty or null codes are not put at all, so on insert the column gets its default value
		// and on update it is left unchanged.
		if (!StrUtils.isNullOrEmpty(barcode.getEaCode())) {
			values.put("eaCode",
					   Security.encrypt(barcode.getEaCode()));
		}

		if (!StrUtils.isNullOrEmpty(barcode.getEpCode())) {
			values.put("epCode",
					   Security.encrypt(barcode.getEpCode()));
		}

		values.put("returnCode",
				   barcode.getReturnCode());
		values.put("returnMessage",
				   barcode.getReturnMessage());
		values.put("invoiceAmount",
				   barcode.getInvoiceAmount());
		values.put("invoiceTime",
				   barcode.getInvoiceTime());
		values.put("creationIndex",
				   barcode.getCreationIndex());
		// The sent status must not be null, otherwise toString fails here.
		values.put("sent_status",
				   barcode.getSentStatus().toString());

		return values;
	}

	/**
	 * Returns a barcode for a given submission and item id
	 * 
	 * @param submissionId
	 *            The submission id, to which the barcode belongs
	 * @param itemId
	 *            The item id, which is represented by the barcode
	 * @return The requested {@link Barcode}
	 */
	public Barcode getBarcodeBySubmissionAndItem(int submissionId, String itemId) {

		Barcode result = null;

		// The submission id is quoted into the text and the item id is bound; submission 12 gives
		// ... submissionID = '12' AND itemID=?.
		String query = StrUtils.getString("SELECT * FROM ",
												 "Barcode",
												 " WHERE ",
												 "submissionID",
												 " = '",
												 submissionId,
												 "' AND ",
												 "itemID",
												 "=?");

		open();

		Cursor tempCursor = database.rawQuery(query.toString(),
										  new String[] { String.valueOf(itemId) });
		// If several rows match, only the first is returned; with no row the result is null.
		if (tempCursor != null && tempCursor.getCount() > 0) {
			tempCursor.moveToFirst();
			result = fromCursor(tempCursor);
		}
		if (tempCursor != null) {
			tempCursor.close();
		}
		close();

		return result;
	}

	/**
	 * Returns the newest barcode for a given submission id.
	 * 
	 * @param submissionId
	 *            The id of a submission.
	 * @return The newest barcode for a given submission.
	 */
	public Barcode getLatestBarcode(int submissionId) {
		Barcode result = null;

		// Sorting by _id descending puts the row with the highest id first, and that row is taken
		// as the newest.
		String query = StrUtils.getString("SELECT * FROM ",
												 "Barcode",
												 " WHERE ",
												 "submissionID",
												 " = '",
												 submissionId,
												 "' ORDER BY ",
												 "_id",
												 " DESC");

		open();

		Cursor tempCursor = database.rawQuery(query.toString(),
										  null);
		if (tempCursor != null && tempCursor.getCount() > 0) {
			tempCursor.moveToFirst();
			result = fromCursor(tempCursor);
			
		}
		if (tempCursor != null) {
			tempCursor.close();
		}
		close();

		return result;
	}

	/**
	 * Returns the barcode with a given database id.
	 * 
	 * @param id
	 *            The database id of the barcode
	 * @return The {@link Barcode}, or null if there is none
	 */
	public Barcode getBarcodeById(int id) {
		Barcode result = null;
		
		open();
		Cursor cursor = database.query(getTableName(),
										   null,
										   StrUtils.getString("_id",
												 "=", id),
											   null,
											   null,
											   null,
											   null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = fromCursor(cursor);
			}
			cursor.close();
		}
		
		close();

		return result;
	}

	/**
	 * Returns a list of non restructured barcodes for a given submission id.
	 *
	 * @param submissionId
	 *            The id of the submission
	 * @return List<Barcodes>
	 */
	public List<Barcode> getNonRestructuredBarcodes(int submissionId) {
		List<Barcode> barcodes = new ArrayList<Barcode>();

		// For submission 12 this selects the rows with submissionID='12' and isRestructured=0,
		// i.e. the barcodes stored with false.
		String query = StrUtils.getString("SELECT * FROM ",
												 "Barcode",
												 " WHERE ",
												 "submissionID",
												 "='",
												 submissionId,
												 "' ",
												 " AND ",
												 "isRestructured",
												 "=0");

		open();
		Cursor tempCursor = database.rawQuery(query.toString(),
										  null);
		// An empty result leaves the list empty.
		if (tempCursor != null && tempCursor.moveToFirst()) {
			do {
				barcodes.add(fromCursor(tempCursor));
			} while (tempCursor.moveToNext());
		}
		if (tempCursor != null) {
			tempCursor.close();
		}
		
		close();

		return barcodes;
	}

}
