/*
 * Column names for the Photo table. Each photo belongs to a PhotoGroup row and so is removed two
 * levels down when its Submission row is deleted.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface Photo extends BaseColumns {

    public static final String TABLE_NAME = "Photo";

    /**
     * The constant ends in _IDX, but the column is photoGroupID, the name the foreign key clause
     * in PhotoDatabaseHelper spells out literally.
     */
    public static final String COL_PHOTO_GROUP_IDX = "photoGroupID";
    public static final String COL_ITEM_ID = "itemID";
    public static final String COL_PART_ID = "partID";
    public static final String COL_INSURANCE_PHOTO_ID = "insurancePhotoID";
    public static final String COL_CREATION_DATE = "creationTime";
    public static final String COL_IS_RESTRUCTURED = "isRestructured";
    public static final String COL_NEEDS_RESCAN = "rescanRequested";
    public static final String COL_THUMBNAIL_PATH = "thumbnailPath";
    public static final String COL_CREATION_INDEX = "creationIndex";
    public static final String COL_PATH = "contentPath";
    public static final String COL_SENT_STATUS = "sent_status";
}
