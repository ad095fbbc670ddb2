package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

/**
 * Column contract for the "Submission" table. BaseColumns supplies _ID, which child tables store
 * in their own submissionID columns.
 */
public interface PhotoSubmission extends BaseColumns {

    /**
     * The name of the table
     */
    public static final String TABLE_NAME = "Submission";

    public static final String COL_CORRELATION_ID = "correlationID";

    public static final String COL_ENCRYPTED_KEY = "colEncryptedKey";

    /**
     * This TEXT column shares its name with the integer foreign keys in child tables, but those
     * hold this table's _id.
     */
    public static final String COL_SUBMISSION_ID = "submissionID";
    public static final String COL_IS_RESTRUCTURED = "restructured";
    public static final String COL_PROCESS_ID = "processID";
    public static final String COL_CREATION_TIME = "creationTime";
    public static final String COL_SUBMISSION_TIME = "submissionTime";
    public static final String COL_SUBMISSION_NO = "submissionNo";
    public static final String COL_TYPE = "type";
    public static final String COL_INFO_TYPE = "infoType";
    public static final String COL_STATUS = "status";
}
