/*
 * Column names for the Barcode table that PhotoDatabaseHelper creates, with an autoincrement _ID
 * from BaseColumns. Each row belongs to one Submission row and is removed when that row is
 * deleted.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface Barcode extends BaseColumns {

    public static final String TABLE_NAME = "Barcode";

    /**
     * Holds Submission._id, not Submission's own submissionID text column. PhotoDatabaseHelper
     * writes this name literally in its foreign key clause, so renaming it here alone makes table
     * creation fail.
     */
    public static final String COL_SUBMISSION_ID = "submissionID";
    public static final String COL_ITEM_ID = "itemID";
    public static final String COL_SCANNED_TIME = "scannedTime";
    public static final String COL_EA_CODE = "eaCode";
    public static final String COL_EP_CODE = "epCode";
    public static final String COL_IS_RESTRUCTURED = "isRestructured";
    public static final String COL_RETURN_CODE = "returnCode";
    public static final String COL_RETURN_MESS = "returnMessage";
    public static final String COL_INVOICE_AMOUNT = "invoiceAmount";
    public static final String COL_INVOICE_TIME = "invoiceTime";
    public static final String COL_CREATION_INDEX = "creationIndex";
    public static final String COL_SENT_STATUS = "sent_status";
}
