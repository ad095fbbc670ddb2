package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.utils.FileUtils;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for handling communication with Photo-table.
 * 
 */
public class PhotoDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.Photo {

	private final static String TAG = PhotoDao.class.getName();
	private static PhotoDao instance = null;

	private PhotoDao() {
	}

	public static PhotoDao getInstance() {
		if (null == instance)
			instance = new PhotoDao();
		return instance;
	}

	@Override
	protected String getTableName() {
		return "Photo";
	}

	/**
	 * Inserts a new photo in DB
	 * 
	 * @param photo The photo bean object
	 * @return ID of the new photo
	 */
	public int insertPhoto(Photo photo) {
		// Returns -1 without inserting when the photo's group does not exist. An SQLException from
		// the insert is logged and rethrown.
		int id = -1;
		ContentValues values = toContentValues(photo);

		// Check whether the new photo has a photoGroup that exists in DB
		PhotoGroupDao photoGroupDao = PhotoGroupDao.getInstance();
		// The group is looked up before open() because getPhotoGroupById opens and closes the
		// database by itself.
		PhotoGroup photoGroup = photoGroupDao.getPhotoGroupById(photo.getPhotoGroupID());

		if (null != photoGroup) {
			open();
			try {
				id = (int) database.insertOrThrow(getTableName(), null, values);
				LoggingUtil.debug(TAG, "Insert new caption: " + photo.getId());
			} catch (SQLException e) {
				LoggingUtil.error(TAG, "Exception while inserting new photo: " + photo.getId());
				LoggingUtil.error(TAG, "Exception: " + e.getMessage());
				throw e;
			}
			close();
		} else {
			LoggingUtil.error(TAG, "Exception while inserting new photo: " + photo.getId());
			LoggingUtil.error(TAG, "Exception: Nonexistent photoGroup");
		}
		return id;
	}
	
	/**
	 * Gives the {@link Photo} photo that corresponds to the supplied partId
	 * 
	 * @param partId
	 */
	public Photo getPhotoByPartId(int submissionID, String partId) {
		
		// Returns the first photo with this part id whose group belongs to the submission, or
		// null.
		Photo photo = null;

		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT p.* FROM");
		sb.append(" ( SELECT * FROM PhotoGroup WHERE submissionID=");
		sb.append(submissionID);
		sb.append(" ) pg INNER JOIN Photo p ON pg._ID=photoGroupID");
		sb.append(" WHERE partID=?");
		
		open();
		// String.valueOf turns a null partId into the text "null", so a null never matches rows
		// whose partID is NULL.
		Cursor c = database.rawQuery(sb.toString(), new String[] { String.valueOf(partId) });
		if (c != null && c.moveToFirst()) {
			photo = fromCursor(c);
		}
		if (c != null)
			c.close();
		close();
		return photo;
	}

	/**
	 * The cursor must carry every Photo column by name; a joined query supplies them through p.*.
	 * sent_status must hold a SentStatus constant name. Otherwise valueOf throws
	 * IllegalArgumentException, or NullPointerException for a null value.
	 */
	public Photo fromCursor(Cursor cursor) {
		Photo photo = new Photo();

		// columns
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		int photoGroupID = cursor.getInt(cursor.getColumnIndexOrThrow("photoGroupID"));
		String partID = cursor.getString(cursor.getColumnIndexOrThrow("partID"));
		String itemsID = cursor.getString(cursor.getColumnIndexOrThrow("itemID"));
		int insuranceID = cursor.getInt(cursor.getColumnIndexOrThrow("insurancePhotoID"));
		long creationTime = cursor.getLong(cursor.getColumnIndexOrThrow("creationTime"));
		int rescanInt = cursor.getInt(cursor.getColumnIndexOrThrow("rescanRequested"));
		// Any non-zero value reads as true, matching the 1/0 that toContentValues stores for
		// booleans.
		boolean rescan = (rescanInt != 0);
		int restructuredInt = cursor.getInt(cursor.getColumnIndexOrThrow("isRestructured"));
		boolean isRestructured = (restructuredInt != 0);
		String thumbnailPath = cursor.getString(cursor.getColumnIndexOrThrow("thumbnailPath"));
		String contentPath = cursor.getString(cursor.getColumnIndexOrThrow("contentPath"));
		String sentStatus = cursor.getString(cursor.getColumnIndexOrThrow("sent_status"));

		photo.setId(id);
		photo.setPhotoGroupID(photoGroupID);
		photo.setPartID(partID);
		photo.setItemID(itemsID);
		photo.setInsurancePhotoID(insuranceID);
		photo.setCreationTime(creationTime);
		photo.setRescanRequested(rescan);
		photo.setRestructured(isRestructured);
		photo.setThumbnailPath(thumbnailPath);
		photo.setContentPath(contentPath);
		photo.setSentStatus(SentStatus.valueOf(sentStatus));

		// regenerate thumbnail if needed
		if (StrUtils.isNullOrEmpty(thumbnailPath)) {
			byte[] m = FileUtils.getContentFromFile(contentPath);
			m = Security.byteDecrypt(m);

			byte[] thumbnail = FileUtils.createThumbnail(m);
			photo = FileUtils.saveThumbnailContent(photo, thumbnail);
		}

		return photo;
	}
	
