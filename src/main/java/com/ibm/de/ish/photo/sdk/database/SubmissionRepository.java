/*
 * Builds Submission objects for display and upload by joining rows from the submission, folder,
 * supporting document, item, page, photo group, photo and message tables into trees of BoFolder
 * and BoSupportingDocument. Callers share one lazily created instance, and each method that runs a
 * raw query calls open() first on the database inherited from DatabaseController.
 * getSentSubmission and getSubmission fill the folder list first, and then add further folders for
 * items the joins did not cover. Message flags are set on documents only after the tree is
 * complete. saveSubmissionPhoto writes inside one transaction and then reloads the result through
 * getSubmission.
 */
package com.ibm.de.ish.photo.sdk.database;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.SdkResourceIds;
import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.BasePhotoBarcode;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.Note;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoFolder;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.MessageUtils;
import com.ibm.de.ish.photo.sdk.utils.PhotoUtils;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Main repository for submissions with BO's (business objects).
 */
public class SubmissionRepository extends DatabaseController {
    /**
     * Log tag passed to every LoggingUtil call in this class, so entries carry the fully qualified
     * class name.
     */
    private static final String TAG = SubmissionRepository.class.getName();

    /**
     * singleton instance
     */
    private static SubmissionRepository instance;

    /**
     * Singleton getter
     *
     * @return
     */
    public static SubmissionRepository getInstance() {
        // The instance is created on the first call; every later call returns that same object, so
        // all callers share its state and database handle.
        if (instance == null) {
            instance = new SubmissionRepository();
        }
        return instance;
    }

    /**
     * Hidden constructor for singleton
     */
    private SubmissionRepository() {
    }

    /**
     * List the supporting documents to barcodes.
     *
     * @param submission
     */
    private void attachBarcodeFolders(Submission submission, List<BasePhotoBarcode> items) {
        // An empty list adds nothing, not even a key-value note folder; one non-empty call appends
        // exactly one folder to the submission.
        if (items.size() > 0) {
            // The folder and every document built here get id -1; this method only builds them in
            // memory and writes nothing back.
            BoFolder boFolder = new BoFolder();
            boFolder.setId(-1);
            BoSupportingDocument boDoc;
            for (BasePhotoBarcode item : items) {
                boDoc = new BoSupportingDocument();
                boDoc.setId(-1);
                // The reference ID prefix marks the kind of item: "#_" plus the barcode id, "##_"
                // plus the photo group id, and below "###_" plus the key-value group id; barcode
                // id 7 gives "#_7".
                if (item instanceof Barcode) {
                    boDoc.setBarcode((Barcode) item);
                    // barcodeID has the prefix #_
                    boDoc.setReferenceID(StrUtils.getString("#_", boDoc.getBarcode().getId()));
                } else if (item instanceof PhotoGroup) {
                    PhotoGroup pg = (PhotoGroup) item;
                    // if it is a photo group, handle each photo separately to display them in the list.
                    boDoc.setReferenceID(StrUtils.getString("##_", pg.getId()));
                    // Photos are added one by one to the document's own list, so the document
                    // shows every page of the group rather than the group object itself.
                    for(Photo photo : pg.getPhotos()) {
                        boDoc.getPhotos().add(photo);
                    }
                }

                boFolder.getSupportingDocuments().add(boDoc);
            }

            // if Invoice with Key Values - add them
            if (submission.isInvoiceWithKeyValues()) {

                Note kvGroup = KeyValueGroupDao.getInstance().getNoteBySubmission(submission.getId());
                if (kvGroup != null) {
                    boDoc = new BoSupportingDocument();
                    boDoc.setId(-1);
                    boDoc.setReferenceID(StrUtils.getString("###_", kvGroup.getKvGroupID()));
                    boDoc.setNote(kvGroup);
                    boFolder.getSupportingDocuments().add(boDoc);
                }
            }


            // The folder is appended to whatever folders the submission already holds; earlier
            // ones are kept.
            submission.getFolders().add(boFolder);
        }

    }

