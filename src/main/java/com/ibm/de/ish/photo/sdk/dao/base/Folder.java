/*
 * Column names for the Folder table; each folder hangs off a Submission row and heads the
 * SupportingDocument, Item and Page chain below it.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface Folder extends BaseColumns {

    public static final String TABLE_NAME = "Folder";

    public static final String COL_SUBMISSION_ID = "submissionID";
    public static final String COL_SERVER_ID = "serverID";
    public static final String COL_FOLDER_NAME = "folderName";
    public static final String COL_SEQUENCE_NO = "sequenceNo";
    public static final String COL_TIMESTAMP = "timestamp";
}
