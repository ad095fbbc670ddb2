/*
 * Stores and loads the supporting documents of a submission in the SupportingDocument table.
 * insert turns a document into column values and adds one row, logging and rethrowing any SQL
 * error. getSubmissionDocument joins the submission's folders, the matching document and its items
 * and pages. It builds the document from the first joined row, then adds a barcode and photos
 * looked up through BarcodeDao and PhotoDao. fromCursor and toContentValues convert between a row
 * and the object.
 */
package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Database access for supporting documents of a submission.
 */
public class SupportingDocumentDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.SupportingDocument {
    private static final String TAG = SupportingDocumentDao.class.getName();
    private static SupportingDocumentDao instance = null;

    /**
     * Hidden constructor.
     */
    private SupportingDocumentDao() {
    }

    /**
     * Internal singleton access method.
     *
     * @return Dao instance
     */
    public static SupportingDocumentDao getInstance() {
        // Created on first call and reused afterwards.
        if (instance == null) {
            instance = new SupportingDocumentDao();
        }
        return instance;
    }

    /**
     * Database id to identify table.
     *
     * @return identifier string
     */
    @Override
    protected String getTableName() {
        return "SupportingDocument";
    }

    /**
     * Insert new SupportingDocument into the DB.
     *
     * @param supportingDocument SupportingDocument to insert
     * @return rowID of inserted item
     */
    public int insert(final BoSupportingDocument supportingDocument) {
        // A null document fails here, before open() is called.
        ContentValues values = this.toContentValues(supportingDocument);
        // insertOrThrow throws instead of returning an error code, so a value that comes back is
        // the new row id.
        int returnValue = -1;
        this.open();
        try {
                returnValue = (int) this.database.insertOrThrow(this.getTableName(), null, values);
                LoggingUtil.debug(TAG, "Insert new caption: " + supportingDocument.getId());
            } catch (SQLException e) {
                LoggingUtil.error(TAG, "Exception while inserting new supportingDocument: "
                        + supportingDocument.getId());
                LoggingUtil.error(TAG, "Exception: " + e.getMessage());
                // Rethrown after logging so the caller sees the failure.
                throw e;
            }
            return returnValue;
        }