    /**
     * Adds folders for each BO, for instance Invoices or Folders.
     *
     * @param submission
     * @param addedNote
     */
    private void addFoldersForSubmission(Submission submission, boolean addedNote) {
        /* for each item add a folder in documents */
        if (submission != null) {
            // Gathers only the non-restructured barcodes plus the photo groups with their photos,
            // so items that getSentSubmission already placed in restructured folders are not
            // repeated; a null result from either DAO just contributes nothing.
            List<BasePhotoBarcode> items = new ArrayList<>();
            List<Barcode> barcodes = BarcodeDao.getInstance().getNonRestructuredBarcodes(submission.getId());
            if (barcodes != null) {
                items.addAll(barcodes);
            }
            List<PhotoGroup> photoGroups = PhotoGroupDao.getInstance().getPhotoGroupsWithPhotos(submission.getId());
            if (photoGroups != null) {
                items.addAll(photoGroups);
            }
            // Barcodes and photo groups are mixed into one list ordered by ascending creation
            // index, so documents appear in capture order whatever their kind; a single item needs
            // no sort.
            if (items.size() > 1) {

                Collections.sort(items, new Comparator<BasePhotoBarcode>() {
                    @Override
                    public int compare(BasePhotoBarcode lhs, BasePhotoBarcode rhs) {
                        return (lhs.getCreationIndex() > rhs.getCreationIndex()) ? 1 : -1;
                    }
                });
            }
            if (items.size() > 0) {
                BoFolder folderPhotoGroup;
                BoSupportingDocument supportingDocumentPhotoGroup;

                folderPhotoGroup = new BoFolder();
                folderPhotoGroup.isRestructured = false;
                // Numbering continues after the folders already present: with two restructured
                // folders, the first document here is numbered 3, the next 4, and so on. It counts
                // folders, not documents.
                int supportingPhotoGroupSequenceNr = submission.getFolders() != null ? submission.getFolders().size() + 1 : 1;
                for (BasePhotoBarcode item : items) {
                    supportingDocumentPhotoGroup = new BoSupportingDocument();
                    // Every document built in this method is marked as orphan, which sets it apart
                    // from the restructured folders built from server rows.
                    supportingDocumentPhotoGroup.isOrphan = true;
                    if (item instanceof Barcode) {
                        Barcode barcode = (Barcode) item;
                        // The display name comes from the beleg_with_barcode format string filled
                        // with the running sequence number.
                        supportingDocumentPhotoGroup.setName(String.format(SdkConfig.getAppContext().getResources().getString(SdkResourceIds.Strings.beleg_with_barcode), supportingPhotoGroupSequenceNr));
                        supportingDocumentPhotoGroup.setReferenceID(StrUtils.getString("#_", barcode.getItemID()));
                        // add metainfo
                        barcode.setMetainfosList(MetaInfoDao.getInstance().getItemMetaInfos(submission.getId(), barcode.getItemID()));

                        supportingDocumentPhotoGroup.setBarcode(barcode);
                        // set the hasUnreadMessages and hasMessages flags
                        supportingDocumentPhotoGroup.setHasUnreadMessages(MessageDao.getInstance().hasUnreadMessagesForBarcodeAlt(submission.getCorrelationID(), barcode.getItemID()));
                        if (!supportingDocumentPhotoGroup.hasUnreadMessages()) {
                            supportingDocumentPhotoGroup.setHasMessages(MessageDao.getInstance().hasMessagesForBarcodeAlt(submission.getCorrelationID(), barcode.getItemID()));
                        } else {
                            supportingDocumentPhotoGroup.setHasMessages(true);
                        }
                    } else if (item instanceof PhotoGroup) {
                        PhotoGroup photoGroup = (PhotoGroup) item;
                        // The plural resource is chosen by the group's photo count and receives
                        // both the sequence number and that count as format arguments.
                        supportingDocumentPhotoGroup.setName(SdkConfig.getAppContext().getResources().getQuantityString(SdkResourceIds.Plurals.beleg_with_pages, photoGroup.getPhotos().size(), supportingPhotoGroupSequenceNr, photoGroup.getPhotos().size()));
                        // it is a photo group - use "##_" with the photo group id
                        supportingDocumentPhotoGroup.setReferenceID(StrUtils.getString("##_", ((PhotoGroup) item).getId()));
                        // The message contexts cover the group's own item ID as pair (1, itemID)
                        // plus one pair (4, partID) for each non-null photo; a group with two
                        // photos yields three pairs, which are queried together.
                        List<MessageUtils.MessageContextPair> alternativeContexts = new ArrayList<>();
                        // add photo group item context:
                        alternativeContexts.add(new MessageUtils.MessageContextPair(1, photoGroup.getItemID()));
                        for (Photo photo : photoGroup.getPhotos()) {
                            // Null entries in the group are skipped, so they get no thumbnail, no
                            // place in the document and no message context.
                            if (photo != null) {
                                // The thumbnail is read from its file into the Photo before it is
                                // added, so the list can show it without further loading.
                                PhotoUtils.readThumbnailFromFile(photo);
                                // add photo:
                                supportingDocumentPhotoGroup.getPhotos().add(photo);
                                // add part message context
                                alternativeContexts.add(new MessageUtils.MessageContextPair(4, photo.getPartID()));
                            }
                        }

                        supportingDocumentPhotoGroup.setHasUnreadMessages(MessageDao.getInstance().hasUnreadMessagesForContexts(submission.getCorrelationID(), alternativeContexts));
                        if (!supportingDocumentPhotoGroup.hasUnreadMessages()) {
                            supportingDocumentPhotoGroup.setHasMessages(MessageDao.getInstance().hasMessagesForContexts(submission.getCorrelationID(), alternativeContexts));
                        } else {
                            supportingDocumentPhotoGroup.setHasMessages(true);
                        }

                        // add metainfo
                        supportingDocumentPhotoGroup.setMetainfosList(MetaInfoDao.getInstance().getItemMetaInfos(submission.getId(), photoGroup.getItemID()));
                    }
                    folderPhotoGroup.getSupportingDocuments().add(supportingDocumentPhotoGroup);
                    // Incremented once per item of either kind, so barcodes and photo groups share
                    // one numbering sequence.
                    supportingPhotoGroupSequenceNr++;
                }
                submission.getFolders().add(folderPhotoGroup);
            }

            // kvg with notes:
            if (!addedNote) {
                Note kvg = KeyValueGroupDao.getInstance().getNoteBySubmission(submission.getId());
                if (kvg != null) {
                    BoFolder folder = new BoFolder();
                    folder.isRestructured = false;
                    BoSupportingDocument doc = new BoSupportingDocument();
                    doc.setReferenceID(StrUtils.getString("###_", kvg.getKvGroupID()));
                    doc.isOrphan = true;

                    doc.setNote(kvg);
                    // The note's messages are looked up through its item ID with the barcode
                    // checks, using the same unread-first order as above.
                    doc.setHasUnreadMessages(MessageDao.getInstance().hasUnreadMessagesForBarcode(submission.getCorrelationID(), kvg.getItemID()));
                    if (!doc.hasUnreadMessages()) {
                        doc.setHasMessages(MessageDao.getInstance().hasMessagesForBarcode(submission.getCorrelationID(), kvg.getItemID()));
                    } else {
                        doc.setHasMessages(true);
                    }

                    folder.getSupportingDocuments().add(doc);
                    submission.getFolders().add(folder);
                }
            }
        }

    }