	/**
	 * Gets all the photos for the supplied photoGroupId
	 * 
	 * @param photoGroupId The id of the PhotoGroup parent of the desired photos
	 */
	public List<Photo> getPhotosByGroupId(int photoGroupId) {
		// Returns an empty list when the group has no photos.
		List<Photo> photos = new ArrayList<Photo>();

		open();
		Cursor c = database.query(getTableName(), null, StrUtils.getString(
				"photoGroupID", "=", photoGroupId), null, null, null, null);

		if (c != null && c.moveToFirst()) {
			do {
				photos.add(fromCursor(c));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		close();
		return photos;
	}
	
	/**
	 * Gets all the Photos that correspond to the supplied list of photoIDs
	 * 
	 * @param ids The list of photoIDs
	 */
	public List<Photo> getPhotosByIds(List<Integer> ids) {
		// The ids are placed literally into an _id IN (...) clause rather than bound as arguments.
		String selection = StrUtils.getComaSeparatedNumbersFromList(ids);
		String placeholder = StrUtils.getString("(", selection, ")");
		List<Photo> photos = new ArrayList<Photo>();

		open();
		Cursor c = database.query(getTableName(), null, StrUtils.getString("_id", " IN ",
				placeholder), null, null,
				null, null);

		if (c != null && c.moveToFirst()) {
			do {
				photos.add(fromCursor(c));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		close();
		return photos;
	}
	
	/**
	 * Creates a new photo for an already created photoGroup and saves the photo and its thumbnail.
	 * 
	 * @param photoGroupId The id of the PhotoGroup parent of the new photo
	 * @param bitmapPhoto BitMap of the photo
	 */
	public void addPhoto(int photoGroupId, Bitmap bitmapPhoto) {
		// The photo gets a creation index from the same counter PhotoGroupDao.createPhotoGroup
		// uses.
		Photo photo = new Photo();
		photo.setPhotoGroupID(photoGroupId);

		long creationTime = System.currentTimeMillis();
		photo.setCreationTime(creationTime);

		int creationIndex = SharedPreferencesManager.getInstance().getNextIndex();
		photo.setCreationIndex(creationIndex);

		// The row is inserted before the files are saved so that FileUtils receives the photo with
		// its id. For a missing group, insertPhoto returns -1 and that value is set here.
		int idPhoto = insertPhoto(photo);
		// set the photoId after the insertPhoto
		photo.setId(idPhoto);
		FileUtils.savePhotoAndThumbnail(photo, bitmapPhoto);
	}

	/**
	 * Updates the <code>restructured</code> value for the photos of a given
	 * partId whose photoGroup is part of the given submission
	 * 
	 * @param submissionID
	 * @param partId
	 * @param added 
	 */
	public void setRestructured(int submissionID, String partId, boolean added) {
		// The subquery limits the update to groups of this submission, so the same part id under
		// another submission is untouched. Zero matching rows is not reported.
		StringBuilder updateQuery = new StringBuilder();
		updateQuery.append(" UPDATE Photo SET ");
		updateQuery.append("isRestructured=" + ((added)?1:0));
		updateQuery.append(" WHERE partID=?");
		updateQuery.append(" AND _ID IN ");
		updateQuery.append("(SELECT p._ID");
		updateQuery.append(" FROM Photo p INNER JOIN ");
		updateQuery.append("PhotoGroup pg ON");
		updateQuery.append(" pg._ID = p.photoGroupID");
		updateQuery.append(" WHERE pg.submissionID=" + submissionID + ")");

		LoggingUtil.debug(TAG, ".updateRestructuredValue() execute query:" + updateQuery.toString());

		open();
		// partId is bound as an argument; a null becomes the text "null" through String.valueOf.
		database.execSQL(updateQuery.toString(), new Object[] { String.valueOf(partId) });

	}
	
	/**
	 * Marks in DB the photo file path.
	 *
	 * @param rowID The ID of the photo
	 * @param filePath the String URL of the file
	 */
	public void setContentPath(long rowID, String filePath) {
		// The id is compared as a quoted value, and the number of updated rows is ignored.
		ContentValues values = new ContentValues();
		open();

		values.put("contentPath", filePath);
		database.update(getTableName(), values, StrUtils.getString(
				"_id", "='", rowID, "'"), null);

		LoggingUtil.debug(TAG, "setPhotoContentPath() for photo with id: " + rowID);
		close();
	}

	/**
	 * Marks in DB the send status of a photo
	 * 
	 * @param photoID ID of the photo in DB
	 * @param status Status of the photo
	 * @return Whether the operation was successfully completed
	 */
	public boolean setSentStatus(int photoID, SentStatus status) {
		// fromCursor parses this text back with SentStatus.valueOf, so toString must keep
		// returning the constant name. Returns true only when exactly one row changed.
		ContentValues values = new ContentValues();
		open();

		values.put("sent_status", status.toString());
		return 1 == database.update(getTableName(), values, StrUtils.getString(
				"_id", "=", photoID), null);
		
	}

	/**
	 * Sets the send status of all photos that are being sent back to not sent
	 *
	 * @return Whether exactly one row was changed
	 */
	public boolean resetSendingStatus() {
		ContentValues values = new ContentValues();
		open();

		values.put("sent_status", SentStatus.NotSent.toString());
		int rowsAffected = database.update(getTableName(), values, StrUtils
					.getString("sent_status", "='", SentStatus.Sending.toString(), "'"), null);

		LoggingUtil.debug(TAG, ".resetSendingStatus() affected rows:" + rowsAffected);

		// This is false both when no photo was Sending and when several were reset, yet the rows
		// are updated in either case.
		return 1 == rowsAffected;

	}
	
	
	/**
	 * Stores the item ID and the part ID of the photo
	 * 
	 * @param photoID ID of the photo in DB
	 * @param itemsID The item ID of the photo
	 * @param partID The part ID of the photo
	 * @return Whether the operation was successfully completed
	 */
	public boolean updateItemIdAndPartId(int photoID, String itemsID, String partID) {
		// Returns true only when exactly one row changed.
		ContentValues values = new ContentValues();
		open();

		values.put("itemID", itemsID);
		values.put("partID", partID);
		return 1 == database.update(getTableName(), values, StrUtils.getString(
				"_id", "=", photoID), null);
	}
	
	public Photo getPhoto(int photoId) {
		// Returns null when absent. It may regenerate a thumbnail through fromCursor.
		Photo photo = null;

		open();
		Cursor c = database.query(getTableName(), null, StrUtils.getString(
				"_id", "=", photoId), null, null, null, null);
		if (c != null && c.moveToFirst()) {
			photo = fromCursor(c);
		}
		if (c != null)
			c.close();
		close();
		return photo;
	}

	/**
	 * Marks in DB the thumbnail file path.
	 *
	 * @param rowID The ID of the photo
	 * @param filePath the String URL of the file
	 */
	public void setThumbnailPath(long rowID, String filePath) {
		ContentValues values = new ContentValues();
		open();

		values.put("thumbnailPath", filePath);
		database.update(getTableName(), values, StrUtils.getString(
				"_id", "='", rowID, "'"), null);

		LoggingUtil.debug(TAG, "setThumbnailContentPath() for photo with id: " + rowID);
		close();
	}

	/**
	 * Removes from DB the given photo
	 * 
	 * @param photo
	 */
	public void deletePhoto(Photo photo) {
		// Only the row is removed; the content and thumbnail files are not touched here.
		open();
		database.beginTransaction();

		int numberDeleted = database.delete(getTableName(), StrUtils.getString("_id", "=",
				photo.getId()), null);
		LoggingUtil.debug(TAG, " successfully removed " + numberDeleted + " photo");

		database.setTransactionSuccessful();
		database.endTransaction();
		close();
	}

	/**
	 * Translates {@link Photo} to {@link ContentValues}
	 * 
	 * @param photo
	 */
	public ContentValues toContentValues(Photo photo) {
		ContentValues values = new ContentValues();

		values.put("photoGroupID", photo.getPhotoGroupID());
		values.put("partID", photo.getPartID());
		values.put("itemID", photo.getItemID());
		values.put("insurancePhotoID", photo.getInsurancePhotoID());
		values.put("creationTime", photo.getCreationTime());
		values.put("rescanRequested", photo.isRescanRequested());
		values.put("isRestructured", photo.getIsRestructured());
		values.put("thumbnailPath", photo.getThumbnailPath());
		values.put("contentPath", photo.getContentPath());
		// getSentStatus must be non-null, or toString throws NullPointerException. The name
		// written here is what fromCursor parses back.
		values.put("sent_status", photo.getSentStatus().toString());

		return values;
	}

}
