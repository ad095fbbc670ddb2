package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Responsible for handling communication with PhotoGroup-table.
 * 
 */
public class PhotoGroupDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.PhotoGroup {

	private final static String TAG = PhotoGroupDao.class.getName();
	private static PhotoGroupDao instance = null;

	private PhotoGroupDao() {
	}

	public static PhotoGroupDao getInstance() {
		if (null == instance)
			instance = new PhotoGroupDao();
		return instance;
	}

	@Override
	protected String getTableName() {
		return "PhotoGroup";
	}

	/**
	 * Returns the new row id, or -1 when the submission does not exist.
	 */
	public int createPhotoGroup(int submissionId) {

		PhotoGroup photoGroup = new PhotoGroup();
		photoGroup.setSubmissionID(submissionId);

		// PhotoDao.addPhoto draws from the same getNextIndex counter, so groups and photos share
		// one sequence of creation indexes.
		int creationIndex = SharedPreferencesManager.getInstance().getNextIndex();
		photoGroup.setCreationIndex(creationIndex);

		long creationTime = System.currentTimeMillis();
		photoGroup.setCreationTime(creationTime);

		return insertPhotoGroup(photoGroup);
	}

	/**
	 * Inserts a new photo group
	 * 
	 * @param photoGroup The photoGroup object to be inserted in DB
	 * @return ID of the new photo group
	 */
	public int insertPhotoGroup(PhotoGroup photoGroup) {
		// The id stays -1 when the parent submission is missing. That case is only logged and
		// throws nothing, so callers must check for -1.
		int id = -1;
		ContentValues values = toContentValues(photoGroup);

		// check whether the submission of the group exists
		SubmissionDao subDao = SubmissionDao.getInstance();
		// The parent is checked before open() because getSubmission opens and closes the database
		// by itself.
		Submission sub = subDao.getSubmission(photoGroup.getSubmissionID());

		if (null != sub) {
			open();
			try {
				id = (int) database.insertOrThrow(getTableName(), null, values);
				LoggingUtil.debug(TAG, "Insert new caption: " + photoGroup.getId());
			} catch (SQLException e) {
				LoggingUtil.error(TAG, "Exception while inserting new photoGroup: " + photoGroup.getId());
				LoggingUtil.error(TAG, "Exception: " + e.getMessage());
				throw e;
			}
			close();
		} else {
			LoggingUtil.error(TAG, "Exception while inserting new photoGroup: " + photoGroup.getId());
			LoggingUtil.error(TAG, "Exception: Nonexistent submission");
		}
		return id;
	}

	/**
	 * Every column is read by its table name, and getColumnIndexOrThrow throws
	 * IllegalArgumentException if one is missing. The aliased join in getPhotoGroupsWithPhotos
	 * therefore builds its groups by hand instead.
	 */
	public PhotoGroup fromCursor(Cursor cursor) {
		PhotoGroup photoGroup = new PhotoGroup();

		// columns
		int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String items_id = cursor.getString(cursor.getColumnIndexOrThrow("itemID"));
		int submissionID = cursor.getInt(cursor.getColumnIndexOrThrow("submissionID"));
		int creationIndex = cursor.getInt(cursor.getColumnIndexOrThrow("creationIndex"));
		long creationTime = cursor.getLong(cursor.getColumnIndexOrThrow(
				"creationTime"));

		photoGroup.setId(id);
		photoGroup.setItemID(items_id);
		photoGroup.setSubmissionID(submissionID);
		photoGroup.setCreationIndex(creationIndex);
		photoGroup.setCreationTime(creationTime);

		return photoGroup;
	}

	/**
	 * Updates the itemID of a photoGroup in DB
	 * 
	 * @param id Internal photoGroup ID
	 * @param itemID
	 * @return Whether the operation was successfully completed
	 */
	public boolean updateItemId(int id, String itemID) {
		// Returns true only when exactly one row changed, so an unknown id gives false.
		ContentValues values = new ContentValues();
		open();
		values.put("itemID", itemID);
		return 1 == database.update(getTableName(), values, StrUtils.getString("_id", "=", id), null);
	}
	
	/**
	 * Checks whether a photoGroup with the given ID exists
	 * @param id ID of the photoGroup
	 * @return true if exists
	 */
	public boolean exists(long id) {
		open();
		Cursor c = database.query(getTableName(), null, StrUtils.getString("_id", "=",
				id), null, null, null, null);
		// Any matching row counts as existing.
		boolean found = (null != c && c.getCount()>0);
		if (null != c)
			c.close();
		close();
		return found;
	}

