/*
 * Keeps received messages in the UnprocessedMessages table as topic and message text, each row
 * with a database-assigned _id. addMessage inserts a row and returns its id, and findMessageId
 * looks up an id by exact topic and message. getAllMessages reads every row back through
 * cursorToMessage, and deleteMessage removes a row by id. All access goes through the single
 * instance from getInstance, and each method calls open() before it uses database.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.LanguageColumns;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class UnprocessedMessageDao extends DatabaseController implements LanguageColumns {
        private static final String tag = UnprocessedMessageDao.class.getName();
        private static UnprocessedMessageDao instance;

    private UnprocessedMessageDao() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UnprocessedMessageDao getInstance() {
        if (instance == null) {
            instance = new UnprocessedMessageDao();
        }
        return instance;
    }

    private UnprocessedMessage cursorToMessage(Cursor cursor) {
        UnprocessedMessage message = new UnprocessedMessage();
        // Columns are looked up by name, so the cursor must include topic, message and _id;
        // getColumnIndexOrThrow throws if one is missing.
        String topic = cursor.getString(cursor.getColumnIndexOrThrow("topic"));
        String unprocessedMessage = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        int messageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        message.setTopic(topic);
        message.setMessage(unprocessedMessage);
        message.setId(messageId);
        return message;
    }

    @Override
    protected String getTableName() {
        return "UnprocessedMessages";
    }

    // content values
    private ContentValues toContentValues(UnprocessedMessage unprocessedMessage) {
        // _id is not set, so the database assigns it on insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("topic", unprocessedMessage.getTopic());
        contentValues.put("message", unprocessedMessage.getMessage());
        return contentValues;
    }

    public long addMessage(UnprocessedMessage unprocessedMessage){
        LoggingUtil.debug(tag, ".addMessage() topic :" + unprocessedMessage.getTopic() + " topic:" +unprocessedMessage.getMessage());
        open();
        ContentValues contentValues = toContentValues(unprocessedMessage);
        // insert returns the new row id, or -1 if the row could not be written; -1 is logged below
        // and returned unchanged.
        long messageId = database.insert("UnprocessedMessages", null, contentValues);
        LoggingUtil.debug(tag, ".addMessage() inserted messageId:" + messageId);
        if(messageId == -1){
            LoggingUtil.error(tag, ".addMessage() error occurred when try to insert message id");
        }
        return messageId;
    }

    public synchronized void deleteMessage(long id) {
        open();
        // An id that matches no row deletes nothing; the call only logs zero affected rows.
        long affectedRows = database.delete("UnprocessedMessages", StrUtils.getString("_id", " = ?"), new String[]{String.valueOf(id)});
        LoggingUtil.debug(tag, ".deleteMessage(); with id" + id + " affected rows " + affectedRows);
    }

    public synchronized List<UnprocessedMessage> getAllMessages(){
        List<UnprocessedMessage> unpublishedMessages = new ArrayList<>();
        open();
        Cursor cursor = null;
        try {
            // Rows are mapped in the order the cursor returns them; an empty table gives an empty
            // list, not null.
            cursor = queryAll();
            if (cursor != null) {
                if(cursor.moveToFirst()) {
                    do {
                        UnprocessedMessage unprocessedMessage = cursorToMessage(cursor);
                        unpublishedMessages.add(unprocessedMessage);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged, and the finally block still closes the cursor
            // first.
            throw e;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return unpublishedMessages;
    }

    public long findMessageId(UnprocessedMessage unprocessedMessage){
        Cursor cursor = null;
        long messageId = -1;
        open();
        try {
            // Topic and message must both match exactly. If several rows match, the id of the
            // first row returned is used; -1 means no match.
            String whereClause =  StrUtils.getString("topic", "=?", " and ", "message", "=?");
            String[] whereArgs = new String[]{unprocessedMessage.getTopic(), unprocessedMessage.getMessage()};
            cursor = database.query("UnprocessedMessages",
                    null, whereClause,
                    whereArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    messageId = cursorToMessage(cursor).getId();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageId;
    }
}
