/*
 * Stores page rows mapped from BoPage objects and marks the photos for the page's part as
 * restructured. Callers use the lazily created singleton; insertPage converts the page with
 * toContentValues, inserts it inside a transaction, then calls PhotoDao.setRestructured before
 * committing.
 */
package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.network.bo.BoPage;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;

/**
 * Responsible for handling communication with Page-table.
 * 
 */
public class PageDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.Page {

	private final static String TAG = PageDao.class.getName();
	private static PageDao instance = null;

	private PageDao() {
	}

	public static PageDao getInstance() {
		if (null == instance)
			instance = new PageDao();
		return instance;
	}

	@Override
	protected String getTableName() {
		return "Page";
	}

	public int insertPage(BoPage page, int submissionID) {
		int id;
		ContentValues values = toContentValues(page);

		open();
		database.beginTransaction();
		try {
			// insertOrThrow returns the new row ID as a long, which is narrowed to int, and throws
			// SQLException on failure instead of returning -1.
			id = (int) database.insertOrThrow(getTableName(), null, values);
			// Update photo table
			PhotoDao photoDao = PhotoDao.getInstance();
			// Sets isRestructured to 1 on Photo rows with this partID whose PhotoGroup belongs to
			// submissionID.
			photoDao.setRestructured(submissionID, page.getPartId(), true);

			// Without this call, endTransaction in the finally block rolls the insert back.
			database.setTransactionSuccessful();
			LoggingUtil.debug(TAG, "Insert new caption: " + page.getId());
		} catch (SQLException e) {
			LoggingUtil.error(TAG, "Exception while inserting new page: " + page.getId());
			LoggingUtil.error(TAG, "Exception: " + e.getMessage());
			// Rethrown after logging, so the caller sees the failure while the finally block still
			// ends the transaction and discards the insert.
			throw e;
		} finally {
			database.endTransaction();
		}
		return id;
	}

	/**
	 * Translates {@link BoPage} to {@link ContentValues}
	 * 
	 * @param page
	 */
	public ContentValues toContentValues(BoPage page) {
		ContentValues values = new ContentValues();
		values.put("pageServerID", page.getServerId());
		values.put("partID", page.getPartId());
		values.put("supportingDocumentID", page.getDocumentId());
		values.put("sequenceNo", page.getSequenceNo());

		return values;
	}

}
