package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;

/**
 * DAO for {@link BoAttachment} items
 * 
 */
public class AttachmentDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.Attachment {

	/**
	 * Tag for logging
	 */
	private static final String TAG = AttachmentDao.class.getName();

	/**
	 * Singleton pattern -private instance property
	 */
	private static AttachmentDao instance;

	/**
	 * Singleton pattern - private constructor method
	 */
	private AttachmentDao() {
	
	}

	/**
	 * Singleton pattern - accessor method for instance property
	 * 
	 * @return AttachmentDao instance
	 */
	public static AttachmentDao getInstance() {
		// The instance is created on the first call; every later call returns that same object.
		if (instance == null) {
			instance = new AttachmentDao();
		}

		return instance;
	}

	/**
	 * This method inserts a new attachment into the database.
	 * 
	 * @param attachment
	 *            The new {@link BoAttachment}
	 * @return The new database id of the attachment
	 */
	public int insert(BoAttachment attachment) {
		// The values carry no _id column, so the database assigns the new row id.
		ContentValues values = toContentValues(attachment);

		open();

		try {
			// insertOrThrow returns the row id as a long; it is narrowed to int and written back
			// onto the attachment before logging.
			attachment.setId((int) database.insertOrThrow(getTableName(),
																null,
																values));
			LoggingUtil.debug(TAG,
							  "Insert new caption: " + attachment.getId());
		} catch (SQLException e) {
			// A failed insert is only logged. The attachment keeps whatever id it had before, and
			// that id is returned below.
			LoggingUtil.error(TAG,
							  "Exception while inserting new attachment: "
									+ attachment.getId());
			LoggingUtil.error(TAG,
							  "Exception: " + e.getMessage());
		}
		
		close();

		return attachment.getId();
	}

	/**
	 * Returns a list of all <b>attachments</b> for a given message
	 * 
	 * @param messageID
	 *            The id of a Message
	 * @return A list of {@link BoAttachment}
	 */
	public ArrayList<BoAttachment> getAttachmentsByMessageId(int messageID) {
		ArrayList<BoAttachment> resultList = new ArrayList<BoAttachment>();

		open();

		// The int id is placed straight into the selection text, for example messageID 7 gives a
		// filter on messageID=7, so no selection arguments are passed.
		Cursor allAttachments = database.query(getTableName(),
										   null,
										   StrUtils.getString("messageID",
														 "=",
														 messageID),
										   null,
										   null,
										   null,
										   null);
		if (allAttachments != null) {
			// moveToFirst is false for an empty result, and the list then stays empty.
			if (allAttachments.moveToFirst()) {
				do {
					resultList.add(fromCursor(allAttachments));
				} while (allAttachments.moveToNext());

			}
			allAttachments.close();
		}	
		
		close();
		
		// Never null; a message without attachments yields an empty list.
		return resultList;
	}

	/**
	 * Returns a list of all <b>attachments</b> of the messages with a given address.
	 * @param messageAddress
	 *            The address of the messages
	 * @return A list of {@link BoAttachment}
	 */
	public ArrayList<BoAttachment> getAttachmentsByMessageAddress(String messageAddress) {

		ArrayList<BoAttachment> resultList = new ArrayList<BoAttachment>();

		// The subquery collects the ids of all messages with the given address, and the join keeps
		// the attachments whose messageID is one of them. Only a.* is selected, so fromCursor sees
		// just the Attachment columns.
		String sqlString = StrUtils.getString(" SELECT a.* ",
											  " FROM ( SELECT ",
											  "_id",
											  " FROM ",
											  "Message",
											  " WHERE ",
											  "address",
											  "=?",
											  ") m ",
											  " INNER JOIN ",
											  "Attachment",
											  " a ",
											  " ON ",
											  "a.",
											  "messageID",
											  "=",
											  "m.",
											  "_id");
		LoggingUtil.debug(TAG,
						  ".getAttachmentsByMessageAddress() execute query:"
								  + sqlString);
		open();

		// The address is bound to the single placeholder. String.valueOf turns a null address into
		// the text "null", which is compared as that literal text, not as SQL NULL.
		Cursor allAttachments = database.rawQuery(sqlString,
														new String[] { String.valueOf(messageAddress) });
		LoggingUtil.debug(TAG,
						  ".getAttachmentsByMessageAddress() query result nr items:"
								  + String.valueOf(allAttachments.getCount()));
		// When no message matches, the result is an empty list, not null.
		if (allAttachments != null && allAttachments.getCount() > 0) {

			allAttachments.moveToFirst();
			do {

				resultList.add(fromCursor(allAttachments));
			} while (allAttachments.moveToNext());
			
		}
		allAttachments.close();
			
		close();

		return resultList;

	}

