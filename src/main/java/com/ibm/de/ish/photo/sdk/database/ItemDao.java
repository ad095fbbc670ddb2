package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingItem;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;

/**
 * DAO for {@link BoSupportingItem} items
 * 
 */
public class ItemDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.Item {

	/**
	 * Tag for logging
	 */
	private static final String TAG = ItemDao.class.getName();

	/**
	 * Singleton pattern - private instance property
	 */
	private static ItemDao instance;

	/**
	 * Singleton pattern - private constructor method
	 */
	private ItemDao() {

	}

	/**
	 * Singleton pattern - accessor method for instance property
	 * 
	 * @return ItemDao instance
	 */
	public static ItemDao getInstance() {
		if (instance == null) {
			instance = new ItemDao();
		}

		return instance;
	}

	/**
	 * Inserts a new system item into the database and marks the matching
	 * barcode as restructured.
	 * 
	 * @param item
	 *            The new {@link BoSupportingItem}.
	 * @param submissionId
	 *            The id of the submission, for which the item has been created
	 * @return The database id of the new {@link BoSupportingItem}
	 */
	public int insertItem(BoSupportingItem item, int submissionId) {

		ContentValues values = toContentValues(item);
		open();
		int rowId = -1;

		// The item insert and the barcode update share one transaction: the success mark is
		// reached only if both succeed, and otherwise endTransaction in finally rolls the insert
		// back.
		database.beginTransaction();

		try {

			rowId = (int) database.insertOrThrow(getTableName(),
													   null, values);

			// If no barcode matches the submission and item id, 0 rows change and the item insert
			// is still committed.
			BarcodeDao.getInstance().updateRestructuredValue(submissionId,
															 item.getItemId(),
															 true);

			database.setTransactionSuccessful();
		} catch (SQLException e) {
			LoggingUtil.error(TAG,
							  "Exception while inserting new item: "
									+ item.getId());
			LoggingUtil.error(TAG,
							  "Exception: " + e.getMessage());

			// The finally block ends the transaction before the exception reaches the caller.
			throw e;
		} finally {
			database.endTransaction();
		}

		return rowId;
	}

	/**
	 * _id is omitted so the database assigns it. The submission id is not stored on the item; it
	 * only serves to find the barcode.
	 */
	public ContentValues toContentValues(BoSupportingItem item) {
		ContentValues values = new ContentValues();
		values.put("itemID",
				   item.getItemId());
		values.put("supportingDocumentID",
				   item.getDocumentId());
		values.put("sequenceNo",
				   item.getSequenceNo());

		return values;
	}

	/**
	 * Returns the table name of the supporting item table.
	 */
	@Override
	protected String getTableName() {
		return "Item";
	}

}