        /**
         * Get the supporting document by submissionID and serverID
         */
        public BoSupportingDocument getSubmissionDocument(final int mSubmissionID, final String serverID) {
            // All three stay null until the first row arrives. The two maps then record the item
            // and part ids already handled.
            BoSupportingDocument supportingDocument = null;
            Map<String, String> barcodeData = null;
            Map<String, String> photoData = null;

            // The submission id is written into the SQL text, while the server id is bound as a
            // parameter. The document row repeats once per combination of joined item and page.
            // The LEFT JOINs keep it even when it has neither.
            String query = StrUtils.getString(
                    " SELECT sp._ID as colSpInternalID,sp.*,i._ID as colItemInternalID,i."
                    , "itemID", " as colItemID ,"
                    , "p._ID as colPageID,p."
                    , "partID", " as colPartID ,p."
                    , "pageServerID", " as colPageServerID "
                    , " FROM (SELECT _ID FROM ", "Folder", " WHERE ", "submissionID"
                    , " = ", mSubmissionID, " )f"
                    , " INNER JOIN (SELECT *  FROM ", "SupportingDocument", " WHERE ", "spServerID"
                    , " = ?) sp "
                    , " on f._ID = sp.", "folderID"
                    , " LEFT JOIN ", "Item", " i "
                    , " on sp._ID=i.", "supportingDocumentID"
                    , " LEFT JOIN ", "Page", " p "
                    , " on sp._ID=p.", "supportingDocumentID");

            LoggingUtil.debug(TAG, ".getSentSubmissionByID() execute query:" + query);
            this.open();
            // server id is bound as parameter
            Cursor c = this.database.rawQuery(query.toString(), new String[]{String.valueOf(serverID)});
            LoggingUtil.debug(TAG, ".getSentSubmissionByID() query result nr items:" + String.valueOf(c.getCount()));

            try {
            // With no rows the loop is skipped and null is returned.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    //read supporting document
                    int colSpInternalID = c.getInt(c.getColumnIndexOrThrow("colSpInternalID"));
                    String colItemInternalID = c.getString(c.getColumnIndexOrThrow("colItemInternalID"));
                    String colItemID = c.getString(c.getColumnIndexOrThrow("colItemID"));
                    String colPageID = c.getString(c.getColumnIndexOrThrow("colPageID"));
                    String colPartID = c.getString(c.getColumnIndexOrThrow("colPartID"));
                    String colPageServerID = c.getString(c.getColumnIndexOrThrow("colPageServerID"));

                    if (supportingDocument == null) {
                        // The id is then set again from the aliased colSpInternalID, which the
                        // query takes from the sp._ID column.
                        supportingDocument = SupportingDocumentDao.getInstance().fromCursor(c);
                        supportingDocument.setId(colSpInternalID);
                        // The reference id is the server id in text form.
                        supportingDocument.setReferenceID(String.valueOf(supportingDocument.getServerID()));
                        barcodeData = new HashMap<String, String>();
                        photoData = new HashMap<String, String>();
                    }

                    // read item/barcode data
                    if (!StrUtils.isNullOrEmpty(colItemID) && !barcodeData.containsKey(colItemID)) {
                        Barcode barcode = BarcodeDao.getInstance().getBarcodeBySubmissionAndItem(mSubmissionID, colItemID);
                        if (barcode != null) {
                            // Only one barcode is held per document, and each further item found
                            // calls setBarcode again.
                            supportingDocument.setBarcode(barcode);
                            // An id is marked handled only when its lookup found something, so a
                            // missing barcode is looked up again on later rows with the same item
                            // id.
                            barcodeData.put(colItemID, "");
                        }
                    }

                    // read page data
                    if (!StrUtils.isNullOrEmpty(colPartID) && !photoData.containsKey(colPartID)) {
                        Photo photo = PhotoDao.getInstance().getPhotoByPartId(mSubmissionID, colPartID);
                        if (photo != null) {
                            // The photo takes its server id from the page row joined here.
                            photo.setServerID(colPageServerID);
                            supportingDocument.getPhotos().add(photo);
                            photoData.put(colPartID, "");
                        }
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return supportingDocument;
    }

    /**
     * Creates object from database cursor.
     *
     * @param cursor Cursor to read data
     * @return object
     */
    public BoSupportingDocument fromCursor(final Cursor cursor) {
        BoSupportingDocument supportingDocument = new BoSupportingDocument();
        // Reads only the five SupportingDocument columns; barcode and photos are added by
        // getSubmissionDocument.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int folderId = cursor.getInt(cursor.getColumnIndexOrThrow("folderID"));
        String serverID = cursor.getString(cursor.getColumnIndexOrThrow("spServerID"));
        String name = cursor.getString(cursor.getColumnIndexOrThrow("spName"));
        int sequenceNumber = cursor.getInt(cursor.getColumnIndexOrThrow("sequenceNo"));

        supportingDocument.setId(id);
        supportingDocument.setFolderID(folderId);
        supportingDocument.setServerID(serverID);
        supportingDocument.setName(name);
        supportingDocument.setSequenceNo(sequenceNumber);

        return supportingDocument;
    }

    /**
     * Creates ContentValues from object. Usable to save object.
     *
     * @param supportingDocument SupportingDocument to parse/transfer to ContentValues
     * @return ContentValues object
     */
    public ContentValues toContentValues(final BoSupportingDocument supportingDocument) {
        // No _id is put, so insert lets SQLite assign the row id.
        ContentValues values = new ContentValues();
        values.put("spServerID", supportingDocument.getServerID());
        values.put("spName", supportingDocument.getName());
        values.put("sequenceNo", supportingDocument.getSequenceNo());
        values.put("folderID", supportingDocument.getFolderID());
        return values;
    }
}