	/**
	 * Update an existing {@link BoAttachment}
	 * 
	 * @param id
	 *            The database id of the attachment, that should be updated
	 * @param contentPath
	 *            The new contentPath
	 */
	public void setContentPath(long id, String contentPath) {
		ContentValues values = new ContentValues();
		open();
		// Only the contentPath column is written; the row is chosen by its _id.
		values.put("contentPath",
				   contentPath);
		database.update(getTableName(),
							  values,
							  StrUtils.getString("_id",
												 "=",
												 id),
							  null);
		LoggingUtil.debug(TAG,
						  "setAttachmentContentPath() for attachment with id: "
								  + id + " with path: " + contentPath);
		
		close();
	}

	/**
	 * Converts an {@link BoAttachment} to a {@link ContentValues} object
	 * 
	 * @param attachment
	 *            The attachment, that will be converted
	 * @return The filled {@link ContentValues} object
	 */
	public ContentValues toContentValues(BoAttachment attachment) {
		// The id is left out so the row can be inserted; messageID links the attachment to its
		// message.
		ContentValues values = new ContentValues();
		values.put("messageID",
				   attachment.getMessageID());
		values.put("fileName",
				   attachment.getFileName());
		values.put("contentType",
				   attachment.getContentType());
		values.put("contentPath",
				   attachment.getContentPath());

		return values;
	}

	/**
	 * Create a new {@link BoAttachment} from a {@link Cursor}
	 * 
	 * @param cursor
	 *            The cursor which holds attachment data
	 * @return The new {@link BoAttachment}, the attachment
	 */
	public BoAttachment fromCursor(Cursor cursor) {
		BoAttachment attachment = new BoAttachment();

		// Reads the cursor's current row. getColumnIndexOrThrow throws if a column is missing, so
		// the query must return all five columns.
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int messageID = cursor.getInt(cursor.getColumnIndexOrThrow("messageID"));
		String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
		String contentType = cursor.getString(cursor.getColumnIndexOrThrow("contentType"));
		String contentPath = cursor.getString(cursor.getColumnIndexOrThrow("contentPath"));

		attachment.setId(id);
		attachment.setMessageID(messageID);
		attachment.setFileName(fileName);
		attachment.setContentType(contentType);
		attachment.setContentPath(contentPath);

		return attachment;
	}

	/**
	 * Returns the name of the database table
	 */
	@Override
	protected String getTableName() {
		return "Attachment";
	}

	/**
	 * Returns a list of all <b>attachments</b> of the messages whose context
	 * identifier (of type 2) equals the given one.
	 * 
	 * @param contextID
	 *            The context identifier of the messages
	 * @return A list of {@link BoAttachment}
	 */
	public ArrayList<BoAttachment> getAttachmentsByBriefGroupIdentifier(
																		String contextID) {
		ArrayList<BoAttachment> resultList = new ArrayList<BoAttachment>();

		// The context type 2 is fixed in the SQL text; only the identifier is bound through the
		// placeholder.
		String sqlString = StrUtils.getString(" SELECT a.* ",
											  " FROM ( SELECT ",
											  "_id",
											  " FROM ",
											  "Message",
											  " WHERE ",
											  "contextIdentifierType",
											  "=",
											  2,
											  " AND ",
											  "contextIdentifier",
											  "=?",
											  ") m ",
											  " INNER JOIN ",
											  "Attachment",
											  " a ",
											  " ON ",
											  "a.",
											  "messageID",
											  "=",
											  "m.",
											  "_id");
		LoggingUtil.debug(TAG,
						  ".getAttachmentsByBriefGroupIdentifier() execute query:"
								  + sqlString);
		open();

		Cursor allAttachments = database.rawQuery(sqlString,
														new String[] { String.valueOf(contextID) });
		LoggingUtil.debug(TAG,
						  ".getAttachmentsByBriefGroupIdentifier() query result nr items:"
								  + String.valueOf(allAttachments.getCount()));

		// No matching message gives an empty list.
		if (allAttachments != null && allAttachments.getCount() > 0) {

			allAttachments.moveToFirst();
			do {

				resultList.add(fromCursor(allAttachments));
			} while (allAttachments.moveToNext());
			
		}
		allAttachments.close();
		
		close();

		return resultList;

	}

}
