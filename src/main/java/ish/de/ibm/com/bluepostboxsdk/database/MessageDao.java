/*
 * Maps Message objects to and from rows of the Message table and answers follow-on questions from
 * the AdditionalInfo table, all through the inherited database handle. Reads go through
 * fromCursor, which turns the current cursor row into a Message and decrypts longDescription.
 * Writes go through toContentValues, which copies the fields and encrypts longDescription; the
 * update methods then overwrite one or two status columns and filter by the row _id. Each method
 * that touches database calls open() before using it, and each cursor is closed in a finally
 * block. One lazily created instance is shared by all callers.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.ProviderColumns;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "Message" table, reached through the single instance from getInstance().
 * Each public method calls open() before it uses database.
 */
public class MessageDao extends DatabaseController implements ProviderColumns {

    //=============== Static ===============
    private static final String TAG = MessageDao.class.getName();
    /**
     * Created on the first getInstance() call and returned by every later call.
     */
    private static MessageDao instance;

    //=============== Constructors ===============
    private MessageDao() {

    }

    //=============== API ===============

    public Message getById(int id) {

        Message message = null;
        Cursor cursor = null;

        try {
            open();

            // The id is written straight into the selection text, so no selection arguments are
            // passed.
            cursor = database.query(getTableName(), null, StrUtils.getString(
                    "_id", "=", id), null, null,
                    null, null);

            if (cursor != null) {
                // Only the first matching row is converted; when no row has this _id the method
                // returns null.
                if (cursor.moveToFirst()) {
                    message = fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Reads the row the cursor currently points at and does not move the cursor, so callers must
     * position it first, as getById and searchMessages do. getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor lacks any listed column, which is why the queries
     * select every column of the Message table.
     */
    public Message fromCursor(Cursor cursor) {

        Message message = new Message();

        int ID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int receivedDataID = cursor.getInt(cursor.getColumnIndexOrThrow("receivedDataID"));
        String messageID = cursor.getString(cursor.getColumnIndexOrThrow("messageID"));
        String clientID = cursor.getString(cursor.getColumnIndexOrThrow("clientID"));
        String providerID = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));

        // sentDate is read as text and parsed by NumberUtils, while toContentValues stores it from
        // getSentDate().
        long sentDate = NumberUtils.getLongFromString(cursor.getString(cursor.getColumnIndexOrThrow("sentDate")));
        String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        String shortDescription = cursor.getString(cursor.getColumnIndexOrThrow("shortDescription"));
        String longDescription = cursor.getString(cursor.getColumnIndexOrThrow("longDescription"));
        // longDescription is the only column kept encrypted; it is decrypted here to mirror the
        // encryption in toContentValues.
        longDescription = CryptoFacade.getInstance().decryptString(longDescription);

        int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("messageType"));
        String icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        int iconType = cursor.getInt(cursor.getColumnIndexOrThrow("iconType"));

        int importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
        String expiryDate = cursor.getString(cursor.getColumnIndexOrThrow("expiryDate"));

        String contextID = cursor.getString(cursor.getColumnIndexOrThrow("contextID"));
        int contextType = cursor.getInt(cursor.getColumnIndexOrThrow("contextType"));
        String contextRootID = cursor.getString(cursor.getColumnIndexOrThrow("contextRootID"));
        int contextRootType = cursor.getInt(cursor.getColumnIndexOrThrow("contextRootType"));


        // is read
        int is_read_as_int = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
        // Boolean flags are stored as integers; any nonzero value reads as true, so both 1 and a
        // stray 2 become true.
        boolean is_read = (is_read_as_int != 0);

        // is archived
        int is_archived_as_int = cursor.getInt(cursor.getColumnIndexOrThrow("isArchived"));
        boolean is_archived = (is_archived_as_int != 0);

        // is restoring from archive
        int isRestoringFromArchiveAsInt = cursor.getInt(cursor.getColumnIndexOrThrow("isRestoringFromArchive"));
        boolean isRestoringFromArchive = (isRestoringFromArchiveAsInt != 0);

        long receivedDate = cursor.getLong(cursor.getColumnIndexOrThrow("receivedDate"));
        String readDate = cursor.getString(cursor.getColumnIndexOrThrow("readDate"));
        String archivedDate = cursor.getString(cursor.getColumnIndexOrThrow("archivedDate"));


        message.setId(ID);
		message.setReceivedDataID(receivedDataID);
		message.setMessageID(messageID);
        message.setClientID(clientID);
        message.setProviderID(providerID);

		message.setSentDate(sentDate);
		message.setSubject(subject);
		message.setShortDescription(shortDescription);
		message.setLongDescription(longDescription);
		message.setMessageType(messageType);
        message.setIcon(icon);
        message.setIconType(iconType);
		message.setImportance(importance);
		message.setExpiryDate(expiryDate);
		message.setContextID(contextID);
		message.setContextType(contextType);
        message.setContextRootID(contextRootID);
        message.setContextRootType(contextRootType);

        message.setIsRead(is_read);
        message.setReadDate(readDate);
        message.setIsArchived(is_archived);
        message.setRestoringFromArchive(isRestoringFromArchive);
        message.setArchivedDate(archivedDate);
		message.setReceivedDate(receivedDate);

        return message;
    }

    /**
     * Returns the first Message matching all three ids whose receivedDataID points at an existing
     * ReceivedData row; a Message without such a parent row is not found.
     */
    public Message findByIds(String providerID, String messageID, String clientID) {
        Message message = null;
        Cursor cursor = null;

        StringBuilder query = new StringBuilder();
        query.append("SELECT t1.* FROM ").append("Message")
                .append(" t1 INNER JOIN ").append("ReceivedData").append(" t2 ON t1.")
                .append("receivedDataID")
                .append(" = t2.").append("_id")
                .append(" WHERE ").append("messageID")
                .append(" = ?")
                .append(" AND t1.").append("providerID")
                .append(" = ?")
                .append(" AND t1.").append("clientID")
                .append(" = ?");

        try {
            open();

            // Arguments bind in placeholder order: messageID, then providerID, then clientID.
            // String.valueOf turns a null id into the text "null", so a null argument matches only
            // rows holding that literal text.
            cursor = database.rawQuery(query.toString(), new String[] {
                    String.valueOf(messageID), String.valueOf(providerID), String.valueOf(clientID)});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    message = fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

	/**
	 * Returns Message rows whose subject, shortDescription or longDescription contains the text,
	 * ignoring case through UPPER on both sides. A null isArchived searches all rows, while true
	 * or false restricts the search to archived or non-archived rows.
	 */
	public List<Message> searchMessages(String text, Boolean isArchived) {
		Cursor cursor = null;
		String archivedQuery = "";
		List<Message> messageList = new ArrayList<Message>();

		// Null or empty text skips the query entirely and yields an empty list.
		if (!StrUtils.isNullOrEmpty(text)) {

			if (isArchived != null) {
				// The prefix ends in an opening parenthesis that the closing one added further
				// down balances. Because AND binds tighter than OR, without the parentheses the
				// archived filter would apply only to the subject test. Example: text "abc" with
				// isArchived true gives WHERE isArchived=1 AND (UPPER(subject) LIKE ? OR ... )
				// with each ? bound to "%ABC%".
				archivedQuery = StrUtils.getString(
						"isArchived", "=", (isArchived ? 1 : 0),
						" AND (");
			}

			// the same pattern is bound to each of the three LIKE placeholders
			String pattern = "%" + text.toUpperCase() + "%";

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(getTableName()).append(" WHERE ").append(archivedQuery).append("UPPER(").append("subject")
				.append(")").append(" LIKE ?")
				.append(" OR UPPER(").append("shortDescription")
				.append(")").append(" LIKE ?")
				.append(" OR UPPER(").append("longDescription")
					.append(")").append(" LIKE ?");

			if (isArchived != null) {
				sb.append(")");
			}

			try {
				open();

				cursor = database.rawQuery(sb.toString(),
						new String[] {pattern, pattern, pattern});

				LoggingUtil.debug(TAG, " .getMessagesBySearch() cursor count: "
						+ cursor.getCount() + " query:" + sb.toString());

				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();

						do {
							Message message = fromCursor(cursor);
							messageList.add(message);
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return messageList;
	}

    /**
     * Rewrites every column from the given message, then forces isRead to true and readDate to the
     * given string. Unlike markAsRead, any other field changed on the message object is saved as
     * well.
     */
    public void updateIsReadStatus(Message message, String formatedNowDateAsString) {

        // 1.create object
        ContentValues contentValues = toContentValues(message);

        // 2. update table
        String whereClause = null, whereArgs[] = null;
		try {
			open();

			//set isRead status to true (1)
			contentValues.put("isRead", true);
            contentValues.put("readDate", formatedNowDateAsString);

			// The row is chosen by the message's _id alone; whereArgs stays null because the id is
			// written straight into the clause.
			whereClause = StrUtils.getString("_id", "=", message.getId());
			database.update(getTableName(), contentValues, whereClause, whereArgs);

			LoggingUtil.debug(TAG, "updateIsReadStatus() for message with id: " + message.getId());

		} catch (Exception e) {
			throw e;
		}
    }

    /**
     * Saves all fields of the message and sets isRestoringFromArchive to the given value. The row
     * written matches the one markAsRestoringFromArchive would write.
     */
    public void updateIsRestoringFromArchive(Message message, boolean value) {

        // 1. create object
        ContentValues contentValues = toContentValues(message);

        // 2. update table
        String whereClause = null, whereArgs[] = null;
		try {
			open();

			//set isRestoringFromArchive status to the given value
			contentValues.put("isRestoringFromArchive", value);

			whereClause = StrUtils.getString("_id", "=", message.getId());
			database.update(getTableName(), contentValues, whereClause, whereArgs);

			LoggingUtil.debug(TAG,
                    ".updateIsRestoringFromArchive() for message with id: "
							+ message.getId());

		} catch (Exception e) {
			throw e;
		}

    }

	/**
	 * Archiving or unarchiving always clears isRestoringFromArchive and stamps archivedDate with
	 * the given string in the same update, so the two flags are not both left set by this path.
	 */
	public void updateIsArchivedStatus(Message message, boolean isArchived, String formatedNowDateAsString) {

		// 1. create object
		ContentValues contentValues = toContentValues(message);

		// 2. update table
		String whereClause = null, whereArgs[] = null;
		try {
			open();

			//set isArchived status to the given value
			contentValues.put("isArchived", isArchived);
            contentValues.put("archivedDate", formatedNowDateAsString);
            //message should not be marked as restoring from archive
            contentValues.put("isRestoringFromArchive", false);

			whereClause = StrUtils.getString("_id", "=", message.getId());
			database.update(getTableName(), contentValues, whereClause, whereArgs);

			LoggingUtil.debug(TAG,
					".updateIsArchivedStatus() for message with id: "
							+ message.getId());

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Matches on providerID and messageID only; unlike findByIds, clientID and the ReceivedData
	 * join play no part, so a row for another client also counts.
	 */
	public boolean exists(Message message) {
		boolean result = false;
		Cursor cursor = null;

        try {
            open();

            String whereClause = StrUtils.getString("providerID", " = ? AND ", "messageID", "= ?");

            cursor = database.query(getTableName(), null, whereClause, new String[] {
                    message.getProviderID(), message.getMessageID()}, null,
                    null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

		return result;
	}

    /**
     * True when any AdditionalInfo row has a key starting with BP_FOLLOW_ON_COMPLETED_, belongs to
     * the provider, names contextID as either its contextRootID or its contextID, and stores a
     * value equal to the encrypted text of "false".
     */
    public boolean hasFollowOnCompleted(String contextID, String providerID) {
        Cursor cursor = null;

        // The value column is compared in its stored encrypted form, so the literal "false" is
        // encrypted first and a row matches only when its stored value equals this exact text.
        String FALSE = CryptoFacade.getInstance().encryptStringWithPassword(String.valueOf(false));

        // open() runs outside the try, so a failure there propagates before any cursor exists.
        open();

        StringBuilder sb = new StringBuilder();
        sb.append(" select distinct ").append("_id")
                .append(" from ").append("AdditionalInfo")
                .append(" WHERE ").append("key").append(" like '").append("BP_FOLLOW_ON_COMPLETED_").append("%' AND ")
                .append("value").append(" = ?").append(" AND ")
                .append(" (").append("contextRootID")
                .append(" = ?").append(" OR ")
                .append("contextID")
                .append(" = ?").append(")").append(" AND ")
                .append("providerID")
                .append(" = ?");
        try {
            // contextID is bound twice, once for the contextRootID test and once for the contextID
            // test.
            cursor = database.rawQuery(sb.toString(), new String[] {
                    String.valueOf(FALSE), String.valueOf(contextID), String.valueOf(contextID),
                    String.valueOf(providerID)});
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same search as hasFollowOnCompleted without the value test, so it reports whether a
     * follow-on flag exists at all, whatever it holds.
     */
    public boolean hasFollowOnCompletedFlag(String contextID, String providerID) {
        Cursor cursor = null;

        CryptoFacade.getInstance().encryptStringWithPassword(String.valueOf(false));

        open();

        StringBuilder sb = new StringBuilder();
        sb.append(" select distinct ").append("_id")
                .append(" from ").append("AdditionalInfo")
                .append(" WHERE ").append("key").append(" like '").append("BP_FOLLOW_ON_COMPLETED_").append("%' AND ")
                .append(" (").append("contextRootID")
                .append(" = ?").append(" OR ")
                .append("contextID")
                .append(" = ?").append(")").append(" AND ")
                .append("providerID")
                .append(" = ?");
        try {
            // Three arguments here, against four in hasFollowOnCompleted, because there is no
            // value placeholder.
            cursor = database.rawQuery(sb.toString(), new String[] {
                    String.valueOf(contextID), String.valueOf(contextID), String.valueOf(providerID)});
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //=============== Getters and setters ===============

    @Override
    protected String getTableName() {
        return "Message";
    }

    public static MessageDao getInstance() {
        if (instance == null) {
            instance = new MessageDao();
        }
        return instance;
    }



    //=============== Other Methods/Utils ===============
	public boolean markAsRead(int messageId) {
		ContentValues values = new ContentValues();

		open();

		values.put("isRead", true);
		values.put("readDate", DateUtils.getNowDateAsString());

		int rowsAffected = database.update(getTableName(), values,
				StrUtils.getString("_id", "=",
						messageId), null);

		LoggingUtil.debug(TAG, ".markMessageAsRead() for message with id:" + messageId
				+ " affected rows:" + rowsAffected);

		return rowsAffected == 1;
	}

	/**
	 * Writes the same row as updateIsRestoringFromArchive: every field of the message plus the
	 * given isRestoringFromArchive value.
	 */
	public void markAsRestoringFromArchive(Message message, boolean value) {
		// 1. create object
		ContentValues contentValues = toContentValues(message);

		// 2. update table
		String whereClause = null, whereArgs[] = null;
		try {
			open();

			//set isRestoringFromArchive status to the given value
			contentValues.put("isRestoringFromArchive", value);

			whereClause = StrUtils.getString("_id", "=", message.getId());
			database.update(getTableName(), contentValues, whereClause, whereArgs);

			LoggingUtil.debug(TAG,
					".markMessageAsRestoringFromArchive() for message with id: "
							+ message.getId());

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Deletes the row with the message's _id inside a transaction; rows is 0 when no such row
	 * exists, and nothing is thrown in that case.
	 */
	public void delete(Message message) {

        open();

        database.beginTransaction();

		int rows = database.delete(getTableName(), StrUtils.getString("_id", "=", message.getId()), null);

		LoggingUtil.debug(TAG, " successfully removed " + rows + " message");

		// Marking the transaction successful before ending it commits the delete; endTransaction
		// without it would roll the delete back.
		database.setTransactionSuccessful();
		database.endTransaction();

	}

	/**
	 * Builds the column values for an update from the message. _id is left out, so updates never
	 * change the key. longDescription is encrypted here and decrypted again in fromCursor.
	 */
	public ContentValues toContentValues(Message message) {
		// prepare values
		ContentValues contentValues = new ContentValues();

        contentValues.put("receivedDataID", message.getReceivedDataID());
        contentValues.put("messageID", message.getMessageID());
        contentValues.put("clientID", message.getClientID());
        contentValues.put("providerID", message.getProviderID());
        contentValues.put("sentDate", message.getSentDate());
        contentValues.put("subject", message.getSubject());
        contentValues.put("shortDescription", message.getShortDescription());
        contentValues.put("longDescription", CryptoFacade.getInstance().encryptStringWithPassword(message.getLongDescription()));

        contentValues.put("messageType", message.getMessageType());
        contentValues.put("icon", message.getIcon());
        contentValues.put("iconType", message.getIconType());

        contentValues.put("importance", message.getImportance());
        contentValues.put("expiryDate", message.getExpiryDate());
        contentValues.put("contextID", message.getContextID());
        contentValues.put("contextType", message.getContextType());
        contentValues.put("contextRootID", message.getContextRootID());
        contentValues.put("contextRootType", message.getContextRootType());

        // Nullable fields are added only when set; a key missing from ContentValues leaves that
        // column unchanged on update instead of writing null.
        if (message.getIsRead() != null) {
            contentValues.put("isRead", message.getIsRead());
        }

		if (message.getIsArchived() != null) {
			contentValues.put("isArchived", message.getIsArchived());
		}

		if (message.getReadDate() != null) {
            contentValues.put("readDate", message.getReadDate());
        }
        // isRestoringFromArchive and receivedDate are always written, unlike the nullable fields
        // above.
        contentValues.put("isRestoringFromArchive", message.getIsRestoringFromArchive());

        if (message.getArchivedDate() != null) {
            contentValues.put("archivedDate", message.getArchivedDate());
        }
        contentValues.put("receivedDate", message.getReceivedDate());

		return contentValues;
	}

}
