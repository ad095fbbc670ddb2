/*
 * Column names for the Message table. Messages have no foreign key, so they outlive any
 * submission, and deleting a message cascades to its Attachment rows.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface Message extends BaseColumns {

    public static final String TABLE_NAME = "Message";

    /**
     * The stored name is "messageID", the same text as Attachment.COL_MESSAGE_ID. Attachment's
     * foreign key still points at Message._id, not at this column.
     */
    public static final String COL_SERVER_ID = "messageID";
    public static final String COL_SENT_TS = "sentTS";
    public static final String COL_SUBJECT = "subject";
    public static final String COL_SHORT_MESSAGE = "shortMessage";
    public static final String COL_DETAILED_MESSAGE = "detailedMessage";
    public static final String COL_HIGH_IMPORTANCE = "highImportance";
    public static final String COL_TYPE = "type";
    public static final String COL_IS_READ = "isRead";
    public static final String COL_ADDRESS = "address";
    public static final String COL_ADDRESS_TYPE = "addressType";
    public static final String COL_CONTEXT_IDENTIFIER_TYPE = "contextIdentifierType";
    public static final String COL_CONTEXT_IDENTIFIER = "contextIdentifier";
}