    /**
     * Collect barcode information as list from DB
     *
     * @param submission
     * @return
     */
    private List<BasePhotoBarcode> collectBarcodes(Submission submission) {
        //Collect Barcodes
        List<BasePhotoBarcode> barcodes = new ArrayList<>();
        // Takes all barcodes of the submission, unlike addFoldersForSubmission, and photo groups
        // loaded through getPhotoGroups so that thumbnails are already read.
        barcodes.addAll(BarcodeDao.getInstance().getBarcodesBySubmissionId(submission.getId()));
        barcodes.addAll(getPhotoGroups(submission.getId()));

        // Ascending creation index, so the folder built from this list follows capture order.
        Collections.sort(barcodes, new Comparator<BasePhotoBarcode>() {
            @Override
            public int compare(BasePhotoBarcode lhs, BasePhotoBarcode rhs) {
                return (lhs.getCreationIndex() > rhs.getCreationIndex()) ? 1 : -1;    // Ascending
            }
        });

        //for UI
        submission.setPhotosCount(countPhotos(submission.getId()));
        return barcodes;
    }

    /**
     * Iterates over the Folder Objects to update messages unread flags
     *
     * @param submission
     */
    private void refreshUnreadMessages(Submission submission) {
        //Updating the unread messages statistics
        if (submission == null || submission.getFolders() == null || submission.getFolders().size() == 0) {
            // A null submission or one with no folders needs no message lookups, so it returns
            // without querying.
            return;
        }

        for (BoFolder folder : submission.getFolders()) {
            if (folder.getSupportingDocuments() == null) {
                continue;
            }
            for (BoSupportingDocument document : folder.getSupportingDocuments()) {
                if (document == null) {
                    continue;
                }
                // The contexts for each document are derived by MessageUtils from the document's
                // own content, so the flags follow whatever barcode, note or photos were attached
                // while the tree was built.
                List<MessageUtils.MessageContextPair> contexts = MessageUtils.getMessageContextPairsForSupportingDocument(document);
                boolean hasUnreadMessages = MessageDao.getInstance().hasUnreadMessagesForContexts(submission.getCorrelationID(), contexts);
                document.setHasUnreadMessages(hasUnreadMessages);
                // Same unread-first order as elsewhere: a document with unread messages is marked
                // as having messages without a second query.
                if (document.hasUnreadMessages()) {
                    document.setHasMessages(true);
                } else {
                    boolean hasMessages = MessageDao.getInstance().hasMessagesForContexts(submission.getCorrelationID(), contexts);
                    document.setHasMessages(hasMessages);
                }
            }
        }
    }

