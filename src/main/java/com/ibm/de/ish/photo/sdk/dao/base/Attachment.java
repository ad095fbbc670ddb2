/*
 * Column names for the Attachment table that PhotoDatabaseHelper creates; each row points to a
 * Message row's _id and is deleted with it.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface Attachment extends BaseColumns {

    public static final String TABLE_NAME = "Attachment";

    public static final String COL_MESSAGE_ID = "messageID";
    public static final String COL_FILE_NAME = "fileName";
    public static final String COL_CONTENT_TYPE = "contentType";
    public static final String COL_PATH = "contentPath";
}
