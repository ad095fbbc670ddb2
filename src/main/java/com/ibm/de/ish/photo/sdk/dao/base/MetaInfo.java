/*
 * Column names for the MetaInfo table. Each row belongs to a Submission row and is deleted with
 * it, and it carries a key, a value and a description.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface MetaInfo extends BaseColumns {

    public static final String TABLE_NAME = "MetaInfo";

    public static final String COL_SUBMISSION_ID = "submissionID";

    public static final String COL_REFERENCE_TYPE = "referenceType";

    public static final String COL_REFERENCE = "reference";

    public static final String COL_SEQUENCE_NO = "sequenceNo";

    public static final String COL_TYPE = "type";

    public static final String COL_IMPORTANCE = "importance";

    public static final String COL_KEY = "key";

    public static final String COL_VALUE = "value";

    public static final String COL_DESCRIPTION = "description";

    /**
     * PhotoDatabaseHelper stores this column with SQLite's "boolean" type, which gets numeric
     * affinity.
     */
    public static final String COL_HIDDEN = "hidden";
}