    /**
     * Gets a submission with folders for its barcodes and photo groups.
     *
     * @param submissionId
     * @return
     */
    public Submission getSubmission(int submissionId) {
        // Returns null when the id has no stored submission, so callers must check before use.
        Submission submission = SubmissionDao.getInstance().getSubmission(submissionId);
        if (submission == null) {
            return null;
        }
        // The barcodes and photo groups become a single folder appended to the submission, with
        // the note document added for invoices with key values.
        List<BasePhotoBarcode> barcodes = collectBarcodes(submission);
        attachBarcodeFolders(submission, barcodes);
        return submission;
    }

    /**
     * Saves a photo for new or existing submission.
     *
     * @param submissionId
     * @param photoGroupId
     * @param photo
     * @return
     * @throws Exception
     */
    public Submission saveSubmissionPhoto(int submissionId, int photoGroupId, Bitmap photo) throws Exception {

        // The database must be opened before the transaction starts, because the transaction is
        // begun on the opened handle.
        open();
        database.beginTransaction();
        try {
            // A submissionId of -1 means there is no submission yet: a new Invoice submission is
            // inserted and given a first photo group, so any photoGroupId passed in is ignored.
            if (submissionId == -1) {
                Submission submission = new Submission();
                submission.setType(SubmissionType.Invoice);
                submissionId = SubmissionDao.getInstance().insertSubmission(submission);
                photoGroupId = PhotoGroupDao.getInstance().createPhotoGroup(submissionId);

            } else if (photoGroupId == -1) {
                photoGroupId = PhotoGroupDao.getInstance().createPhotoGroup(submissionId);
            }

            // Runs in the same transaction as the inserts above, so if storing the photo fails the
            // new submission and group are rolled back too.
            PhotoDao.getInstance().addPhoto(photoGroupId, photo);

            // Marked successful only after every step has passed; endTransaction in the finally
            // block then commits, and without this call it rolls back.
            database.setTransactionSuccessful();

        } catch (Exception ex) {
            LoggingUtil.error(TAG, ex.getMessage());
            // The exception is logged and rethrown unchanged, so the caller still sees the failure
            // after the rollback.
            throw ex;
        } finally {
            database.endTransaction();
        }

        // Reloads only after the transaction has ended, so the returned tree holds the committed
        // rows and the id chosen above, including a newly created one.
        return getInstance().getSubmission(submissionId);

    }

    /**
     * Attaches key values folder to setup UI.
     *
     * @param submission
     * @return
     */
    public Submission attachKeyValues(Submission submission) {

        // Without a key-value group there is nothing to attach, so an exception is thrown instead
        // of returning the submission unchanged.
        KeyValueGroup kvGroup = KeyValueGroupDao.getInstance().queryBySubmission(submission.getId());
        if (kvGroup == null) {
            throw PhotoSdkException.nonexistentKeyValueGroupException();
        }
        List<BoFolder> folders = FolderDao.getInstance().getFoldersWithSupportingDocumentsBySubmissionId(submission.getId());
        // With no stored folders, one default folder is built holding a single document numbered
        // 1; its reference is "###_" plus the key-value group id, and its message context is just
        // the group's item ID.
        if (folders == null || folders.size() == 0) {
            // In case there is no folder yet, we are creating on by default here:
            BoFolder folder = new BoFolder();
            folder.isRestructured = false;
            BoSupportingDocument document = new BoSupportingDocument();
            // in this case there is no barcode, but still we display a document:
            document.setName(String.format(SdkConfig.getAppContext().getResources().getString(SdkResourceIds.Strings.beleg_with_barcode), 1));
            document.setKeyValueList(kvGroup.getItems());
            document.setReferenceID(StrUtils.getString("###_", kvGroup.getId()));
            List<MessageUtils.MessageContextPair> contexts = new ArrayList<>();
            contexts.add(new MessageUtils.MessageContextPair(1, kvGroup.getItemID()));
            document.setHasUnreadMessages(MessageDao.getInstance().hasUnreadMessagesForContexts(submission.getCorrelationID(), contexts));
            if (!document.hasUnreadMessages()) {
                document.setHasMessages(MessageDao.getInstance().hasMessagesForContexts(submission.getCorrelationID(), contexts));
            } else {
                document.setHasMessages(true);
            }

            folder.getSupportingDocuments().add(document);
            submission.getFolders().add(folder);

        } else {
            // For stored folders, folders that are null or have no documents are skipped and never
            // added to the submission.
            for (BoFolder f : folders) {
                if (f == null || f.getSupportingDocuments() == null || f.getSupportingDocuments().size() == 0) {
                    continue;
                }
                for (BoSupportingDocument doc : f.getSupportingDocuments()) {

                    // Each document is checked against two contexts, pair (1, group itemID) and
                    // pair (6, document serverID); a document with server ID 42 therefore uses
                    // "42" as the second value.
                    List<MessageUtils.MessageContextPair> contexts = new ArrayList<>();
                    contexts.add(new MessageUtils.MessageContextPair(1, kvGroup.getItemID()));
                    contexts.add(new MessageUtils.MessageContextPair(6, String.valueOf(doc.getServerID())));

                    // Every document in every folder receives the same key-value list, and its
                    // reference becomes "####_" plus its server ID.
                    doc.setKeyValueList(kvGroup.getItems());
                    doc.setReferenceID(StrUtils.getString("####_", doc.getServerID()));
                    doc.setHasUnreadMessages(MessageDao.getInstance().hasUnreadMessagesForContexts(submission.getCorrelationID(), contexts));
                    if (!doc.hasUnreadMessages()) {
                        doc.setHasMessages(MessageDao.getInstance().hasMessagesForContexts(submission.getCorrelationID(), contexts));
                    } else {
                        doc.setHasMessages(true);
                    }
                }
                // Folders are appended to the submission's existing list, so calling this twice on
                // the same object adds them twice.
                submission.getFolders().add(f);
            }
        }

        return submission;
    }

