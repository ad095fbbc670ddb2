/*
 * Copies data from an older local database, the inherited `database`, into the SDK's current
 * database through its DAO singletons, decrypting encrypted columns with settings loaded once per
 * run. Bills run first because they create the submissions that folders and meta info later find
 * by correlation id. Each old row is deleted only after its new copy is inserted with a positive
 * id. Each top-level row gets its own transaction on both databases, so a failure rolls back that
 * row alone and leaves it for the next run. A shared success flag decides whether the import is
 * marked as done.
 */
package com.ibm.de.ish.photo.sdk.backcompat;

import android.database.Cursor;
import android.util.Log;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.dao.base.PhotoDatabaseHelper;
import com.ibm.de.ish.photo.sdk.database.AttachmentDao;
import com.ibm.de.ish.photo.sdk.database.BarcodeDao;
import com.ibm.de.ish.photo.sdk.database.FolderDao;
import com.ibm.de.ish.photo.sdk.database.ItemDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueGroupDao;
import com.ibm.de.ish.photo.sdk.database.MessageDao;
import com.ibm.de.ish.photo.sdk.database.MetaInfoDao;
import com.ibm.de.ish.photo.sdk.database.PageDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SupportingDocumentDao;
import com.ibm.de.ish.photo.sdk.database.UserDao;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;
import com.ibm.de.ish.photo.sdk.network.bo.BoFolder;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;
import com.ibm.de.ish.photo.sdk.network.bo.BoMetaInfo;
import com.ibm.de.ish.photo.sdk.network.bo.BoPage;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingItem;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Import steps read from the old database through the inherited `database` field and
 * `queryAll`/`deleteById` helpers, so `openDatabase` must have run before any import method is
 * called.
 */
public class BackCompatRecovery extends DatabaseAccess {

    private static final String TAG = BackCompatRecovery.class.getName();

    /**
     * Lazily created, shared instance. Its state, including the key, lasts across calls. The
     * success flag is reset at the start of each import run.
     */
    private static BackCompatRecovery instance = null;

    /**
     * Loaded by `startBackCompatRecovery` before the first import step and passed to every decrypt
     * call, so import methods called before that would decrypt with null.
     */
    private BackCompatSettings encryptionKey = null;
    /**
     * Set to true at the start of each import run and set to false by any failed row in any import step.
     */
    private boolean importSucceeded = true;

    /**
     * Private so that callers go through `openSettingsDatabase` and share one instance.
     */
    private BackCompatRecovery () {
        super();
    }

    /**
     * Returns the shared instance, creating it on first call. It does not open a database itself;
     * `prepareDatabase` or `startBackCompatRecovery` does that. Synchronized so two first calls on
     * different threads cannot create two instances.
     */
    public synchronized static  BackCompatRecovery openSettingsDatabase () {
        if (instance == null)
            instance = new BackCompatRecovery();

        return instance;
    }

    /**
     * Returns null for a null or empty correlation id, which makes the caller skip the bill. An
     * existing submission is returned unchanged, so for two bills with batch id "B1" the second
     * bill's sent time, type and key are ignored. The insert runs before the caller opens its
     * transaction on the new database, so a submission stays even if its bill later rolls back,
     * and the next run finds it again by correlation id.
     */
    private Submission createSubmission (String correlationId, long sentTime, SubmissionType type, byte[] key) {
        Submission submission = null;

        if (!StrUtils.isNullOrEmpty(correlationId)) {
            // "TEMP" marks a bill that was never sent; all such bills share the single not-sent
            // submission.
            if (!correlationId.equals("TEMP")) {
                // check if submission exists and get it
                submission = SubmissionDao.getInstance().getSubmissionByCorrelationId(correlationId);

                // create submission, if it does not exist
                if (submission == null) {
                    submission = new Submission();
                    submission.setCorrelationID(correlationId);
                    submission.setCreationTime(System.currentTimeMillis());
                    submission.setSentTime(sentTime);
                    submission.setStatus(SentStatus.Sent);
                    submission.setType(type);
                    submission.setEncryptedKey(key);

                    // A failed insert leaves a non-positive id, which the caller checks before
                    // deleting the bill row.
                    submission.setId(SubmissionDao.getInstance().insertSubmission(submission));
                }
            } else {
                // in case of not sent submission is already cached use the existing one
                submission = SubmissionDao.getInstance().getNotSentSubmission();

                // A new not-sent submission is always an invoice with no correlation id; the sent
                // time, type and key passed in are not used on this path.
                if (submission == null) {
                    submission = new Submission();
                    submission.setCorrelationID(null);
                    submission.setCreationTime(System.currentTimeMillis());
                    submission.setStatus(SentStatus.NotSent);
                    submission.setType(SubmissionType.Invoice);

                    submission.setId(SubmissionDao.getInstance().insertSubmission(submission));
                }
            }
        }

        return submission;
    }

