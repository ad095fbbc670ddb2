package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

/**
 * Child of Submission, and parent of Photo rows through Photo.COL_PHOTO_GROUP_IDX.
 */
public interface PhotoGroup extends BaseColumns {

    public static final String TABLE_NAME = "PhotoGroup";

    public static final String COL_ITEM_ID = "itemID";
    public static final String COL_SUBMISSION_ID = "submissionID";
    public static final String COL_CREATION_INDEX = "creationIndex";
    public static final String COL_CREATION_TIME = "creationTime";
}
