/*
 * Column names for KeyValueGroup rows; each group belongs to a Submission row and owns the
 * KeyValue rows that reference it.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface KeyValueGroup extends BaseColumns {

    public static final String TABLE_NAME = "KeyValueGroup";

    public static final String COL_SUBMISSION_ID = "submissionID";
    public static final String COL_ITEM_ID = "itemID";
    public static final String COL_TYPE = "type";
    public static final String COL_CREATION_TIME = "creationTime";
}
