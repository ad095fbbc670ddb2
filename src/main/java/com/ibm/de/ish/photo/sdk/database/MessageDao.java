/*
 * Stores and reads messages in the "Message" SQLite table through the open(), close() and database
 * members inherited from DatabaseController, using one lazily created shared instance. All writes
 * go through toContentValues and all row reads through fromCursor; subject and detailed message
 * are encrypted on the way in and decrypted on the way out, while the other columns are kept as
 * given. Queries filter by address, by contextIdentifierType and contextIdentifier, and by isRead,
 * and the list queries return null instead of an empty list when no row matches. getMessage also
 * loads the message's attachments through AttachmentDao and decrypts their file contents, and two
 * of the delete methods remove attachment files through FileUtils.
 */
package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.SdkResourceIds;
import com.ibm.de.ish.photo.sdk.dao.base.Message;
import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.BriefsGroup;
import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;
import com.ibm.de.ish.photo.sdk.utils.Constants;
import com.ibm.de.ish.photo.sdk.utils.FileUtils;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.MessageUtils;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SqlUtils;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDao extends DatabaseController implements Message {

    /**
     * Shared instance; it stays null until the first getInstance() call creates it.
     */
    private static MessageDao instance;
    private static final String TAG = MessageDao.class.getName();

    private MessageDao() {
    }

    /**
     * The first call creates the instance and every later call returns that same object, so all
     * callers share one DatabaseController state.
     */
    public static MessageDao getInstance(){
        if( instance == null ){
            instance = new MessageDao();
        }
        return instance;
    }

    /**
     * Returns the new row id, or -1 when insertOrThrow raises SQLException; that exception is
     * logged and not rethrown. Any other exception skips close().
     */
    public int insert( BoMessage message){
        int id = -1;
        ContentValues initialValues = toContentValues(message);

        open();
        try{
            // insertOrThrow returns a long row id, which is narrowed to int here.
            id = (int) database.insertOrThrow(getTableName(), null, initialValues);
            LoggingUtil.debug(TAG, "Insert new caption: " + message.getId());
        } catch( SQLException slex ){
            LoggingUtil.error(TAG, "Exception while inserting new message: " + message.getId());
            LoggingUtil.error(TAG, "Exception: " + slex.getMessage());
        }
        close();
        return id;
    }

    /**
     * Looks a message up by its local _id and returns null if no row matches. Attachments are
     * fetched only after this DAO's close(). Each attachment file at its contentPath is read and
     * passed through Security.byteDecrypt, so the returned message carries plaintext attachment
     * bytes in memory.
     */
    public BoMessage getMessage( int id ){
        BoMessage message = null;
        open();
        // The selection is the column name, "=" and the number joined together, so id 7 selects
        // "_id=7".
        Cursor resultCursor = database.query(getTableName(), null, StrUtils.getString("_id", "=", id), null, null, null, null);
        if( resultCursor != null ){
            if( resultCursor.moveToFirst() ){
                message = fromCursor(resultCursor);
            }
            resultCursor.close();
        }
        close();
        if( message != null ){
            ArrayList<BoAttachment> attachments = AttachmentDao.getInstance().getAttachmentsByMessageId(message.getId());
            for( BoAttachment attachment: attachments ){
                byte[] encrypted = FileUtils.getContentFromFile(attachment.getContentPath());
                byte[] decrypted = Security.byteDecrypt(encrypted);
                attachment.setContent(decrypted);
            }
            message.setAttachments(attachments);
        }
        return message;
    }

    /**
     * Maps the cursor's current row to a BoMessage without moving the cursor.
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so the cursor
     * must include every column read here; each caller in this class passes a SELECT * cursor on
     * Message. Integer flags become true for any non-zero value.
     */
    public BoMessage fromCursor(Cursor cursor){
        BoMessage message = new BoMessage();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int messageID = cursor.getInt(cursor.getColumnIndexOrThrow("messageID"));
        String sentTS = cursor.getString(cursor.getColumnIndexOrThrow("sentTS"));
        String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        String shortMsg = cursor.getString(cursor.getColumnIndexOrThrow("shortMessage"));
        String detailedMsg = cursor.getString(cursor.getColumnIndexOrThrow("detailedMessage"));
        boolean highImportance = cursor.getInt(cursor.getColumnIndexOrThrow("highImportance")) != 0;
        int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        boolean isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead")) != 0;
        String contextIdentifier = cursor.getString(cursor.getColumnIndexOrThrow("contextIdentifier"));
        int contextIdentifierType = cursor.getInt(cursor.getColumnIndexOrThrow("contextIdentifierType"));
        int addressType = cursor.getInt(cursor.getColumnIndexOrThrow("addressType"));
        String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));

        message.setId(id);
        message.setMessageID(messageID);
        message.setSentTS(sentTS);
        // sentTS is kept as the stored string and also parsed to a long; getBriefsGroups uses that
        // long as a group's sent time.
        message.setSentTimestamp(NumberUtils.getLongFromString(sentTS));
        // Subject and detailed message are decrypted to mirror toContentValues, which encrypts
        // them. shortMessage, address and contextIdentifier are stored and read as plain text.
        message.setSubject(Security.decrypt(subject));
        message.setContextIdentifier(contextIdentifier);
        message.setContextIdentifierType(contextIdentifierType);
        message.setHighImportance(highImportance);
        message.setType(msgType);
        message.setIsRead(isRead);
        message.setShortMsg(shortMsg);
        message.setDetailedMsg(Security.decrypt(detailedMsg));
        message.setAddressType(addressType);
        message.setAddress(address);
        return message;
    }

    /**
     * Returns the address's messages whose contextIdentifierType is 0, 5 or -1, ordered by sentTS
     * descending, or null if there are none. The -1 case includes the rows written by
     * insertDummyMessage.
     */
    public List<BoMessage> getMessagesForSubmission(String address){
        List<BoMessage> messages = null;
        String selectQuery = StrUtils.getString("SELECT * from ", "Message", " WHERE ", "address", "=? AND ( ",
                "contextIdentifierType", "=", 0, " OR ", "contextIdentifierType", "=", 5, " OR ",
                "contextIdentifierType", "=", -1, " ) ORDER BY ", "sentTS", " DESC");
        open();
        // String.valueOf on a null address yields the text "null", so a null address matches only
        // rows whose address is literally "null".
        Cursor messageCursor = database.rawQuery(selectQuery, new String[]{String.valueOf(address)});
        LoggingUtil.debug(TAG, ".getMessagesForSubmission() query result nr items:" + String.valueOf(messageCursor.getCount()));
        // moveToFirst followed by do/while moveToNext reads each row exactly once. The count check
        // guarantees that there is a first row.
        if( messageCursor != null && messageCursor.getCount() > 0 ) {
            messages = new ArrayList<>(messageCursor.getCount());
            messageCursor.moveToFirst();
            BoMessage message = null;
            do {
                message = fromCursor(messageCursor);
                messages.add(message);
            } while( messageCursor.moveToNext() );
        }
        messageCursor.close();
        return messages;
    }

    /**
     * Selects the address's messages with contextIdentifierType 1 and contextIdentifier equal to
     * barcodeId. Both values are bound as parameters. There is no ORDER BY, so the row order is
     * whatever SQLite returns.
     */
    public List<BoMessage> getMessagesForBarcode(String address, String barcodeId){
        List<BoMessage> messages = null;
        String selectQuery = StrUtils.getString("SELECT * FROM ", "Message", " WHERE ", "address", "=? ", " AND ",
                "contextIdentifierType", "=", 1, " AND ", "contextIdentifier", "=?");
        open();
        Cursor messageCursor = database.rawQuery(selectQuery,
                new String[]{String.valueOf(address), String.valueOf(barcodeId)});
        LoggingUtil.debug(TAG, ".getMessagesForBarcode() query result nr items:" + String.valueOf(messageCursor.getCount()));
        if( messageCursor != null && messageCursor.getCount() > 0 ) {
            messages = new ArrayList<>(messageCursor.getCount());
            messageCursor.moveToFirst();
            BoMessage message = null;
            do {
                message = fromCursor(messageCursor);
                messages.add(message);
            } while( messageCursor.moveToNext() );
        }
        messageCursor.close();
        return messages;
    }

    /**
     * The extra condition comes from SqlUtils.getWhereClauseForMessages. When that clause is
     * empty, no AND is added and every message for the address is returned, newest sentTS first.
     */
    public List<BoMessage> getMessagesForSubmissionInContexts(String address, List<MessageUtils.MessageContextPair> messageContextPairs){
        List<BoMessage> messages = null;
        String whereClause = SqlUtils.getWhereClauseForMessages(messageContextPairs);
        String selectQuery = StrUtils.getString("SELECT * FROM ", "Message", " WHERE ", "address", "=? ",
                !StrUtils.isNullOrEmpty(whereClause) ? StrUtils.getString(" AND ", whereClause) : whereClause,
                " ORDER BY ", "sentTS", " DESC ");
        open();
        Cursor messageCursor = database.rawQuery(selectQuery, new String[]{String.valueOf(address)});
        LoggingUtil.debug(TAG, ".getMessagesForSubmission() query result nr items:" + String.valueOf(messageCursor.getCount()));
        if( messageCursor != null && messageCursor.getCount() > 0 ) {
            messages = new ArrayList<>(messageCursor.getCount());
            messageCursor.moveToFirst();
            BoMessage message = null;
            do {
                message = fromCursor(messageCursor);
                messages.add(message);
            } while( messageCursor.moveToNext() );
        }
        messageCursor.close();
        return messages;
    }

    /**
     * Checks the messageID column, not the local _id. The value is quoted, so id 42 gives the
     * selection messageID='42'. Returns true if at least one row exists.
     */
    public boolean hasMessageWithId(int id){
        boolean result = false;
        Cursor cursor = null;
        String idKey = "messageID";
        String idValue = "='";
        String selectionArgs = StrUtils.getString(idKey, idValue, id, "'");
        open();
        cursor = database.query("Message", null, selectionArgs, null, null, null, null);
        if(cursor!=null&&cursor.getCount() > 0){
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Builds the column values that insert writes; _id is absent, so SQLite assigns it. Subject
     * and detailed message are encrypted only when non-empty. When either is null or empty, its
     * column is left out and takes the table default.
     */
    public ContentValues toContentValues(BoMessage message){
        ContentValues initialValues = new ContentValues();
        initialValues.put("messageID", message.getMessageID());
        initialValues.put("sentTS", message.getSentTS());
        if( !StrUtils.isNullOrEmpty(message.getSubject()) ) {
            initialValues.put("subject", Security.encrypt(message.getSubject()));
        }
        initialValues.put("shortMessage", message.getShortMsg());
        if( !StrUtils.isNullOrEmpty(message.getDetailedMsg()) ) {
            initialValues.put("detailedMessage", Security.encrypt(message.getDetailedMsg()));
        }
        // Booleans are put as Boolean and end up stored as 1 or 0. fromCursor reads them back with
        // != 0.
        initialValues.put("highImportance", message.isHighImportance());
        initialValues.put("type", message.getType());
        initialValues.put("isRead", message.getIsRead());
        initialValues.put("contextIdentifierType", message.getContextIdentifierType());
        initialValues.put("contextIdentifier", message.getContextIdentifier());
        initialValues.put("addressType", message.getAddressType());
        initialValues.put("address", message.getAddress());

        return initialValues;
    }

    /**
     * Used by insert, getMessage, markMessageAsRead and the delete methods; the other queries
     * write the table name "Message" directly.
     */
    @Override
    protected String getTableName() {
        return "Message";
    }

    /**
     * Returns every message with contextIdentifierType 2 for the given identifier, newest sentTS
     * first. There is no address filter. The number 2 is compared as the quoted text '2'.
     */
    public List<BoMessage> getLetterMessagesByContextIdentifier(String contextIdentifier) {
        List<BoMessage> messages = null;
        String selectQuery = StrUtils.getString("SELECT * from ", "Message", " WHERE ", "contextIdentifier", "=? AND ",
                "contextIdentifierType", "='", 2, "' ORDER BY ", "sentTS", " DESC ");
        open();
        Cursor messageCursor = database.rawQuery(selectQuery, new String[]{String.valueOf(contextIdentifier)});
        LoggingUtil.debug(TAG, ".getLetterMessagesByContextIdentifier() query result nr items:" + String.valueOf(messageCursor
                .getCount()));
        if( messageCursor != null && messageCursor.getCount() > 0 ) {
            messages = new ArrayList<>(messageCursor.getCount());
            messageCursor.moveToFirst();
            BoMessage message = null;
            do {
                message = fromCursor(messageCursor);
                messages.add(message);
            } while( messageCursor.moveToNext() );
        }
        messageCursor.close();
        return messages;
    }

    /**
     * Delegates to the type-1 barcode context check; the result is the helper's value unchanged.
     */
    public boolean hasUnreadMessagesForBarcode( String address, String barcodeId) {
        boolean result = false;
        result = hasUnreadMessagesForBarcodeContext(address, barcodeId);
        return result;
    }

    /**
     * Delegates to the type-1 barcode context check; true if any message, read or unread, exists.
     */
    public boolean hasMessagesForBarcode( String address, String barcodeId) {
        boolean result = false;
        result = hasMessagesForBarcodeContext(address, barcodeId);
        return result;
    }

    /**
     * True if the address has any unread message of any contextIdentifierType, including barcode
     * and letter rows.
     */
    public boolean hasUnreadMessagesForSubmission(String address) {
        boolean result = false;
        Cursor cursor = null;
        String selectQuery = StrUtils.getString("SELECT _ID FROM ", "Message", " WHERE ", "address", "=? ", " AND ",
                "isRead", " = 0");
        open();
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(address)});
        if( cursor != null && cursor.getCount() > 0 ){
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Same behaviour as hasUnreadMessagesForBarcode.
     */
    public boolean hasUnreadMessagesForBarcodeAlt(String address, String barcode){

        return hasUnreadMessagesForBarcodeContext(address, barcode);
    }

    /**
     * Same behaviour as hasMessagesForBarcode.
     */
    public boolean hasMessagesForBarcodeAlt(String address, String barcode){

        return hasMessagesForBarcodeContext(address, barcode);
    }

    /**
     * Wraps the barcode as a single (1, barcode) context pair, so barcode filtering uses the same
     * SqlUtils clause as the general context queries.
     */
    private boolean hasUnreadMessagesForBarcodeContext(String address, String barcode){
        boolean result = false;
        List<MessageUtils.MessageContextPair> barcodeContexts = new ArrayList<>();
        MessageUtils.MessageContextPair barcodeContext = new MessageUtils.MessageContextPair(1, barcode);
        barcodeContexts.add(barcodeContext);

        result = hasUnreadMessagesForContexts(address, barcodeContexts);
        return result;
    }

    /**
     * Same wrapping as the unread variant, but this one also counts messages that have been read.
     */
    private boolean hasMessagesForBarcodeContext(String address, String barcode){
        boolean result = false;
        List<MessageUtils.MessageContextPair> barcodeContexts = new ArrayList<>();
        MessageUtils.MessageContextPair barcodeContext = new MessageUtils.MessageContextPair(1, barcode);
        barcodeContexts.add(barcodeContext);

        result = hasMessagesForContexts(address, barcodeContexts);
        return result;
    }

    /**
     * Builds a placeholder message from the app's string resources and stores it with insert. It
     * is marked as read, so queries that filter on isRead = 0 never see it.
     */
    public void insertDummyMessage(int submissionId, String address, long timeMillis){

        BoMessage message = new BoMessage();
        message.setContextIdentifierType(0);
        message.setSubject(SdkConfig.getAppContext().getResources().getString(SdkResourceIds.string.dummy_message_title));
        message.setShortMsg(SdkConfig.getAppContext().getResources().getString(SdkResourceIds.string.dummy_message_short));
        message.setDetailedMsg(SdkConfig.getAppContext().getResources().getString(SdkResourceIds.string.dummy_message_detailed));
        message.setType(Constants.MESSAGE_TYPE_DUMMY);
        message.setIsRead(true);
        message.setHighImportance(false);
        message.setAddress(address);
        message.setSentTS(String.valueOf(timeMillis));
        message.setSubmissionID(submissionId);

        // This overrides the 0 set above. The stored type is -1, which getMessagesForSubmission
        // includes and the non-info unread check excludes.
        message.setContextIdentifierType(-1);
        // The contextIdentifier is stored as the text "-1" to match the contextIdentifierType of
        // -1.
        message.setContextIdentifier(String.valueOf(-1));

        // The id returned by insert is discarded, so a failed insert leaves only a log entry.
        insert(message);
    }

    /**
     * Counts unread rows with addressType 0 and contextIdentifierType 0; deleteMessage treats the
     * same pair as an info message. The count is the number of full rows in the cursor.
     */
    public int countUnreadInfoMessages() {
        int nrOfMessages = 0;
        open();
        Cursor cursor = database.query("Message", null, StrUtils.getString("isRead", " = 0 AND ", "addressType", "=0 AND ", "contextIdentifierType", "=0"), null, null, null, null);
        if( cursor != null ){
            nrOfMessages = cursor.getCount();
        }
        cursor.close();
        return nrOfMessages;
    }

    /**
     * Counts unread messages across all addresses and context types.
     */
    public int countUnreadMessages() {
        int nrOfMessages = 0;
        open();
        Cursor cursor = database.query("Message", null, StrUtils.getString("isRead", " = 0"), null, null, null, null);
        if( cursor != null ){
            nrOfMessages = cursor.getCount();
        }
        cursor.close();
        return nrOfMessages;
    }

    /**
     * Counts unread rows that are not info rows. For rows whose addressType and
     * contextIdentifierType are both non-null, this count plus countUnreadInfoMessages equals
     * countUnreadMessages.
     */
    public int countUnreadSubmissionMessages(){
        int nrOfMessages = 0;
        open();
        Cursor cursor = database.query("Message", null, StrUtils.getString("isRead", " = 0 AND (", "addressType", " != 0 OR ", "contextIdentifierType", " != 0 )"),null, null, null, null);
        if( cursor != null ){
            nrOfMessages = cursor.getCount();
        }
        cursor.close();
        return nrOfMessages;
    }

    /**
     * Excludes contextIdentifierType 0 and 5 but, unlike hasUnreadNonInfoMessagesForSubmission,
     * keeps -1. The numbers are compared as quoted text, so 0 becomes '0'.
     */
    public int countUnreadMessagesForSubmission(String address) {
        int nrOfMessages = 0;
        open();
        Cursor cursor = database.query("Message", null, StrUtils.getString("isRead", " = 0 AND ", "address", "=? AND ",
                "contextIdentifierType", "!='", 0, "' AND ", "contextIdentifierType", "!='", 5, "'"), new String[]{String.valueOf(address)}, null, null, null);
        if( cursor != null ){
            nrOfMessages = cursor.getCount();
        }
        cursor.close();
        return nrOfMessages;

    }

    /**
     * Marks the message with the given local id as read.
     * @param messageId local id of the message
     * @return "OK" if at least one row was updated, otherwise an empty string
     */
    public String markMessageAsRead(int messageId) {
        String result = "";
        ContentValues cv = new ContentValues();
        cv.put("isRead", 1);
        open();
        // Updates by local _id. update returns how many rows changed, which is 0 when no row has
        // that id.
        int affectedRows = database.update(getTableName(), cv, StrUtils.getString("_id", "=", messageId), null);
        close();
        LoggingUtil.debug(TAG, "markMessageAsRead() with id " + messageId + " affected rows:" + affectedRows);
        result = affectedRows > 0 ? "OK" : "";
        return result;

    }

    /**
     * The row is deleted only when it is an info message, meaning addressType 0 and
     * contextIdentifierType 0, and only then are its attachment files removed.
     */
    public void deleteMessage(int localMessageId) {
        //entferne auch gleich alle files, die mit diesem Attachment verknüpft sind
        ArrayList<BoAttachment> attachments = AttachmentDao.getInstance().getAttachmentsByMessageId(localMessageId);
        // The attachment list was read before the delete; its file paths are used only after the
        // transaction has ended.
        open();

        database.beginTransaction();
        // For id 12 this becomes "_id=12 AND addressType='0' AND contextIdentifierType= '0' ", so
        // a message that is not an info message matches no row.
        String whereClause = StrUtils.getString("_id", "=", localMessageId, " AND ", "addressType", "='0' AND ", "contextIdentifierType", "= '0' ");

        int affectedRow = database.delete(getTableName(), whereClause , null);
        LoggingUtil.debug(TAG, " successfully removed " + affectedRow + "info message");
        database.setTransactionSuccessful();
        database.endTransaction();
        close();
        // Files are deleted only after the transaction ends and only if a row was actually
        // removed. For a message that is not an info message, both the row and its files stay.
        if( affectedRow > 0 && attachments != null && attachments.size() > 0 ){
            for( BoAttachment attachment: attachments ){
                FileUtils.deleteFile(attachment.getContentPath());
            }
        }
    }

    /**
     * Deletes every row for the address, whatever its context type, inside one transaction. Unlike
     * deleteMessage and deleteAllMessagesForBriefGroup, it does not remove any attachment files.
     */
    public void deleteAllMessagesForSubmission( String address ){

        open();
        database.beginTransaction();

        int affectedRows = database.delete(getTableName(), StrUtils.getString("address", "=?"), new String[]{String.valueOf(address)});
        database.setTransactionSuccessful();
        database.endTransaction();
        close();
        LoggingUtil.debug(TAG, ".deleteAllMessagesForSubmission() on table  nr of rows affected: " + affectedRows);

    }

    /**
     * Removes the files of the group's attachments first, then deletes the group's type-2 rows in
     * a transaction. Returns true only if at least one row was deleted. The files are already gone
     * even when no row matches.
     */
    public boolean deleteAllMessagesForBriefGroup( String contextIdentifier ){
        ArrayList<BoAttachment> attachments = AttachmentDao.getInstance().getAttachmentsByBriefGroupIdentifier(contextIdentifier);
        if( attachments != null && attachments.size() > 0 ){
            for( BoAttachment attachment: attachments ){
                FileUtils.deleteFile(attachment.getContentPath());
            }
        }
        open();
        database.beginTransaction();
        int affectedRows = database.delete(getTableName(), StrUtils.getString("contextIdentifierType", "=", 2, " AND ", "contextIdentifier", " = ?"), new String[]{String.valueOf(contextIdentifier)});
        database.setTransactionSuccessful();
        database.endTransaction();
        close();

        LoggingUtil.debug(TAG, ".deleteAllMessagesForBriefGroup() on table  nr of rows affected: " + affectedRows);
        return affectedRows > 0;
    }

    /**
     * Selects only _ID, because the result depends on the row count alone. True if the address has
     * an unread message in any of the given contexts. An empty SqlUtils clause adds no condition.
     */
    public boolean hasUnreadMessagesForContexts(String address, List<MessageUtils.MessageContextPair> contexts){
        boolean result = false;
        String whereClause = SqlUtils.getWhereClauseForMessages(contexts);
        String selectQuery = StrUtils.getString("SELECT _ID FROM ", "Message", " WHERE ", "address", "=? ", " AND ",
                "isRead", " = 0",
                !StrUtils.isNullOrEmpty(whereClause) ? StrUtils.getString(" AND ", whereClause) : whereClause);
        open();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(address)});
        if( cursor != null && cursor.getCount() > 0 ){
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Excludes contextIdentifierType 0, 5 and -1, so info-style rows and the rows written by
     * insertDummyMessage never make this true.
     */
    public boolean hasUnreadNonInfoMessagesForSubmission( String address) {
        boolean result = false;
        Cursor cursor = null;
        String selectQuery = StrUtils.getString("SELECT _ID FROM ", "Message", " WHERE ", "address", "=? ", " AND ",
                "isRead", " = 0 AND ", "contextIdentifierType", "!=", 0, " AND ", "contextIdentifierType", "!=", 5,
                " AND ", "contextIdentifierType", "!=", -1);
        open();
        cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(address)});
        if( cursor != null && cursor.getCount() > 0 ){
            result = true;
        }
        cursor.close();
        return result;
    }
    /**
     * Same as hasUnreadMessagesForContexts but without the isRead filter.
     */
    public boolean hasMessagesForContexts(String address, List<MessageUtils.MessageContextPair> contexts){
        boolean result = false;
        String whereClause = SqlUtils.getWhereClauseForMessages(contexts);
        String selectQuery = StrUtils.getString("SELECT _ID FROM ", "Message", " WHERE ", "address", "=? ",
                !StrUtils.isNullOrEmpty(whereClause) ? StrUtils.getString(" AND ", whereClause) : whereClause);
        open();
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(address)});
        if( cursor != null && cursor.getCount() > 0 ){
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Groups all type-2 messages, across every address, by contextIdentifier. Rows arrive newest
     * sentTS first, so the first row seen for an identifier sets the group's sentTime. For
     * example, rows A at 30, B at 20 and A at 10 give group A with time 30 and two messages, and
     * group B with time 20. Messages inside a group keep that newest-first order. The returned
     * list follows HashMap iteration order. A group is flagged unread if any of its messages is
     * unread.
     */
    public List<BriefsGroup> getBriefsGroups() {
        BoMessage message = null;
        List<BriefsGroup> groups = null;
        Map<String, BriefsGroup> contextIdentifierGroups = null;
        String selectQuery = StrUtils.getString("SELECT * from ", "Message", " WHERE ", "contextIdentifierType", "='", 2,
                "' ORDER BY ", "sentTS", " DESC, ", "contextIdentifier");
        open();
        Cursor messageCursor = database.rawQuery(selectQuery, null);
        LoggingUtil.debug(TAG, ".getLetterMessagesByContextIdentifier() query result nr items:" + String.valueOf(messageCursor
                .getCount()));
        if( messageCursor != null && messageCursor.getCount() > 0 ) {
            contextIdentifierGroups = new HashMap<>();
            messageCursor.moveToFirst();
            BriefsGroup group = null;
            do {
                message = fromCursor(messageCursor);
                // HashMap accepts a null key, so every row with a null contextIdentifier falls
                // into one shared group.
                group = contextIdentifierGroups.get(message.getContextIdentifier());
                if( group == null ) {
                    group = new BriefsGroup();
                    group.setSentTime(message.getSentTimestamp());
                    group.setContextIdentifier(message.getContextIdentifier());
                    contextIdentifierGroups.put(message.getContextIdentifier(), group);
                }
                group.getBriefMessages().add(message);
                if(!message.getIsRead())
                    group.hasUnreadMessages = true;
            } while( messageCursor.moveToNext() );
            groups = new ArrayList<>(contextIdentifierGroups.values());
        }
        messageCursor.close();
        return groups;
    }

    /**
     * Returns info messages (addressType 0 and contextIdentifierType 0) whose address is null or
     * empty, newest first, or null if there are none.
     */
    public List<BoMessage> getMessagesWithoutAddress(){
        List<BoMessage> messages = null;
        String selectQuery = StrUtils.getString("SELECT * from ", "Message", " WHERE ", "addressType", "= 0 AND ",
                "contextIdentifierType", "= 0 AND ( ", "address", " is null or ", "address", " = '' )", " ORDER BY ",
                "sentTS", " DESC ");

        open();
        Cursor messageCursor = database.rawQuery(selectQuery, null);
        if( messageCursor != null && messageCursor.getCount() > 0 ) {
            messages = new ArrayList<>(messageCursor.getCount());
            messageCursor.moveToFirst();
            BoMessage message = null;
            do {
                message = fromCursor(messageCursor);
                messages.add(message);
            } while( messageCursor.moveToNext() );
        }
        messageCursor.close();
        return messages;
    }
}
