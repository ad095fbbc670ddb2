/*
 * Column names for the Item table; each row belongs to a SupportingDocument row and is deleted
 * with it.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface Item extends BaseColumns {

    public static final String TABLE_NAME = "Item";

    public static final String COL_SUPPORTING_DOC_ID = "supportingDocumentID";
    public static final String COL_ITEM_ID = "itemID";
    public static final String COL_SEQUENCE_NO = "sequenceNo";
}