    /**
     * `pageId` is the old bill row id, matched against the pages' `parentBillID` column. Each page
     * becomes a photo in the given group and takes the group's item id. Runs inside the caller's
     * bill transaction, so rolling back the bill restores the deleted page rows too.
     */
    private void importPages (PhotoGroup parent, int pageId) {
        Cursor cursor = database.query(
                "pages",
                null,
                StrUtils.getString("parentBillID", "=", pageId),
                null, null, null, null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Photo photo = new Photo();
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    photo.setPhotoGroupID(parent.getId());
                    photo.setPartID(cursor.getString(cursor.getColumnIndexOrThrow("itemID")));
                    photo.setItemID(parent.getItemID());
                    photo.setCreationTime(cursor.getLong(cursor.getColumnIndexOrThrow("sentDate")));
                    photo.setContentPath(cursor.getString(cursor.getColumnIndexOrThrow("photoPath")));

                    // Only the value 1 counts as sent; for example 0, 2 or -1 all map to NotSent.
                    int sentStatus = (cursor.getInt(cursor.getColumnIndexOrThrow("pageSentToServer")) == 1) ? 1 : 0;
                    photo.setSentStatus((sentStatus == 1) ? SentStatus.Sent : SentStatus.NotSent);

                    long id = PhotoDao.getInstance().insertPhoto(photo);
                    // A page whose insert returns no positive id is not deleted and does not
                    // throw.
                    if (id > 0) {
                        deleteById(database, rowId, "pages");
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Throws when the insert returns no positive id, so `importBills` catches it, rolls back both
     * transactions and keeps the bill row for a later run. The creation index comes from a counter
     * in shared preferences, so each call uses the next index.
     */
    private void importBarcode (Submission submission, int disposable, String itemId, String ea, String ep, boolean saved) {
        Barcode barcode = new Barcode();

        barcode.setSubmissionID(submission.getId());
        barcode.setItemID(itemId);
        barcode.setScannedTime(System.currentTimeMillis());
        barcode.setEaCode(ea);
        barcode.setEpCode(ep);
        barcode.setCreationIndex(SharedPreferencesManager.getInstance().getNextIndex());
        barcode.setSentStatus(saved ? SentStatus.Sent : SentStatus.NotSent);

        if (BarcodeDao.getInstance().insert(barcode) <= 0) {
            throw new IllegalStateException("barcode insert returned no id");
        }
    }

    /**
     * `billId` is the old bill row id, used to find its pages. The group's id is set from the
     * insert result before the pages are imported, so each photo refers to the new group.
     */
    private void importPhotoGroup (Submission submission, String itemId, int billId) {
        PhotoGroup group = new PhotoGroup();
        group.setItemID(itemId);
        group.setSubmissionID(submission.getId());
        group.setCreationIndex(SharedPreferencesManager.getInstance().getNextIndex());
        group.setCreationTime(System.currentTimeMillis());

        group.setId(PhotoGroupDao.getInstance().insertPhotoGroup(group));

        importPages(group, billId);
    }

    /**
     * Called inside the folder transaction of `importFolders`; crypto exceptions from decrypting
     * the name propagate there and roll back the whole folder. Items and page responses are
     * attached to the new document id but looked up by the old row id, and the document row is
     * deleted only after both child imports.
     */
    private void importSupportingDocuments (BoFolder folder, int oldId) throws NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        Cursor cursor = database.query(
                "supportingDocument",
                null,
                StrUtils.getString("parentFolderId", "=", oldId),
                null, null, null, null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    String documentName = Security.decryptForBackCompatAsString(cursor.getString(cursor.getColumnIndex("name")), encryptionKey);
                    String sequenceNo = cursor.getString(cursor.getColumnIndex("sequenceNo"));
                    String serverId = cursor.getString(cursor.getColumnIndex("ID"));

                    BoSupportingDocument document = new BoSupportingDocument();
                    document.setName(documentName);
                    document.setSequenceNo(NumberUtils.getIntFromString(sequenceNo));
                    document.setFolderID(folder.getId());
                    document.setServerID(serverId);

                    document.setId(SupportingDocumentDao.getInstance().insert(document));

                    if (document.getId() > 0) {
                        importItems(document, rowId, folder.getSubmissionID());
                        importPageResponses(document, rowId, folder.getSubmissionID());
                        deleteById(database, rowId, "supportingDocument");
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Old attachments are matched by their `address` column holding the message's server id as a
     * quoted string. Runs inside the message transaction of `importMessages`.
     */
    private void importAttachments (BoMessage message) {
        Cursor cursor = database.query(
                "attachment",
                null,
                StrUtils.getString("address", "='", message.getMessageID(), "'"),
                null, null, null, null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A failing attachment is recorded in importSucceeded and rethrown, so the
                // enclosing message transaction rolls back and the message is retried with its
                // attachments.
                try {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    BoAttachment attachment = new BoAttachment();
                    attachment.setMessageID(message.getId());
                    attachment.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
                    attachment.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
                    attachment.setContentId(cursor.getString(cursor.getColumnIndex("contentId")));
                    // The file path is the app files directory plus "/" followed by message id,
                    // content id and file name joined by "_"; for message 42, content id "c1" and
                    // file "a.pdf" the name is "42_c1_a.pdf".
                    attachment.setContentPath(StrUtils.getString(SdkConfig.getAppContext().getFilesDir(), "/" + message.getMessageID() + "_" + attachment.getContentId() + "_" + attachment.getFileName()));

                    attachment.setId(AttachmentDao.getInstance().insert(attachment));

                    if (attachment.getId() > 0) {
                        deleteById(database, rowId, "attachment");
                    } else {
                        throw new IllegalStateException("attachment insert returned no id");
                    }
                } catch (Exception e) {
                    importSucceeded = false;
                    e.printStackTrace();
                    // Closed here because the rethrow skips the close after the loop.
                    cursor.close();
                    throw new RuntimeException(e);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Items are looked up by the old document row id and inserted under the new document id; the
     * submission id is passed to the DAO as well. A row whose insert returns no positive id stays
     * in the old table without an error.
     */
    private void importItems (BoSupportingDocument document, int oldId, int submissionId) {
        Cursor cursor = database.query(
                "item",
                null,
                StrUtils.getString("parentSupportingDocumentId", "=", oldId),
                null, null, null, null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String itemId = cursor.getString(cursor.getColumnIndex("itemID"));
                    String sequenceNo = cursor.getString(cursor.getColumnIndex("sequenceNo"));

                    BoSupportingItem item = new BoSupportingItem();
                    item.setDocumentId(document.getId());
                    item.setItemId(itemId);
                    // The sequence number is stored as a string in the old table and converted
                    // with `NumberUtils`.
                    item.setSequenceNo(NumberUtils.getIntFromString(sequenceNo));

                    long id = ItemDao.getInstance().insertItem(item, submissionId);

                    if (id > 0) {
                        deleteById(database, rowId, "item");
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same pattern as `importItems`, for the `page_response` table: found by the old document row
     * id, inserted under the new document id and deleted after a positive insert id.
     */
    private void importPageResponses (BoSupportingDocument document, int oldId, int submissionId) {
        Cursor cursor = database.query(
                "page_response",
                null,
                StrUtils.getString("parentSupportingDocumentId", "=", oldId),
                null, null, null, null
        );

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                    String partId = cursor.getString(cursor.getColumnIndex("partID"));
                    String sequenceNo = cursor.getString(cursor.getColumnIndex("sequenceNo"));
                    String serverId =  cursor.getString(cursor.getColumnIndex("ID"));

                    BoPage page = new BoPage();
                    page.setSequenceNo(NumberUtils.getIntFromString(sequenceNo));
                    page.setPartId(partId);
                    page.setServerId(serverId);
                    page.setDocumentId(document.getId());

                    long id = PageDao.getInstance().insertPage(page, submissionId);

                    if (id > 0) {
                        deleteById(database, rowId, "page_response");
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns false if any bill failed. Each bill runs in its own transaction on both databases,
     * so one failure leaves the other bills imported.
     */
    private boolean importBills () throws NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        boolean success = true;

        Cursor cursor = database.query(
                "bills",
                null,
                StrUtils.getString(""),
                null, null, null, null
        );

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // The old-database transaction starts before anything is read, so every exit
                    // path reaches the `finally` with it open and ends it there.
                    database.beginTransaction();

                    String batchID = cursor.getString(cursor.getColumnIndexOrThrow("billBatchId"));
                    byte[] key = cursor.getBlob(cursor.getColumnIndexOrThrow("encryptedKey"));
                    byte[] newkey = null;

                    // An empty or null key blob leaves `newkey` null, so the submission is created
                    // without an encrypted key.
                    if (key != null && key.length > 0) {
                        newkey = Security.decryptForBackCompatAsByte(encryptionKey.getDecryptedAppKey(), key, encryptionKey.getIvLocal(), encryptionKey.getSalt());
                    }

                    long sentTime = cursor.getLong(cursor.getColumnIndexOrThrow("billSentTs"));
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String itemId = cursor.getString(cursor.getColumnIndexOrThrow("billItemId"));
                    boolean barcodeTakenEa = (cursor.getInt(cursor.getColumnIndexOrThrow("billEaBarcodeTaken")) == 1);
                    boolean barcodeTakenEp = (cursor.getInt(cursor.getColumnIndexOrThrow("billEpBarcodeTaken")) == 1);
                    boolean photoTaken = (cursor.getInt(cursor.getColumnIndexOrThrow("billPhotoTaken")) == 1);
                    SubmissionType type = SubmissionType.Invoice;

                    // A bill with no EA barcode, no EP barcode and no photo becomes a key-value
                    // submission; any one of the three flags set keeps it an invoice.
                    if (barcodeTakenEa == false && barcodeTakenEp == false && photoTaken == false) {
                        type = SubmissionType.KeyValuePair;
                    }

                    Submission submission = createSubmission(batchID, sentTime, type, newkey);

                    // Reached only for an empty batch id; no transaction is marked successful, the
                    // bill row stays and `success` stays true.
                    if (submission == null) {
                        Log.e(TAG, ".processBillsTable() submission was null");
                    } else {
                        // Opened only after the submission exists, so the `finally` checks
                        // `inTransaction` before ending it.
                        PhotoDatabaseHelper.getInstance().getWritableDatabase().beginTransaction();
                        if (barcodeTakenEa || barcodeTakenEp) {
                            String eaCode = Security.decryptForBackCompatAsString(cursor.getString(cursor.getColumnIndexOrThrow("billBarcodeEaValue")), encryptionKey);
                            String epCode = Security.decryptForBackCompatAsString(cursor.getString(cursor.getColumnIndexOrThrow("billBarcodeEpValue")), encryptionKey);
                            // The batch id is non-empty here, since `createSubmission` returned a
                            // submission; "TEMP" bills get a not-sent barcode, all others a sent
                            // one.
                            boolean saved = !cursor.getString(cursor.getColumnIndexOrThrow("billBatchId")).equals("TEMP");
                            importBarcode(submission, id, itemId, eaCode, epCode, saved);
                        }

                        if (photoTaken) {
                            importPhotoGroup(submission, itemId, id);
                        }

                        // The bill is deleted, and the barcode and photos kept, only when the
                        // barcode and photo imports above did not throw.
                        if (submission.getId() > 0) {
                            deleteById(database, id, "bills");
                        }

                        // Both transactions are marked successful together, so the `finally`
                        // commits either both or neither.
                        database.setTransactionSuccessful();
                        PhotoDatabaseHelper.getInstance().getWritableDatabase().setTransactionSuccessful();
                    }
                } catch (Exception ex) {
                    // A failing bill does not stop the loop; the remaining bills are still
                    // imported.
                    success = false;
                    importSucceeded = false;
                    ex.printStackTrace();
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }

                    if (PhotoDatabaseHelper.getInstance().getWritableDatabase().inTransaction()) {
                        PhotoDatabaseHelper.getInstance().getWritableDatabase().endTransaction();
                    }
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return success;
    }

    /**
     * Runs only when every bill succeeded, because each folder needs its submission. The folder
     * name is decrypted before the submission lookup, so a decrypt failure is caught here like any
     * other row failure.
     */
    private void importFolders () {
        Cursor cursor = queryAll(database, "folder");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String correlationId = cursor.getString(cursor.getColumnIndex("batchCorrelationID"));

                    name = Security.decryptForBackCompatAsString(name, encryptionKey);

                    Submission submission = SubmissionDao.getInstance().getSubmissionByCorrelationId(correlationId);

                    // A folder without a submission is skipped and stays in the old table; in this
                    // do-while loop `continue` moves on to `moveToNext`, and the `finally` runs
                    // with no transaction open.
                    if (submission == null) {
                        continue;
                    }

                    String serverId = cursor.getString(cursor.getColumnIndex("ID"));
                    String sequenceNo = cursor.getString(cursor.getColumnIndex("sequenceNo"));

                    BoFolder folder = new BoFolder();
                    folder.setName(name);
                    folder.setSubmissionID(submission.getId());
                    folder.setServerID(serverId);
                    folder.setSequenceNo(NumberUtils.getIntFromString(sequenceNo));

                    // Both transactions begin only after the row is read and its submission found,
                    // so skipped rows never open one.
                    database.beginTransaction();
                    PhotoDatabaseHelper.getInstance().getWritableDatabase().beginTransaction();

                    folder.setId(FolderDao.getInstance().insert(folder));

                    // A non-positive folder id marks neither transaction successful, so both roll
                    // back and the folder row stays.
                    if (folder.getId() > 0) {
                        importSupportingDocuments(folder, rowId);
                        deleteById(database, rowId, "folder");
                        database.setTransactionSuccessful();
                        PhotoDatabaseHelper.getInstance().getWritableDatabase().setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    importSucceeded = false;
                    e.printStackTrace();
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }

                    if (PhotoDatabaseHelper.getInstance().getWritableDatabase().inTransaction()) {
                        PhotoDatabaseHelper.getInstance().getWritableDatabase().endTransaction();
                    }
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Meta info rows for a missing submission are skipped and kept. For an invoice submission the
     * row becomes a `BoMetaInfo`; for a key-value submission it becomes a key-value pair in the
     * submission's single group; rows for other submission types write nothing and stay in the old
     * table.
     */
    private void importMetaInfo () {
        Cursor cursor = queryAll(database, "metainfo");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    String correlationId = cursor.getString(cursor.getColumnIndex("batchCorrelationID"));

                    Submission submission = SubmissionDao.getInstance().getSubmissionByCorrelationId(correlationId);

                    if (submission == null) {
                        continue;
                    }

                    String description = cursor.getString(cursor.getColumnIndex("description"));

                    try {
                        // The description is decrypted first and then URL-decoded as UTF-8. UTF-8
                        // is always supported on the platform, so the catch below is not expected
                        // to run.
                        description = URLDecoder.decode(Security.decryptForBackCompatAsString(description, encryptionKey), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));

                    value = Security.decryptForBackCompatAsString(value, encryptionKey);

                    int importance = cursor.getInt(cursor.getColumnIndex("importance"));
                    int referenceType = cursor.getInt(cursor.getColumnIndex("referenceType"));
                    int sequenceNo = cursor.getInt(cursor.getColumnIndex("sequenceNo"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    boolean hidden = (cursor.getInt(cursor.getColumnIndex("hidden"))== 1) ? true : false;
                    String referece = cursor.getString(cursor.getColumnIndex("reference"));

                    database.beginTransaction();
                    PhotoDatabaseHelper.getInstance().getWritableDatabase().beginTransaction();

                    if (submission.isInvoice()) {
                        BoMetaInfo info = new BoMetaInfo();
                        info.setDescription(description);
                        info.setKey(key);
                        info.setValue(value);
                        info.setImportance(importance);
                        info.setReferenceType(referenceType);
                        info.setSequenceNo(sequenceNo);
                        info.setType(type);
                        info.setHidden(hidden);
                        info.setReference(referece);
                        info.setSubmissionID(submission.getId());

                        long id = MetaInfoDao.getInstance().insertMetaInfo(info);

                        if (id > 0) {
                            deleteById(database, rowId, "metainfo");
                        }
                    } else if (submission.isKeyValuePair()) {
                        // One group per submission: the first row creates it with its own
                        // `reference` as item id, and later rows reuse it.
                        KeyValueGroup group = KeyValueGroupDao.getInstance().findBySubmission(submission.getId());

                        if (group == null) {
                            group = new KeyValueGroup();

                            group.setItemID(referece);
                            group.setSubmissionID(submission.getId());

                            group.setId(KeyValueGroupDao.getInstance().insert(group));
                        }

                        if (group.getId() > 0) {
                            // hidden entries are not imported as key values
                            if (!hidden) {
                                // Hidden rows are neither inserted nor deleted, so they stay in
                                // the old table after the run.
                                KeyValue keyValue = new KeyValue();

                                keyValue.setKeyValueGroupID(group.getId());
                                // The key of a key-value pair is the decoded description, not the
                                // old `key` column.
                                keyValue.setKey(description);
                                keyValue.setValue(value);

                                if (KeyValueDao.getInstance().insert(keyValue) > 0) {
                                    deleteById(database, rowId, "metainfo");
                                }
                            }
                        }
                    }

                    // Committed even when an insert returned no positive id; that row is simply
                    // not deleted.
                    database.setTransactionSuccessful();
                    PhotoDatabaseHelper.getInstance().getWritableDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    importSucceeded = false;
                    e.printStackTrace();
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }

                    if (PhotoDatabaseHelper.getInstance().getWritableDatabase().inTransaction()) {
                        PhotoDatabaseHelper.getInstance().getWritableDatabase().endTransaction();
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Each message and its attachments share one transaction pair, so a failing attachment rolls
     * back the message insert and keeps the message and attachment rows in the old table for the
     * next run.
     */
    private void importMessages () {
        Cursor cursor = queryAll(database, "messages2");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                    BoMessage message = new BoMessage();

                    message.setMessageID(cursor.getInt(cursor.getColumnIndex("ID")));
                    message.setSentTS(cursor.getString(cursor.getColumnIndex("sentTS")));
                    // `sentTS` is kept as the raw string and also parsed into a numeric timestamp.
                    message.setSentTimestamp(NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndex("sentTS"))));
                    message.setSubject(Security.decryptForBackCompatAsString( cursor.getString(cursor.getColumnIndex("subject")), encryptionKey));
                    message.setContextIdentifier(cursor.getString(cursor.getColumnIndex("contextIdentifier")));

                    // legacy context identifier type 8 is stored as 0
                    int contextIdentifierType = cursor.getInt(cursor.getColumnIndex("contextIdentifierType"));
                    
                    if(contextIdentifierType == 8)
                        contextIdentifierType = 0;
                    
                    message.setContextIdentifierType(contextIdentifierType);
                    
                    // The old flag columns count any non-zero value as true.
                    message.setHighImportance(cursor.getInt(cursor.getColumnIndex("highImportance")) != 0);
                    message.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    message.setIsRead(cursor.getInt(cursor.getColumnIndex("read")) != 0);
                    message.setShortMsg(Security.decryptForBackCompatAsString(cursor.getString(cursor.getColumnIndex("shortMsg")), encryptionKey));
                    message.setDetailedMsg(Security.decryptForBackCompatAsString(cursor.getString(cursor.getColumnIndex("detailMsg")), encryptionKey));
                    message.setAddressType(cursor.getInt(cursor.getColumnIndex("addressType")));
                    message.setAddress(cursor.getString(cursor.getColumnIndex("address")));

                    database.beginTransaction();
                    PhotoDatabaseHelper.getInstance().getWritableDatabase().beginTransaction();

                    message.setId(MessageDao.getInstance().insert(message));

                    // Attachments need the new message id, so they are imported only after a
                    // positive insert, and the message row is deleted only when none of them
                    // threw.
                    if (message.getId() > 0) {
                        importAttachments(message);
                        deleteById(database, rowId, "messages2");
                    }

                    database.setTransactionSuccessful();
                    PhotoDatabaseHelper.getInstance().getWritableDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    importSucceeded = false;
                    e.printStackTrace();
                } finally {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }

                    if (PhotoDatabaseHelper.getInstance().getWritableDatabase().inTransaction()) {
                        PhotoDatabaseHelper.getInstance().getWritableDatabase().endTransaction();
                    }
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Opens the old database and creates or opens the writable current database, so both exist
     * before the import runs.
     */
    public void prepareDatabase () {
        openDatabase();
        PhotoDatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * Throws `backCompatCompletionError` when any row failed; the import-required flag then stays
     * set, so the next call retries only the rows still left in the old tables. Exceptions from
     * loading the settings or from the bill import are logged and rethrown as well.
     */
    public void startBackCompatRecovery () throws Exception {
        LoggingUtil.debug(TAG, ".startBackCompatRecovery()");

        // upgrade the stored user from V1 to V2 if required
        if (SharedPreferencesManager.getInstance().getMustUpgradeFromV1ToV2()) {
            // The stored user is re-encrypted whether or not a data import is pending, and the
            // flag is cleared only after that call returns.
            UserDao.getInstance().reencryptStoredUser();
            SharedPreferencesManager.getInstance().setMustUpgradeFromV1ToV2(false);
            LoggingUtil.debug(TAG, ".startBackCompatRecovery() from V1 TO V2 SUCCESSFUL!!");
            // note: don't return here!
        }

        if(SharedPreferencesManager.getInstance().getIsBackCompatImportRequired() == false) {
            LoggingUtil.debug(TAG, ".startBackCompatRecovery() import not required");
        } else {
            openDatabase();

            try {
                // Reset so that failures from an earlier run on this shared instance do not carry
                // over.
                importSucceeded = true;
                encryptionKey = loadBackCompatSettings();

                boolean importBills = importBills();

                // Folders depend on the submissions created by bills, so they wait until a run in
                // which every bill succeeded.
                if (importBills) {
                    importFolders();
                }

                // Messages do not depend on submissions and run even when bills failed.
                importMessages();

                // Runs after bills so that its submission lookups can find the submissions created
                // there; rows whose submission is missing stay for a later run.
                importMetaInfo();

                if (!importSucceeded) {
                    throw PhotoSdkException.backCompatCompletionError();
                } else {
                    SharedPreferencesManager.getInstance().setIsBackCompatImportRequired(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
}