	/**
	 * Gives all the photo groups and their photos that do not have the
	 * "isRestructured" property set to true.
	 * 
	 * @param submissionId
	 */
	public List<PhotoGroup> getPhotoGroupsWithPhotos(int submissionId) {
		// Returns null, not an empty list, when no unrestructured photo matches. Groups whose
		// photos are all restructured are dropped by the inner join. Group order follows HashMap
		// iteration, not creationIndex.
		List<PhotoGroup> photoGroups = null;

		// Alias for columns to avoid collision
		String colPhotoGroupID = "colPhotoGroupID";
		String colPgItemID = "colPgItemID";
		String colPgCreationIndex = "colPgCreationIndex";
		String colPhotoID = "colPhotoID";

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("pg._ID as " + colPhotoGroupID + ",");
		sb.append("pg.creationIndex as " + colPgCreationIndex + ",");
		sb.append("pg.itemID as " + colPgItemID + ", ");
		sb.append("p._ID as " + colPhotoID + ",");
		sb.append("p.* FROM " + " (SELECT * FROM PhotoGroup");
		sb.append(" WHERE submissionID='" + submissionId + "' )");
		sb.append(" pg INNER JOIN Photo p ON");
		sb.append(" pg._ID=p.photoGroupID");
		sb.append(" WHERE p.isRestructured=0");

		open();
		Cursor c = database.rawQuery(sb.toString(), null);

		if (null != c && c.moveToFirst()) {
			// Initialize temporary HashMap
			Map<Integer, PhotoGroup> photoGroupsMap = new HashMap<Integer, PhotoGroup>();

			int pgIdColIndex, pgItemIDColIndex, pgPgCreationIndexColIndex, photoIdColIndex;
			do {
				// pgIdColIndex holds the group's _id value itself, and photoIdColIndex below holds
				// the photo's _id value.
				pgIdColIndex = c.getInt(c.getColumnIndexOrThrow(colPhotoGroupID));
				pgItemIDColIndex = c.getColumnIndexOrThrow(colPgItemID);
				String pgItemId = c.getString(pgItemIDColIndex);

				pgPgCreationIndexColIndex = c.getColumnIndexOrThrow(colPgCreationIndex);
				int pgCreationIndex = c.getInt(pgPgCreationIndexColIndex);

				photoIdColIndex = c.getInt(c.getColumnIndexOrThrow(colPhotoID));

				// Get from HashMap
				PhotoGroup photoGroup = photoGroupsMap.get(pgIdColIndex);

				if (null == photoGroup) {
					photoGroup = new PhotoGroup();
					photoGroup.setId(pgIdColIndex);
					photoGroup.setItemID(pgItemId);
					photoGroup.setCreationIndex(pgCreationIndex);

					// Add to map
					photoGroupsMap.put(pgIdColIndex, photoGroup);
				}

				// Add photo to group
				Photo photo = PhotoDao.getInstance().fromCursor(c);
				// The id is taken from the explicit photo alias, so it never depends on which _id
				// column the join exposes under that name.
				photo.setId(photoIdColIndex);

				photoGroup.getPhotos().add(photo);

			} while (null != c && c.moveToNext());

			// Get values
			photoGroups = new ArrayList<PhotoGroup>(photoGroupsMap.values());
		}
		if (null != c)
			c.close();
		close();

		return photoGroups;
	}

	/**
	 * Removes from DB the given photoGroup
	 * 
	 * @param photoGroup
	 */
	public void deletePhotoGroup(PhotoGroup photoGroup) {
		// Only the group row is deleted here; photos pointing at it are left alone.
		open();
		database.beginTransaction();

		int numberDeleted = database.delete(getTableName(), StrUtils.getString("_id", "=",
				photoGroup.getId()), null);
		LoggingUtil.debug(TAG, " successfully removed " + numberDeleted + " photoGroup");

		database.setTransactionSuccessful();
		database.endTransaction();
		close();
	}

	/**
	 * Translates {@link PhotoGroup} to {@link ContentValues}
	 * 
	 * @param photoGroup
	 */
	public ContentValues toContentValues(PhotoGroup photoGroup) {
		ContentValues values = new ContentValues();

		values.put("submissionID", photoGroup.getSubmissionID());
		values.put("itemID", photoGroup.getItemID());
		values.put("creationIndex", photoGroup.getCreationIndex());
		values.put("creationTime", photoGroup.getCreationTime());

		return values;
	}

	/**
	 * Gets all the photo groups for the submission
	 * 
	 * @param submissionId
	 */
	public List<PhotoGroup> getPhotoGroupsBySubmission(int submissionId) {
		// Returns an empty list when nothing matches. The photos of each group are not loaded.
		List<PhotoGroup> result = new ArrayList<PhotoGroup>();

		open();
		Cursor c = database.query(getTableName(), null, StrUtils.getString(
				"submissionID", "=", submissionId), null, null, null, null);

		if (c != null && c.moveToFirst()) {
			do {
				result.add(fromCursor(c));
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		close();
		return result;
	}

	/**
	 * Gets the photo group corresponding to the supplied ID
	 * 
	 * @param id
	 */
	public PhotoGroup getPhotoGroupById(int id) {
		// Returns null when absent. PhotoDao.insertPhoto relies on this as its parent existence
		// check.
		PhotoGroup photoGroup = null;

		open();
		Cursor c = database.query(getTableName(), null, StrUtils.getString(
				"_id", "=", id), null, null, null, null);

		if (c != null && c.moveToFirst()) {
			photoGroup = fromCursor(c);
		}
		if (c != null)
			c.close();
		close();
		return photoGroup;
	}

}