    /**
     * This repository has no single table of its own; its queries name their tables directly in
     * raw SQL.
     */
    @Override
    protected String getTableName() {
        return null;
    }

    /**
     * Loads the Photo Groups into BO
     *
     * @param submissionId
     * @return
     */
    public List<PhotoGroup> getPhotoGroups(int submissionId) {
        // The result may be null or empty as returned by the DAO; in that case it is passed
        // through unchanged.
        List<PhotoGroup> lstPhotoGroups = PhotoGroupDao.getInstance().getPhotoGroupsBySubmission(submissionId);
        if (lstPhotoGroups != null && !lstPhotoGroups.isEmpty()) {
            for (PhotoGroup pg : lstPhotoGroups) {
                // Photos are loaded per group with one query each, and a group whose query returns
                // no photos keeps the photo list it was loaded with.
                List<Photo> lstPhotos = PhotoDao.getInstance().getPhotosByGroupId(pg.getId());
                if (lstPhotos != null && !lstPhotos.isEmpty()) {
                    for (Photo photo : lstPhotos) {
                        // Thumbnails are read only for photos with a stored thumbnail path, so
                        // photos without one are kept but get no image.
                        if (!StrUtils.isNullOrEmpty(photo.getThumbnailPath())) {
                            PhotoUtils.readThumbnailFromFile(photo);
                        }
                    }
                    pg.setPhotos(lstPhotos);
                }
            }
        }
        return lstPhotoGroups;
    }

