/*
 * Queues outgoing messages in the UnpublishedMessages table with their topic, message text and QoS
 * level, each row identified by a database-assigned _id. addMessage stores a message and returns
 * its id, getAllMessages reads the whole queue back, and deleteMessage removes one entry by that
 * id. The instance comes from getInstance, and every method calls open() before it touches
 * database.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.SettingsColumns;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class UnpublishedMessageDao extends DatabaseController implements SettingsColumns {
    private static final String tag = UnpublishedMessageDao.class.getName();
    private static UnpublishedMessageDao instance = null;


    private UnpublishedMessageDao() {
    }

    /**
     * Synchronized so that concurrent first calls create only one shared instance.
     */
    public static synchronized UnpublishedMessageDao getInstance() {
        if (instance == null) {
            instance = new UnpublishedMessageDao();
        }
        return instance;
    }

    private UnpublishedMessage cursorToMessage(Cursor cursor) {
        UnpublishedMessage message = new UnpublishedMessage();
        String topic = cursor.getString(cursor.getColumnIndexOrThrow("topic"));
        String unpublishedMessage = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        int messageId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        // Besides topic, message and _id, this also reads qos, so any cursor passed in must carry
        // all four columns or getColumnIndexOrThrow throws.
        int qos = cursor.getInt(cursor.getColumnIndexOrThrow("qos"));
        message.setTopic(topic);
        message.setMessage(unpublishedMessage);
        message.setId(messageId);
        message.setQos(qos);
        return message;
    }

    @Override
    protected String getTableName() {
        return "UnpublishedMessages";
    }


    //  content values
    private ContentValues toContentValues(UnpublishedMessage unpublishedMessage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("topic", unpublishedMessage.getTopic());
        contentValues.put("message", unpublishedMessage.getMessage());
        // qos is stored next to the text, so the level set at queue time is kept until the message
        // is read back.
        contentValues.put("qos", unpublishedMessage.getQos());
        return contentValues;
    }


    //  add message to unpublish table and get message id
    public long addMessage(UnpublishedMessage unpublishedMessage) {
        LoggingUtil.debug(tag, ".addMessage() topic :" + unpublishedMessage.getTopic() + " topic:" + unpublishedMessage.getMessage() + " qos " + unpublishedMessage.getQos());
        open();
        ContentValues contentValues = toContentValues(unpublishedMessage);
        // insert returns the new row id, or -1 if the row could not be written; the value is
        // passed back as is, so callers must check for -1 themselves.
        long messageId = database.insert("UnpublishedMessages", null, contentValues);
        LoggingUtil.debug(tag, ".addMessage() inserted messageId:" + messageId);
        return messageId;
    }

    //  delete message from unpublished table
    public void deleteMessage(long id) {
        open();
        // Deleting an id that is not present removes nothing; the affected row count is only
        // logged.
        long affectedRows = database.delete("UnpublishedMessages", StrUtils.getString("_id", " = ?"), new String[]{String.valueOf(id)});
        LoggingUtil.debug(tag, ".deleteMessage(); with id" + id + " affected rows " + affectedRows);
    }

   //   get all messages from unpublish table
    public List<UnpublishedMessage> getAllMessages() {
        List<UnpublishedMessage> unpublishedMessages = new ArrayList<>();
        open();
        Cursor cursor = null;
        try {
            // Every row is mapped through cursorToMessage in cursor order; an empty table gives an
            // empty list.
            cursor = queryAll();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        UnpublishedMessage unpublishedMessage = cursorToMessage(cursor);
                        unpublishedMessages.add(unpublishedMessage);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Rethrown unchanged; the finally block still closes the cursor before the exception
            // propagates.
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unpublishedMessages;
    }
}
