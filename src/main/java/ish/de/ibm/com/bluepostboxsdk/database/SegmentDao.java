/*
 * Stores message segments in the Segment table, keyed by group ID and segment sequence, and joins
 * them back into one message. insertSegment adds a segment unless one with the same group and
 * sequence is already stored. isSegmentComplete reports whether a group holds every piece up to
 * the one flagged last. unifySegments then decodes the group's data and joins it into an
 * UnprocessedMessage, and deleteSegmentsByGroupId can clear the group afterwards. Each public
 * method calls open() before it touches database, and callers reach the class through the single
 * instance from getInstance.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.SegmentColumns;
import ish.de.ibm.com.bluepostboxsdk.model.Segment;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.ByteArrayOutputStream;

public class SegmentDao extends DatabaseController implements SegmentColumns {
    private static final String tag = SegmentDao.class.getName();
    private static SegmentDao instance = null;

    private SegmentDao() {
    }

    /**
     * Creates the shared instance lazily on the first call; later calls return that same object,
     * so all callers work through one DAO.
     */
    public static SegmentDao getInstance() {
        if (instance == null) {
            instance = new SegmentDao();
        }
        return instance;
    }

    //FIXME from here no segmentdata is set!!!
    private synchronized Segment cursorToSegment(Cursor cursor) {
        // Only these three columns are read, which matches the projection that isSegmentComplete
        // queries.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int segmentSequence = cursor.getInt(cursor.getColumnIndexOrThrow("segmentSequence"));
        // SQLite stores the boolean as an integer, so any non-zero value reads as true.
        boolean lastSegment = cursor.getInt(cursor.getColumnIndexOrThrow("lastSegment")) != 0;
        // Group ID, data and topic are passed as null, so the result carries only id, sequence and
        // the last flag, which is all isSegmentComplete reads from it.
        return new Segment(id, null, segmentSequence,  lastSegment, null, null);
    }

    /**
     * _id is left out, so the database assigns it on insert; SQLite stores the boolean lastSegment
     * as 1 or 0.
     */
    private ContentValues toContentValues(Segment segment) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupID", segment.getGroupID());
        contentValues.put("segmentSequence", segment.getSegmentSequence());
        contentValues.put("lastSegment", segment.isLastSegment());
        contentValues.put("segmentData", segment.getSegmentData());
        contentValues.put("topic", segment.getTopic());
        return contentValues;
    }

    public synchronized void insertSegment(Segment segment) {
        // A duplicate is a row with the same group ID and sequence. The check and the insert both
        // run under this method's lock, so two concurrent insertSegment calls cannot both pass the
        // check for one segment. A duplicate is only logged and is not reported to the caller.
        if (!segmentExists(segment)) {
            ContentValues contentValues = toContentValues(segment);
            open();
            // insertOrThrow raises SQLException on failure rather than returning -1, so a failed
            // insert reaches the caller.
            database.insertOrThrow(getTableName(), null, contentValues);
            LoggingUtil.debug(tag, "Insert new segment from topic: " + segment.getTopic() + "with group Id: " + segment.getGroupID());

        } else {
            LoggingUtil.error(tag, " segment not inserted, it already exists");
        }
    }


    public void deleteLastSegmentFromGroup(String groupID) {
        // The subquery picks the one row of the group with the largest _id, and the outer DELETE
        // removes only that row; a group with no rows deletes nothing.
        String query = StrUtils.getString("DELETE FROM ", "Segment", " WHERE ", "_id", " in (SELECT ", "_id", " FROM ",
                "Segment", " WHERE ", "groupID", " = ? ORDER BY ", "_id", " DESC LIMIT 1)");
        open();
        try {
            database.execSQL(query, new Object[]{String.valueOf(groupID)});
            LoggingUtil.debug(tag, ".deleteLastInsertedSegmentFromGroup() successfully executed");
        } catch (SQLException e) {
            LoggingUtil.error(tag, ".deleteLastInsertedSegmentFromGroup() err" + e.getMessage());
        }
    }

    @Override
    protected String getTableName() {
        return "Segment";
    }

    public void deleteSegmentsByGroupId(String groupId) {
        open();
        // setTransactionSuccessful is reached only if delete returns normally. endTransaction in
        // finally then commits, and it rolls back if delete throws.
        database.beginTransaction();
        try {
            int affectedRows = database.delete(getTableName(), StrUtils.getString("groupID", "=?"), new String[]{String.valueOf(groupId)});
            LoggingUtil.debug(tag, ".deleteAllSegmentsWithGroupID() successfully removed " + affectedRows + " segments");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    public boolean segmentExists(final Segment segment){
        Cursor cursor = null;
        boolean segmentExist = false;
        open();
        try {
            // A segment counts as present when any row shares both its group ID and its sequence;
            // the data and topic are not compared.
            String whereClause = StrUtils.getString("groupID", "=?", " AND ", "segmentSequence", "=?");
            String[] whereArgs = new String[]{String.valueOf(segment.getGroupID()), String.valueOf(segment.getSegmentSequence())};
            cursor = database.query(getTableName(),
                    null, whereClause,
                    whereArgs, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    segmentExist = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return segmentExist;
    }

    public UnprocessedMessage unifySegments(String groupId){
        StringBuilder query = new StringBuilder();
        // Ordering by segmentSequence ascending joins the bytes in sequence order, whatever order
        // the rows were inserted in.
        query.append("select * from ").append("Segment").append(" where ").append("groupID").append("=?").append(" order by ").append("segmentSequence").append(" ASC ");
        Cursor cursor = null;
        UnprocessedMessage unprocessedMessage = null;
        open();
        try {
            cursor = database.rawQuery(query.toString(), new String[]{String.valueOf(groupId)});
            LoggingUtil.debug(tag, " unifySegmentsByGroupID for group:" + groupId + " query result nr segments:" + String.valueOf(cursor.getCount()));
            ByteArrayOutputStream fullMessage = new ByteArrayOutputStream();
            String topic = "";
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String currentMessage = cursor.getString(cursor.getColumnIndexOrThrow("segmentData"));
                    // Each row's segmentData is Base64 text, decoded to raw bytes and appended.
                    // The bytes become a String only at the end, so a multi-byte UTF-8 character
                    // split across two segments is rebuilt intact.
                    fullMessage.write(CryptoUtil.base64Decode(currentMessage));
                    // The topic comes from the first row, in sequence order, whose topic is
                    // non-empty.
                    if (StrUtils.isNullOrEmpty(topic)) {
                        topic = cursor.getString(cursor.getColumnIndexOrThrow("topic"));
                    }
                } while (cursor.moveToNext());
            }

            // When the group has no rows, this yields an UnprocessedMessage with an empty message
            // and an empty topic rather than null.
            String message = new String(fullMessage.toByteArray(), "UTF-8");
            unprocessedMessage = new UnprocessedMessage();
            unprocessedMessage.setMessage(message);
            unprocessedMessage.setTopic(topic);
            LoggingUtil.debug(tag, " unifySegmentsByGroupID for group:" + groupId + " completed;size " + String.valueOf(fullMessage.size()));

        } catch (Exception e) {
            LoggingUtil.error(tag, ".unifySegmentsByGroupID() error" + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return unprocessedMessage;
    }

    public synchronized boolean isSegmentComplete(String groupId) {
        Cursor cursor = null;
        boolean  isSegmentComplete = false;
        open();
        try {
            // Sorting by sequence makes moveToLast land on the row with the highest sequence.
            cursor = database.query("Segment",
                    new String[]{"_id", "segmentSequence", "lastSegment"}, StrUtils.getString("groupID", "=?"), new String[]{String.valueOf(groupId)}, null, null, StrUtils.getString("segmentSequence", " ASC"));
            if (cursor != null) {
                if (cursor.moveToLast()) {
                    Segment segment = cursorToSegment(cursor);
                    // The group is complete when its highest sequence equals the row count and
                    // that row is flagged last. Example: sequences 1, 2, 3 with 3 flagged give
                    // count 3 equal to 3, so the result is true; sequences 1 and 3 with 3 flagged
                    // give count 2, so it is false. An empty group leaves the result false.
                    isSegmentComplete = (segment.getSegmentSequence() == cursor.getCount() && segment.isLastSegment());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LoggingUtil.debug(tag, ".isSegmentComplete() for groupId " + groupId + " " + isSegmentComplete);
        return isSegmentComplete;
    }
}