    /**
     * Counts the photos of the given submission.
     *
     * @param submissionId
     */
    public int countPhotos(int submissionId) {

        // Counts the rows of the Submission to PhotoGroup to Photo join, one row per photo across
        // all groups of the submission; the int id is appended into the SQL as a number.
        StringBuilder query = new StringBuilder();

        query.append(StrUtils.getString(
                " SELECT p._ID FROM ",
                "Submission", " d INNER JOIN ",
                "PhotoGroup", " pg on d._ID=pg.", "submissionID", " INNER JOIN ",
                "Photo", " p ",
                " on pg._ID=p.", "photoGroupID",
                " WHERE d._ID=", submissionId));


        open();
        Cursor cursor = database.rawQuery(query.toString(), null);

        // A null cursor counts as zero; otherwise the count is read and the cursor is closed in
        // finally, even though the method returns from inside the try.
        if (cursor != null) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Counts the sent photos of the given submission.
     *
     * @param submissionId
     */
    public int countSentPhotos(int submissionId) {

        StringBuilder query = new StringBuilder();

        // Same join as countPhotos, narrowed to photos whose sent_status equals the string form of
        // SentStatus.Sent.
        query.append(StrUtils.getString(
                " SELECT p._ID FROM ",
                "Submission", " d INNER JOIN ",
                "PhotoGroup", " pg on d._ID=pg.", "submissionID", " INNER JOIN ",
                "Photo", " p ",
                " on pg._ID=p.", "photoGroupID",
                " WHERE d._ID=", submissionId, " AND p.",
                "sent_status", "='", SentStatus.Sent.toString(), "'"));

        open();
        Cursor cursor = database.rawQuery(query.toString(), null);

        if (cursor != null) {
            try {
                return cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Read the given submissionID from database with all relations and returns the structure supporting the tree views.
     *
     * @param submissionId
     * @return Submission - the Submission incl. the relations -> starting with Submission -> Folder -> Dokument -> [Barcode-> Photo ;  or Photo -> Photo ...]
     */
    public Submission getSentSubmission(final int submissionId) {
        // hasNote records whether a key-value note was found among the restructured items; it is
        // passed to addFoldersForSubmission so that no second note folder is built.
        Submission submission = null;
        boolean hasNote = false;
        // joins all objects for a submission by its ID from different tables:
        StringBuilder query = new StringBuilder();

        // Inner joins keep only folders that have supporting documents, and the two left joins
        // keep documents that have no items or pages. Because items and pages both join on the
        // document, a document with 2 items and 3 pages yields 6 rows, which is why the loop below
        // removes duplicates. Each _ID and sequenceNo gets an alias because s.*, f.* and sp.*
        // share column names.
        query.append(StrUtils.getString(
                " SELECT s.*, s._ID as colSubmissionID,", "f.*,f._ID as colFolderID,", "f.", "sequenceNo", " as colFolderSequenceNo,",
                "sp.*,sp._ID as colSupportingDocID,sp.", "sequenceNo", " as colSupportingDocumentSequenceNo,",
                "i._ID as colItemInternalID,i.", "itemID", " as colItemID ,i.", "sequenceNo", " as colItemSequenceNo,",
                "p._ID as colPageID,p.", "partID", " as colPartID ,p.", "sequenceNo", " as colPageSequenceNo,",
                "p.", "pageServerID", " as colPageServerID ",
                " FROM ( SELECT *  FROM ", "Submission", " WHERE _ID=", submissionId, " ) s ",
                " INNER JOIN ", "Folder", " f on s._ID=f.", "submissionID",
                " INNER JOIN ", "SupportingDocument", " sp ",
                " on f._ID=", "folderID",
                " LEFT JOIN ", "Item", " i ",
                " on sp._ID=i.", "supportingDocumentID",
                " LEFT JOIN ", "Page", " p ",
                " on sp._ID=p.", "supportingDocumentID",
                " ORDER BY ", "colFolderSequenceNo,colSupportingDocumentSequenceNo,colPageSequenceNo,colItemSequenceNo"));

        LoggingUtil.debug(TAG, ".getSentSubmissionByID() execute query:" + query);

        open();

        Cursor cursor = database.rawQuery(query.toString(), null);
        try {
            LoggingUtil.debug(TAG, ".getSentSubmissionByID() query result nr items:" + String.valueOf(cursor.getCount()));

            // An empty result skips building entirely; the submission then stays null and is
            // loaded plainly after the cursor is closed.
            if (cursor != null && cursor.getCount() > 0) {

                int colFolderID;
                int colSupportingDocument;
                String colItemID;
                String colPageSemanticIdentifier;
                String colPageServerID;

                Map<Integer, BoFolder> mapFolders = new HashMap<>();
                Map<String, String> mapItems = null;
                Map<String, String> mapParts = null;

                // iterate through the joined results:
                cursor.moveToFirst();
                do {
                    colFolderID = cursor.getInt(cursor.getColumnIndexOrThrow("colFolderID"));
                    colSupportingDocument = cursor.getInt(cursor.getColumnIndexOrThrow("colSupportingDocID"));
                    cursor.getString(cursor.getColumnIndexOrThrow("colItemInternalID"));
                    colItemID = cursor.getString(cursor.getColumnIndexOrThrow("colItemID"));
                    cursor.getString(cursor.getColumnIndexOrThrow("colPageID"));
                    colPageSemanticIdentifier = cursor.getString(cursor.getColumnIndexOrThrow("colPartID"));
                    colPageServerID = cursor.getString(cursor.getColumnIndexOrThrow("colPageServerID"));

                    // create the object on first occurrence
                    if (submission == null) {
                        // Every row carries the s.* columns, so the submission is built once from
                        // the first row, and its id is set from the parameter rather than from the
                        // ambiguous _ID column.
                        submission = SubmissionDao.getInstance().fromCursor(cursor);
                        submission.setId(submissionId);

                    }
                    // process the folder on first occurence
                    BoFolder folder = mapFolders.get(colFolderID);
                    if (folder == null) {
                        folder = FolderDao.getInstance().fromCursor(cursor);
                        folder.setId(colFolderID);
                        folder.isRestructured = true;
                        // Prepare update of metainfos:
                        folder.setMetainfosList(MetaInfoDao.getInstance().getFolderMetaInfos(submission.getId(), folder.getServerID()));

                        mapFolders.put(colFolderID, folder);

                        // add subobjects
                        submission.getFolders().add(folder);
                    }
                    // process Supporting documents on each page occurence, only for a "leaf object", in this case added on each Page.
                    if (folder.getSupportingDocumentsMap() == null) {
                        folder.setSupportingDocumentsHashMap(new HashMap<Integer, BoSupportingDocument>());
                    }


                    // Uses the supportingdocuments internal id
                    BoSupportingDocument doc = folder.getSupportingDocumentsMap().get(colSupportingDocument);
                    if (doc == null) {
                        doc = SupportingDocumentDao.getInstance().fromCursor(cursor);
                        doc.setId(colSupportingDocument);
                        doc.setFolderID(colFolderID);
                        // The reference defaults to the plain server ID; it is replaced with
                        // "####_" plus the server ID if the document turns out to hold a key-value
                        // note.
                        doc.setReferenceID(String.valueOf(doc.getServerID()));
                        // Prepare update of metainfos:
                        doc.setMetainfosList(MetaInfoDao.getInstance().getDocumentMetaInfos(submission.getId(), doc.getServerID()));

                        folder.getSupportingDocumentsMap().put(colSupportingDocument, doc);
                        // add subobjects
                        folder.getSupportingDocuments().add(doc);
                        // prepare maps for each supporting document:
                        mapItems = new HashMap<>();
                        mapParts = new HashMap<>();
                    }

                    // update Items = Barcodes:
                    // avoid adding the same object
                    if (!StrUtils.isNullOrEmpty(colItemID) && !mapItems.containsKey(colItemID)) {
                        // process Items = Barcodes - always assigned to a document
                        Barcode barcode = BarcodeDao.getInstance().getBarcodeBySubmissionAndItem(submissionId, colItemID);
                        if (barcode != null) {
                            barcode.setMetainfosList(MetaInfoDao.getInstance().getItemMetaInfos(submissionId, colItemID));
                            doc.setBarcode(barcode);
                        } else {
                            // Process as KeyValue Group
                            Note kvg = KeyValueGroupDao.getInstance().getNoteByItem(submissionId, colItemID);
                            if (kvg != null) {
                                doc.setNote(kvg);
                                doc.setReferenceID(StrUtils.getString("####_", doc.getServerID()));
                                // Recording the note here keeps addFoldersForSubmission from
                                // adding the same note again as a separate orphan folder.
                                hasNote = true;
                            }
                        }
                        // update map
                        mapItems.put(colItemID, "");
                    }

                    // process pages = photos - always assigned to a document
                    if (!StrUtils.isNullOrEmpty(colPageSemanticIdentifier) && !mapParts.containsKey(colPageSemanticIdentifier)) {
                        Photo photo = PhotoDao.getInstance().getPhotoByPartId(submissionId, colPageSemanticIdentifier);
                        if (photo != null) {
                            PhotoUtils.readThumbnailFromFile(photo);
                            // The page's server ID from the joined row is copied onto the photo,
                            // since the photo is loaded by part ID from a separate query.
                            photo.setServerID(colPageServerID);
                            doc.getPhotos().add(photo);
                            // update map
                            mapParts.put(colPageSemanticIdentifier, "");
                        }
                    }
                } while (cursor.moveToNext());

                // Updating the unread messages statistics - must be called after the object is populated with folders and documents:
                refreshUnreadMessages(submission);

            }
        } finally {
            // Closed in finally, so the cursor is released even when a column lookup throws.
            cursor.close();
        }
        // no folders found: load the plain submission
        if (submission == null) {
            // Without joined rows the plain submission is loaded instead; if that is null too, the
            // folder step below adds nothing and null is returned.
            submission = SubmissionDao.getInstance().getSubmission(submissionId);
        }

        // add folders for the remaining barcodes, photo groups and the note:
        addFoldersForSubmission(submission, hasNote);

        return submission;
    }

    /**
     * Collects all submission data to be displayed.
     *
     * @return
     */
    public List<Submission> getAllSubmissions() {
        // Each submission in the list triggers four more queries: barcode count, photo count, sent
        // photo count and a submission-wide unread flag looked up by correlation ID.
        List<Submission> submissions = SubmissionDao.getInstance().getSentSubmissions();

        for (Submission submission : submissions) {
            /*Collect Barcodes*/
            submission.setBarcodesCount(BarcodeDao.getInstance().getBarcodesBySubmissionId(submission.getId()).size());
            /*Count photos*/
            submission.setPhotosCount(countPhotos(submission.getId()));
            submission.setUploadedPhotosCount(countSentPhotos(submission.getId()));
            submission.hasUnreadMessages = MessageDao.getInstance().hasUnreadMessagesForSubmission(submission.getCorrelationID());
        }
        return submissions;
    }


    /**
     * Loads all submissions from database that do not have photo parts sent yet.
     * @return List of submissions to upload
     */
    public List<Submission> getSubmissionsWithUnsentPhotos() {
        // A LinkedHashMap keeps the query's order, so the returned list starts with the highest
        // submission id.
        Map<Integer, Submission> mapSubmissions = new LinkedHashMap<>();

        StringBuilder query = new StringBuilder();

        // Selects one row per photo whose sent_status is NotSent, but only in submissions whose
        // status equals the Sent string; a submission with all photos sent produces no rows and is
        // not returned.
        query.append(StrUtils.getString(
                " SELECT s.*, s._ID as colSubmissionID, pg.*, pg._ID as colPhotoGroupID, p.*, p._ID as colPhotoID FROM ",
                "Submission", " s INNER JOIN ",
                "PhotoGroup", " pg on s._ID=pg.", "submissionID", " INNER JOIN ",
                "Photo", " p ",
                " on pg._ID=p.", "photoGroupID",
                " WHERE p.", "sent_status", "='", SentStatus.NotSent.toString(), "' AND s.",
                "status", "='", SentStatus.Sent.toString(), "' ORDER BY s._ID DESC"));

        open();
        Cursor cursor = database.rawQuery(query.toString(), null);
        try {
            LoggingUtil.debug(TAG, ".getSubmissionsWithUnsentPhotos() query result nr items:" + String.valueOf(cursor.getCount()));

            if (cursor != null && cursor.getCount() > 0) {
                int submissionId;
                int photoGroupId;
                int photoServerId;

                PhotoGroup pg;
                Photo photo;
                Submission submission;
                // iterate through the joined results:
                cursor.moveToFirst();
                do {
                    submissionId = cursor.getInt(cursor.getColumnIndexOrThrow("colSubmissionID"));
                    photoGroupId = cursor.getInt(cursor.getColumnIndexOrThrow("colPhotoGroupID"));
                    // photoServerId takes p._ID through the colPhotoID alias, and this value
                    // becomes the photo's id below.
                    photoServerId = cursor.getInt(cursor.getColumnIndexOrThrow("colPhotoID"));

                    submission = mapSubmissions.get(submissionId);
                    if (submission == null) {
                        submission = SubmissionDao.getInstance().fromCursor(cursor);
                        submission.setId(submissionId);

                        // add subobjects
                        mapSubmissions.put(submissionId, submission);
                    }
                    if (submission.getPhotoGroupsMap() == null) {
                        // Photo groups keep their first-seen order for each submission because
                        // this map is linked.
                        submission.setPhotoGroupsMap(new LinkedHashMap<Integer, PhotoGroup>());  //using linked hashmap to keep the sort order
                    }
                    // process the PhotoGroups on first occurence
                    pg = submission.getPhotoGroupsMap().get(photoGroupId);
                    if (pg == null) {
                        // The group is loaded by id on its first row only; later rows for the same
                        // group reuse it from the map.
                        pg = PhotoGroupDao.getInstance().getPhotoGroupById(photoGroupId);
                        pg.setId(photoGroupId);

                        // add subobjects
                        submission.getPhotoGroupsMap().put(photoGroupId, pg);
                    }
                    // process Photos on each Photo occurence, only for a "leaf object", in this case added on each Page.
                    photo = PhotoDao.getInstance().fromCursor(cursor);
                    photo.setId(photoServerId);
                    // add subobjects
                    pg.getPhotos().add(photo);

                } while (cursor.moveToNext());

            }
        } finally {
            cursor.close();
        }
        // Once the cursor is closed, each submission's photo groups become one folder through
        // attachBarcodeFolders, which gives each group a "##_" reference and adds the note
        // document for invoices with key values.
        List<Submission> lstSubmissions  = new ArrayList<>(mapSubmissions.values());
        for(Submission s : lstSubmissions) {
            if (s.getPhotoGroupsMap() != null) {
                attachBarcodeFolders(s, new ArrayList<BasePhotoBarcode>(s.getPhotoGroupsMap().values()));
            }
        }

        return lstSubmissions;
    }






}
