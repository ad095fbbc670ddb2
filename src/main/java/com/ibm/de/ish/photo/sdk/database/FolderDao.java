package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.network.bo.BoFolder;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO for {@link BoFolder} items
 * 
 */
public class FolderDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.Folder {

	/**
	 * Tag for logging
	 */
	private static final String TAG = FolderDao.class.getName();

	/**
	 * Singleton pattern - private instance property
	 */
	private static FolderDao instance;

	/**
	 * Singleton pattern - private constructor method
	 */
	private FolderDao() {

	}

	/**
	 * Singleton pattern - accessor method for instance property
	 * 
	 * @return FolderDao instance
	 */
	public static FolderDao getInstance() {
		if (instance == null) {
			instance = new FolderDao();
		}

		return instance;
	}

	/**
	 * This method inserts a new folder into the database.
	 * 
	 * @param folder
	 *            The new {@link BoFolder}
	 * @return The new database id of the folder
	 */
	public int insert(BoFolder folder) {
		ContentValues values = toContentValues(folder);
		open();
		// On failure the exception is rethrown after logging, so -1 is never actually returned.
		int rowID = -1;

		try {
			rowID = (int) database.insertOrThrow(getTableName(),
													   null, values);

			LoggingUtil.debug(TAG, "Insert new caption: " + folder.getId());

		} catch (SQLException e) {
			LoggingUtil.error(TAG,
							  "Exception while inserting new folder: "
									+ folder.getId());
			LoggingUtil.error(TAG,
							  "Exception: " + e.getMessage());
			throw e;
		}

		return rowID;
	}
	
	/**
	 * Converts a folder to a {@link ContentValues} object
	 * 
	 * @param folder
	 *            The {@link BoFolder} to convert
	 * @return The filled {@link ContentValues} object
	 */
	public ContentValues toContentValues(BoFolder folder) {
		ContentValues values = new ContentValues();
		values.put("submissionID",
				   folder.getSubmissionID());
		values.put("serverID",
				   folder.getServerID());
		values.put("folderName", folder.getName());
		values.put("sequenceNo",
				   folder.getSequenceNo());
		values.put("timestamp",
				   folder.getTimestamp());

		return values;
	}

	/**
	 * Returns the table name of the folder table.
	 */
	@Override
	protected String getTableName() {
		return "Folder";
	}

	/**
	 * Creates a new {@link BoFolder} from a {@link Cursor}
	 * 
	 * @param cursor
	 *            The cursor which holds folder data
	 * @return The new {@link BoFolder}, the folder
	 */
	public BoFolder fromCursor(Cursor cursor)
	{
		BoFolder folder = new BoFolder();

		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int submissionID = cursor.getInt(cursor.getColumnIndexOrThrow("submissionID"));
		String serverID = cursor.getString(cursor.getColumnIndexOrThrow("serverID"));
		String name = cursor.getString(cursor.getColumnIndexOrThrow("folderName"));
		int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("sequenceNo"));
		long timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));

		folder.setId(id);
		folder.setSubmissionID(submissionID);
		folder.setServerID(serverID);
		folder.setName(name);
		folder.setSequenceNo(sequenceNo);
		folder.setTimestamp(timeStamp);

		return folder;
	}

	/**
	 * Returns all {@link BoFolder} items for a given submission id with their
	 * containing {@link BoSupportingDocument} items
	 * 
	 * @param submissionID
	 *            The submission id
	 * @return {@link BoFolder} list
	 */
	public List<BoFolder> getFoldersWithSupportingDocumentsBySubmissionId(
			int submissionID) {

		// result list
		List<BoFolder> folderList = null;

		// folders of the submission joined with their supporting documents
		String sqlString = StrUtils.getString(" SELECT f.*,f._ID as colFolderID,",
											  "f.",
											  "sequenceNo",
											  " as colFolderSequenceNo,",
											  "sp.*,sp._ID as colSupportingDocID,sp.",
											  "sequenceNo",
											  " as colSupportingDocumentSequenceNo ",
											  " FROM ( SELECT *  FROM ",
											  "Folder",
											  " WHERE ",
											  "submissionID",
											  "=",
											  submissionID,
											  " ) f ",
											  " INNER JOIN ",
											  "SupportingDocument",
											  " sp ",
											  " on f._ID=",
											  "folderID",
											  " ORDER BY colFolderSequenceNo,colSupportingDocumentSequenceNo");

		LoggingUtil.debug(TAG,
						  ".getFoldersWithSupportingDocumentsBySubmissionID() execute query:"
								  + sqlString);
		open();
		Cursor cursor = database.rawQuery(sqlString.toString(),
										  null);
		LoggingUtil.debug(TAG,
						  ".getFoldersWithSupportingDocumentsBySubmissionID() query result nr items:"
								  + String.valueOf(cursor.getCount()));

		if (cursor != null && cursor.getCount() > 0) {
			Map<Integer, BoFolder> folderMap = new LinkedHashMap<Integer, BoFolder>();

			cursor.moveToFirst();
			do {
				// The ids are read through the aliases because the plain _id name occurs twice in
				// this result.
				int folderId = cursor.getInt(cursor.getColumnIndexOrThrow("colFolderID"));
				int supportingDocumentId = cursor.getInt(cursor.getColumnIndexOrThrow("colSupportingDocID"));

				// get corresponding folder for supporting document
				BoFolder folder = folderMap.get(folderId);
				// Each folder's columns repeat on every one of its document rows; the map keeps a
				// single folder object per id.
				if (folder == null) {
					// folder is not yet created

					// read folder
					folder = FolderDao.getInstance().fromCursor(cursor);
					// fromCursor looks up _id by its plain name, which both tables carry, so the
					// aliased folder id replaces it.
					folder.setId(folderId);
					folder.setSequenceNo(cursor.getInt(cursor.getColumnIndexOrThrow("colFolderSequenceNo")));
					// Folders loaded through this join are always flagged as restructured.
					folder.isRestructured = true;
					folderMap.put(folderId,
								  folder);
				}

				// read supporting document and put into folder
				BoSupportingDocument supportingDocument = SupportingDocumentDao.getInstance().fromCursor(cursor);
				supportingDocument.setId(supportingDocumentId);
				supportingDocument.setFolderID(folderId);
				// The reference id is the server id as text, e.g. server id 42 gives "42".
				supportingDocument.setReferenceID(String.valueOf(supportingDocument.getServerID()));
				folder.getSupportingDocuments().add(supportingDocument);

			} while (cursor.moveToNext());
			cursor.close();

			// create return folder list
			folderList = new ArrayList<BoFolder>(folderMap.values());
		} else if (cursor != null) {
			cursor.close();
		}

		return folderList;
	}

	/**
	 * Deletes all folders of a given submission
	 * 
	 * @param submissionId
	 *            The submission id
	 */
	public void deleteBySubmissionId(int submissionId) {
		open();
		database.beginTransaction();
		// Only Folder rows are deleted here; their supporting documents are not touched by this
		// method.
		int affectedRows = database.delete(getTableName(),
												 StrUtils.getString("submissionID",
																	"=",
																	submissionId),
												 null);

		LoggingUtil.debug(TAG,
						  "Successfully removed " + affectedRows + " folders");

		database.setTransactionSuccessful();
		database.endTransaction();
		close();
	}		
}
