package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

/**
 * Child of Folder, and parent of both Item and Page through supportingDocumentID.
 */
public interface SupportingDocument extends BaseColumns {

    public static final String TABLE_NAME = "SupportingDocument";

    public static final String COL_FOLDER_ID = "folderID";
    public static final String COL_SERVER_ID = "spServerID";
    public static final String COL_TITLE = "spName";
    public static final String COL_SEQUENCE_NO = "sequenceNo";
}
