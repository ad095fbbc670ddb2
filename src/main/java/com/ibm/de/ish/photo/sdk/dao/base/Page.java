/*
 * Column names for the Page table; each page belongs to a SupportingDocument row and is deleted
 * with it.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface Page extends BaseColumns {

    public static final String TABLE_NAME = "Page";

    public static final String COL_SUPPORTING_DOC_ID = "supportingDocumentID";
    public static final String COL_SERVER_ID = "pageServerID";
    public static final String COL_PART_ID = "partID";
    public static final String COL_SEQUENCE_NO = "sequenceNo";
}
