/*
 * Stores and reads rows of the "MetaInfo" table through the open(), close() and database members
 * inherited from DatabaseController, using one lazily created shared instance. toContentValues and
 * fromCursor are the mapping pair; value and description are encrypted on write and decrypted on
 * read, while key and the other fields stay plain. The readers select one submission's rows by
 * reference and referenceType (1, 5 or 6), skip hidden rows, order by sequenceNo ascending, and
 * return null when nothing matches. The read paths close both the cursor and the database in a
 * finally block.
 */
package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.MetaInfo;
import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.network.bo.BoMetaInfo;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class MetaInfoDao extends DatabaseController implements MetaInfo {
    private static MetaInfoDao instance;
    private static final String TAG = MetaInfoDao.class.getName();

    private MetaInfoDao() {
    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static MetaInfoDao getInstance(){
        if( instance == null ){
            instance = new MetaInfoDao();
        }
        return instance;
    }

    /**
     * Returns the new row id narrowed to int, or -1 after a logged SQLException.
     */
    public int insertMetaInfo( BoMetaInfo metaInfo){
        int id = -1;
        ContentValues initialValues = toContentValues(metaInfo);

        open();
        try{
            id = (int) database.insertOrThrow(getTableName(), null, initialValues);
            LoggingUtil.debug(TAG, "Insert new caption: " + metaInfo.getId());
        } catch( SQLException slex ){
            LoggingUtil.error(TAG, "Exception while inserting new metaInfo: " + metaInfo.getId());
            LoggingUtil.error(TAG, "Exception: " + slex.getMessage());
        }
        close();
        return id;
    }

    /**
     * Maps the current row without moving the cursor; a missing column makes getColumnIndexOrThrow
     * throw. hidden is true for any non-zero value.
     */
    public BoMetaInfo fromCursor(Cursor cursor){
        BoMetaInfo metaInfo = new BoMetaInfo();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int submissionID = cursor.getInt(cursor.getColumnIndexOrThrow("submissionID"));
        String reference = cursor.getString(cursor.getColumnIndexOrThrow("reference"));
        int referenceType = cursor.getInt(cursor.getColumnIndexOrThrow("referenceType"));
        int sequenceNo = cursor.getInt(cursor.getColumnIndexOrThrow("sequenceNo"));
        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        int importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
        String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        String value = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        String description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        boolean hidden = cursor.getInt(cursor.getColumnIndexOrThrow("hidden")) != 0;

        metaInfo.setId(id);
        metaInfo.setSubmissionID(submissionID);
        metaInfo.setReference(reference);
        metaInfo.setReferenceType(referenceType);
        metaInfo.setSequenceNo(sequenceNo);
        metaInfo.setType(type);
        metaInfo.setImportance(importance);
        metaInfo.setKey(key);
        metaInfo.setValue(Security.decrypt(value));
        metaInfo.setDescription(Security.decrypt(description));
        metaInfo.setHidden(hidden);
        return metaInfo;
    }

    /**
     * Same query as queryMetaInfos with referenceType fixed at 1.
     */
    public List<BoMetaInfo> getItemMetaInfos(int localSubmissionId, String reference){
        List<BoMetaInfo> metaInfos = null;
        // The submission id is quoted, so submission 3 gives submissionID = '3', while reference
        // is bound as a parameter. String.valueOf turns a null reference into the text "null".
        String selectQuery = StrUtils.getString("SELECT * FROM ", "MetaInfo", " WHERE ", "submissionID", " = '",
                localSubmissionId, "' AND ", "reference", "=? AND ", "referenceType", "=", 1, " AND ", "hidden", "=0",
                " ORDER BY ", "sequenceNo", " ASC ");
        open();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(reference)});
            if(cursor != null && cursor.getCount() > 0){
                metaInfos = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    BoMetaInfo metaInfo = fromCursor(cursor);
                    metaInfos.add(metaInfo);
                } while(cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor and the database even if fromCursor throws
            // partway through the rows.
            if(cursor != null){
                cursor.close();
            }
            close();
        }
        return metaInfos;
    }

    /**
     * Delegates with referenceType 6.
     */
    public List<BoMetaInfo> getDocumentMetaInfos(int localSubmissionId, String reference){
        return queryMetaInfos(localSubmissionId, reference, 6);
    }

    /**
     * Delegates with referenceType 5.
     */
    public List<BoMetaInfo> getFolderMetaInfos(int localSubmissionId, String reference){
        return queryMetaInfos(localSubmissionId, reference, 5);
    }

    /**
     * Shared by the document and folder readers; the type argument fills the referenceType
     * condition.
     */
    private List<BoMetaInfo> queryMetaInfos(int localSubmissionId, String reference, int type){
        List<BoMetaInfo> metaInfos = null;
        String selectQuery = StrUtils.getString("SELECT * FROM ", "MetaInfo", " WHERE ", "submissionID", " = '",
                localSubmissionId, "' AND ", "reference", "=? AND ", "referenceType", "=", type, " AND ", "hidden", "=0",
                " ORDER BY ", "sequenceNo", " ASC ");
        open();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(reference)});
            if(cursor != null && cursor.getCount() > 0){
                metaInfos = new ArrayList<>(cursor.getCount());
                cursor.moveToFirst();
                do {
                    BoMetaInfo metaInfo = fromCursor(cursor);
                    metaInfos.add(metaInfo);
                } while(cursor.moveToNext());
            }
        } finally {
            if(cursor != null){
                cursor.close();
            }
            close();
        }
        return metaInfos;
    }

    /**
     * Removes every MetaInfo row of the submission in one transaction, including hidden rows and
     * rows of every referenceType.
     */
    public void deleteMetaInfosForSubmission( int submissionId ) {
        open();
        database.beginTransaction();
        int affectedRows = database.delete(getTableName(), StrUtils.getString("submissionID", "=", submissionId), null);
        LoggingUtil.debug(TAG, "Successfully removed " + affectedRows + " folders");
        database.setTransactionSuccessful();
        database.endTransaction();
        close();
    }

    /**
     * Builds the column values for insertMetaInfo; _id is absent, so SQLite assigns it. value and
     * description are encrypted only when non-empty and are otherwise left out, taking the column
     * default.
     */
    public ContentValues toContentValues(BoMetaInfo metaInfo){
        ContentValues initialValues = new ContentValues();
        initialValues.put("referenceType", metaInfo.getReferenceType());
        initialValues.put("submissionID", metaInfo.getSubmissionID());
        initialValues.put("reference", metaInfo.getReference());
        initialValues.put("sequenceNo", metaInfo.getSequenceNo());
        initialValues.put("type", metaInfo.getType());
        initialValues.put("importance", metaInfo.getImportance());
        initialValues.put("key", metaInfo.getKey());
        if( !StrUtils.isNullOrEmpty(metaInfo.getValue()) ) {
            initialValues.put("value", Security.encrypt(metaInfo.getValue()));
        }
        if( !StrUtils.isNullOrEmpty(metaInfo.getDescription()) ) {
            initialValues.put("description", Security.encrypt(metaInfo.getDescription()));
        }
        initialValues.put("hidden", metaInfo.isHidden());

        return initialValues;
    }

    /**
     * Used by insertMetaInfo and deleteMetaInfosForSubmission; the read queries write the table
     * name "MetaInfo" directly.
     */
    @Override
    protected String getTableName() {
        return "MetaInfo";
    }
}
