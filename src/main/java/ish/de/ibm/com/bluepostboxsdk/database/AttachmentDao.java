package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AttachmentRepository;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provide database access for the Attachments table<br>
 * Here we query and update attachments in the database
 */
public class AttachmentDao extends DatabaseController implements AttachmentRepository {

    private static AttachmentDao instance;

    private static final String TAG = AttachmentDao.class.getName();

    /**
     * Always refers to the Attachment most recently built by cursorToAttachment. Each call
     * replaces it with a new object.
     */
    private Attachment currentAttachment;

    public static AttachmentDao getInstance() {
        if (instance == null) {
            instance = new AttachmentDao();
        }
        return instance;
    }

    private AttachmentDao() {
    }

    /**
     * A general method for find a attachment row in the database and the content or the path of the content<br>
     * It load the attachment description as a cursor from the database and transform the data as an object
     *
     * @param attachmentID Database attachment Id
     * @return return an Attachment with the content or path to the contend
     */
    public Attachment findById(int attachmentID) {
        Attachment attachment = null;
        Cursor cursor = null;

        try {
            open();
            // The id is placed in the selection string itself, and selectionArgs is null.
            cursor = database.query(getTableName(), null, StrUtils.getString("_id", "=", attachmentID), null,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                attachment = cursorToAttachment(cursor);
                // findById always loads the content. findByMessageAndAttachmentId below never
                // does.
                attachment.readContent();
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachment;
    }

    public Attachment findByMessageAndAttachmentId(int messageId, String attachmentId) {
        Attachment attachment = null;
        Cursor cursor = null;
        try {
            open();
            // String.valueOf turns a null attachmentId into the text "null", which matches only
            // rows storing that text.
            cursor = database.query("Attachment", null, "messageID=? AND attachmentID=?",
                    new String[]{String.valueOf(messageId), String.valueOf(attachmentId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                attachment = cursorToAttachment(cursor);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachment;
    }

    /**
     * Return attachment data from a Cursor object
     *
     * @param cursor Database cursor
     * @return Attachment object
     */
    public Attachment cursorToAttachment(Cursor cursor) {
        Attachment currentAttachment = new Attachment();

        //get the data from cursor
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int messageId = cursor.getInt(cursor.getColumnIndexOrThrow("messageID"));
        String attachmentId = cursor.getString(cursor.getColumnIndexOrThrow("attachmentID"));
        // title and contentType are stored encrypted by toContentValues and restoreArchived.
        // markArchived stores an empty contentType, so archived rows pass an empty string to
        // decryptString.
        String title = CryptoFacade.getInstance().decryptString(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        int attachmentType = cursor.getInt(cursor.getColumnIndexOrThrow("attachmentType"));
        String contentPath = cursor.getString(cursor.getColumnIndexOrThrow("contentPath"));
        String contentType = CryptoFacade.getInstance().decryptString(cursor.getString(cursor.getColumnIndexOrThrow("contentType")));
        // Flag columns are integers, and any nonzero value reads as true.
        boolean zip = cursor.getInt(cursor.getColumnIndexOrThrow("zip")) != 0;
        String expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));
        boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead")) != 0;
        boolean isArchived = cursor.getInt(cursor.getColumnIndexOrThrow("isArchived")) != 0;
        long receivedDate = cursor.getLong(cursor.getColumnIndexOrThrow("receivedDate"));
        // readDate and archivedDate are read as strings. After restoreArchived writes 0,
        // archivedDate reads back as "0".
        String readDate = cursor.getString(cursor.getColumnIndexOrThrow("readDate"));
        String archivedDate = cursor.getString(cursor.getColumnIndexOrThrow("archivedDate"));


        //set the data into the objects
        currentAttachment.setId(id);
        currentAttachment.setMessageID(messageId);
        currentAttachment.setAttachmentId(attachmentId);
        currentAttachment.setTitle(title);
        currentAttachment.setAttachmentType(attachmentType);
        currentAttachment.setContentPath(contentPath);
        currentAttachment.setContentType(contentType);
        currentAttachment.setZipFlag(zip);
        currentAttachment.setExpiryDate(expiryDate);
        currentAttachment.setIsRead(isRead);
        currentAttachment.setReadDate(readDate);
        currentAttachment.setIsArchived(isArchived);
        currentAttachment.setArchivedDate(archivedDate);
        currentAttachment.setReceivedDate(receivedDate);

        this.currentAttachment = currentAttachment;
        return currentAttachment;
    }


    /**
     * Method to get all attachment data for one message<br>
     * Because it can have more attachments for a message we will return a list of attachments
     *
     * @param messageId   Database message Id
     * @param loadContent boolean, if true the content of the attachment will be read
     * @return Attachment list
     */
    public synchronized List<Attachment> getByMessageId(int messageId, boolean loadContent) {
        Attachment attachment;
        Cursor cursor = null;
        List<Attachment> attachmentList = new ArrayList<>();

        try {
            open();
            cursor = database.query("Attachment", null, StrUtils.getString("messageID", "=", messageId), null, null, null, null);
            // Checking getCount() before the do-while makes sure the first row exists before it is
            // read.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    attachment = cursorToAttachment(cursor);
                    // When loadContent is false, attachments are returned without their content.
                    if (loadContent) {
                        attachment.readContent();
                    }
                    attachmentList.add(attachment);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return attachmentList;
    }



    /**
     * Method for update the content path in the database
     *
     * @param attachmentID    Database attachment Id
     * @param attachmentPath  Path to the content file from the file system
     */
    public void setContentPath(long attachmentID, String attachmentPath) {
        ContentValues values = new ContentValues();

        open();
        values.put("contentPath", attachmentPath);
        // The id goes into the selection quoted as text, with no bound arguments.
        database.update(getTableName(), values, StrUtils.getString("_id", "='", attachmentID, "'"), null);
        LoggingUtil.debug(TAG, "setAttachmentContentPath() for attachment with id: " + attachmentID);
    }

    /**
     * Method will update the database and the attachment will be set as "isArchived" = true<br>
     * and also set the "archive date" and reset the "contentType" to empty
     *
     * @param attachment Attachment object
     */
    public void markArchived(Attachment attachment) {
        ContentValues values = new ContentValues();

        open();
        //the attachment will be archived (isArchived--> 1)
        values.put("isArchived", true);
        values.put("archivedDate", DateUtils.getNowDateAsString());
        // Clearing contentType means restoreArchived can only restore it from the Attachment
        // object passed in.
        values.put("contentType", "");

        database.update(getTableName(), values, StrUtils.getString("_id", "='", attachment.getId(), "'"), null);
        LoggingUtil.debug(TAG, "markAttachmentAsArchived() for attachment with id: " + attachment.getId());

    }

    @Override
    protected String getTableName() {
        return "Attachment";
    }

    /**
     * Method that restore a "isArchived" attachment into the database.<br>
     * Here set the "isArchive" flag to false, store the encrypted "contentType" again and set "archivedDate" to 0
     *
     * @param attachment Attachment object
     */
    public void restoreArchived(Attachment attachment) {
        ContentValues values = new ContentValues();

        open();
        values.put("isArchived", false);
        // contentType is encrypted again so that cursorToAttachment can decrypt it.
        values.put("contentType", CryptoFacade.getInstance().encryptStringWithPassword(attachment.getContentType()));
        // archivedDate is reset to 0, not to null.
        values.put("archivedDate", 0);

        database.update(getTableName(), values, StrUtils.getString("_id", "='", attachment.getId(), "'"), null);
        LoggingUtil.debug(TAG, ".restoreArchivedAttachment() for attachment with id: " + attachment.getId());
    }

    /**
     * Transform the object into ContentValues for a database insert process
     *
     * @param attachment Attachment object to be transformed
     * @return ContentValues for database
     */
    public ContentValues toContentValues(Attachment attachment) {
        ContentValues values = new ContentValues();
        values.put("messageID", attachment.getMessageID());
        values.put("attachmentID", attachment.getAttachmentId());
        values.put("title", CryptoFacade.getInstance().encryptStringWithPassword(attachment.getTitle()));
        values.put("attachmentType", attachment.getAttachmentType());
        values.put("contentPath", attachment.getContentPath());
        values.put("contentType", CryptoFacade.getInstance().encryptStringWithPassword(attachment.getContentType()));
        values.put("zip", attachment.getZipFlag());
        values.put("expiryDate", attachment.getExpiryDate());
        // Nullable fields are only put when set, so an insert leaves those columns at their table
        // defaults.
        if (attachment.getIsRead() != null) {
            values.put("isRead", attachment.getIsRead());
        }
        if (attachment.getReadDate() != null) {
            values.put("readDate", attachment.getReadDate());
        }
        if (attachment.getIsArchived() != null) {
            values.put("isArchived", attachment.getIsArchived());
        }
        if (attachment.getArchivedDate() != null) {
            values.put("archivedDate", attachment.getArchivedDate());
        }
        values.put("receivedDate", attachment.getReceivedDate());

        return values;
    }

}
