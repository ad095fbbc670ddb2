/*
 * Reads and writes rows of the AdditionalInfo table through one shared instance, calling the
 * inherited open() before every query. fromCursor decrypts the value column. toContentValues,
 * updateValue and updateFollowOnStatus encrypt it with CryptoFacade's password-based call, so
 * values written here can be read back through fromCursor. Follow-on completion flags are rows
 * whose key is "BP_FOLLOW_ON_COMPLETED_" followed by a number. getFollowOns and findCaptioned LEFT
 * JOIN the Caption table and turn each joined caption into a Caption through CaptionDao. Mapping
 * methods also store their result in the shared field current, so callers should keep the returned
 * object rather than read that field.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import ish.de.ibm.com.bluepostboxsdk.database2.DaoInterface;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.FollowOn;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.NumberUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdditionalInfoDao extends DatabaseController implements DaoInterface {

    /**
     * Tag for the debug log lines below. It uses the model class name, not the DAO's.
     */
    private final static String logTag = AdditionalInfo.class.getName();

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AdditionalInfoDao instance;

    /**
     * Holds the most recent object built by readIdOnly, fromCursor or findCaptioned. Each mapping
     * replaces it with a new instance.
     */
    private AdditionalInfo current;


    /**
     * Private, so getInstance is the only way to get a DAO.
     */
    private AdditionalInfoDao() {
    }

    public static AdditionalInfoDao getInstance() {
        if (instance == null) {
            instance = new AdditionalInfoDao();
        }
        return instance;
    }

    /**
     * Builds an AdditionalInfo with only its id set. findExisting projects only _id, and reading
     * any other column by name would make getColumnIndexOrThrow throw.
     */
    private AdditionalInfo readIdOnly(Cursor cursor) {
        current = new AdditionalInfo();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        current.setId(id);
        return current;
    }

    /**
     * maps a full row; the stored value is decrypted
     */
    public AdditionalInfo fromCursor(final Cursor cursor) {
        // Every column below is looked up by name, so the cursor must include all of them. The
        // join queries meet this through a.*.
        current = new AdditionalInfo();
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

        int receivedDataID = cursor.getInt(cursor
                .getColumnIndexOrThrow("receivedDataID"));
        String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));

        String valueEcrypted = cursor.getString(cursor.getColumnIndexOrThrow("value"));
        // The column holds ciphertext written by this class's encrypting methods; the plain text
        // goes into the model.
        String value = CryptoFacade.getInstance().decryptString(valueEcrypted);

        String providerID = cursor.getString(cursor
                .getColumnIndexOrThrow("providerID"));
        String clientID = cursor
                .getString(cursor.getColumnIndexOrThrow("clientID"));
        String contextID = cursor
                .getString(cursor.getColumnIndexOrThrow("contextID"));
        int contextType = cursor.getInt(cursor.getColumnIndexOrThrow("contextType"));
        String contextRootID = cursor
                .getString(cursor.getColumnIndexOrThrow("contextRootID"));
        int contextRootType = cursor.getInt(cursor
                .getColumnIndexOrThrow("contextRootType"));
        int index = cursor.getInt(cursor.getColumnIndexOrThrow("additionalInfoIndex"));
        int formatType = cursor.getInt(cursor.getColumnIndexOrThrow("formatType"));
        int importance = cursor.getInt(cursor.getColumnIndexOrThrow("importance"));
        String extraData = cursor.getString(cursor
                .getColumnIndexOrThrow("extraValue"));

        // updateTime is stored as a long by toContentValues and read back as text, then parsed by
        // NumberUtils.
        String updateTimeText = cursor.getString(cursor
                .getColumnIndexOrThrow("updateTime"));
        long updateTime = NumberUtils.getLongFromString(updateTimeText);


        current.setId(id);
        current.setReceivedDataID(receivedDataID);
        current.setKey(key);
        current.setValue(value);
        current.setProviderID(providerID);
        current.setClientID(clientID);
        current.setContextID(contextID);
        current.setContextType(contextType);
        current.setContextRootID(contextRootID);
        current.setContextRootType(contextRootType);
        current.setIndex(index);
        current.setFormatType(formatType);
        current.setImportance(importance);
        current.setExtraData(extraData);
        current.setUpdateTime(updateTime);
        return current;
    }


    /**
     * Loads the completion row for one follow-on, matching provider, context, context root, client
     * and a key built from the prefix and followOnIndex. For example, index 2 gives key
     * "BP_FOLLOW_ON_COMPLETED_2". Returns null when nothing matches.
     */
    public AdditionalInfo findFollowOn(final String providerId, final String contextRootId,
                                       final String clientId, final String contextId, final int followOnIndex) {
        Cursor cursor = null;
        AdditionalInfo followOn = null;
        // The argument order must follow the placeholders in selection (provider, context, context
        // root, key, client), which differs from the parameter order.
        String[] selectionArgs = new String[]{providerId, contextId, contextRootId,
                StrUtils.getString("BP_FOLLOW_ON_COMPLETED_", followOnIndex), clientId};
        String selection = StrUtils.getString("providerID", "=?" + " AND ",
                "contextID", "=?" + " AND ",
                "contextRootID", "=?" + " AND ",
                "key", "=?" + " AND ",
                "clientID", "=?");
        open();
        try {
            // When several rows match, only the first is mapped.
            cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                followOn = this.fromCursor(cursor);
            }
        } catch (Exception ex) {
            // The exception is rethrown unchanged. The finally block still closes the cursor on
            // both the normal and the failing path.
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return followOn;
    }

    /**
     * Returns a list of addtional info for a specified context
     *
     * @param contextId
     * @return
     */
    public List<AdditionalInfo> findByContextId(final String contextId) {
        List<AdditionalInfo> additionals = new ArrayList<AdditionalInfo>();
        Cursor cursor = null;
        open();
        try {
            // Only rows with contextType 1 are returned. The type is written into the SQL as a
            // literal, while contextId is bound. Returns an empty list when nothing matches.
            cursor = database.query("AdditionalInfo",
                    null,
                    StrUtils.getString("contextID", "=", "?",
                            " AND ",
                            "contextType", "=",
                            "1"), new String[]{String.valueOf(contextId)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        additionals.add(this.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return additionals;
    }

    /**
     * Groups index-0 rows for one context root (intendId) and one context (receiverId) into
     * FollowOn objects. Each FollowOn is keyed by the digit at the end of the row's key and holds
     * its rows together with their captions.
     */
    public synchronized List<FollowOn> getFollowOns(final String intendId, final String receiverId) {
        FollowOn followOn = null;
        Cursor cursor = null;
        int nr = 0;
        AdditionalInfo add = null;

        Map<Integer, FollowOn> followOnsMap = new HashMap<Integer, FollowOn>();

        final String alias_ac_id = "a_id";
        final String alias_c_id = "c_id";

        // The subquery filters AdditionalInfo first and then joins Caption. An info row with n
        // captions therefore comes back n times, and one with no caption comes back once with null
        // caption columns. Both _id columns get aliases because a.* and c.* each contain _id.
        String query = StrUtils.getString("SELECT ",
                //additional info table as a
                "a.*,",
                "a.", "_id", " as ", alias_ac_id, ",",
                "c.", "_id", " as ", alias_c_id, ",",
                "c.*",
                " from ",
                "(SELECT ", "*",
                " FROM ", "AdditionalInfo",
                " WHERE ", "additionalInfoIndex", " = ", "0",
                " AND ", "contextRootID", "=", "?",
                " AND ", "contextID", " = ", "?",
                " ) as a ",
                "LEFT JOIN ", "Caption", " c",
                " on a.", "_id", " = ", "c.", "additionalInfoID");

        LoggingUtil.debug(logTag, ".getFollowOnsForAttachment() QUERY " + query.toString());

        open();
        try {
            cursor = database.rawQuery(query.toString(),
                    new String[]{String.valueOf(intendId), String.valueOf(receiverId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {

                        // The a_id alias gives the AdditionalInfo id without the ambiguity of the
                        // plain _id column. It is written over the id that fromCursor reads.
                        nr = cursor.getInt(cursor.getColumnIndexOrThrow(alias_ac_id));

                        String key = cursor.getString(cursor
                                .getColumnIndexOrThrow("key"));

                        if (!StrUtils.isNullOrEmpty(key)) {
                            if (key.length() > 1) {
                                // Only the last character is checked. "BP_FOLLOW_ON_COMPLETED_3"
                                // goes to follow-on 3, and a key ending in "12" goes to follow-on
                                // 2. Keys of length one or ending in a non-digit are skipped.
                                if (NumberUtils.isInt(key.substring(key.length() - 1))) {

                                    int followOnNr = Integer.parseInt(key.substring(key.length() - 1));

                                    followOn = followOnsMap.get(followOnNr);
                                    if (followOn == null) {
                                        followOn = new FollowOn(followOnNr);
                                        followOnsMap.put(followOnNr, followOn);
                                    }

                                    // Repeated join rows for the same info reuse the object mapped
                                    // first, so later rows only add captions.
                                    add = followOn.getAdditionalInfosMap().get(nr);
                                    if (add == null) {
                                        add = AdditionalInfoDao.getInstance().fromCursor(cursor);
                                        add.setId(nr);
                                        followOn.getAdditionalInfosMap().put(nr, add);
                                    }

                                    // When getIntegerColumn yields null for the caption id, no
                                    // caption is attached. A caption id already in the map is not
                                    // added again.
                                    Integer ncId = getIntegerColumn(cursor, alias_c_id);
                                    if (ncId != null) {
                                        if (!add.getCaptionsMap().containsKey(ncId)) {
                                            add.getCaptionsMap().put(ncId, CaptionDao.getInstance().cursorToCaption(cursor));
                                        }
                                    }
                                }
                            }
                        }

                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The list follows HashMap iteration order, not follow-on number order.
        return new ArrayList<FollowOn>(followOnsMap.values());
    }

    /**
     * Removes the row whose _id equals the info's id inside a transaction, with the id written
     * into the where clause. The logged count is 0 when no row has that id.
     */
    public void delete(AdditionalInfo additionalInfo) {
        open();
        database.beginTransaction();
        int nr = database.delete(getTableName(),
                StrUtils.getString("_id", "=", additionalInfo.getId()), null);
        LoggingUtil.debug(logTag, "successfully removed " + nr + " additional info");
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Encrypts the new value the same way as toContentValues so fromCursor can decrypt it. Returns
     * true when a row with that id was changed.
     */
    public boolean updateValue(int additionalInfoID, String newValue) {
        ContentValues values = new ContentValues();

        newValue = CryptoFacade.getInstance().encryptStringWithPassword(newValue);

        values.put("value", newValue);
        open();
        int nr = database.update(getTableName(), values,
                StrUtils.getString("_id", "=?"),
                new String[]{String.valueOf(additionalInfoID)});
        LoggingUtil.debug(logTag, ".updateAdditionalInfoValue rowId " + additionalInfoID + " affected nr of rows " + nr);

        return nr > 0;
    }

    /**
     * Stores whether the follow-on with the given number is done.
     *
     * @return true if a row was updated
     */
    public boolean updateFollowOnStatus(final String providerId, final String intendId,
                                        final String collectionId, final String targetUserId, final int number, final boolean value,
                                        final boolean doneManually) {
        // Only an existing flag row is changed. If no row matches, nothing is inserted and the
        // method returns false.
        ContentValues values = new ContentValues();

        final String key = StrUtils.getString("BP_FOLLOW_ON_COMPLETED_", number);

        // Placeholder mapping: targetUserId binds contextID, intendId binds contextRootID and
        // collectionId binds clientID. For number 1 the key is "BP_FOLLOW_ON_COMPLETED_1".
        String[] selectionArgs = new String[]{providerId, targetUserId, intendId, key, collectionId};

        String selection = StrUtils.getString("providerID", "=?" + " AND ",
                "contextID", "=?" + " AND ",
                "contextRootID", "=?" + " AND ",
                "key", "=?" + " AND ",
                "clientID", "=?");

        // The boolean is stored as the encrypted text "true" or "false".
        values.put("value",
                CryptoFacade.getInstance().encryptStringWithPassword(String.valueOf(value)));

        values.put("updateTime",
                Long.valueOf(System.currentTimeMillis()));

        // Marks a manual completion. Otherwise the marker is cleared to an empty string.
        values.put("extraValue",
                doneManually ? "BP_FOLLOW_ON_COMPLETED_MANUALLY" : "");

        open();
        int nr = database.update(getTableName(), values, selection, selectionArgs);
        LoggingUtil.debug(logTag, ".updateFollowOnDoneStatus " + "update " + key + " affected nr of rows " + nr);
        return nr > 0;
    }


    /**
     * Looks up the row id of an entry matching the given info.
     *
     * @param info
     * @return
     */
    public AdditionalInfo findExisting(final AdditionalInfo info) {
        Cursor cursor = null;
        AdditionalInfo existingItem = null;
        String query = null;
        // Returns null without querying when the provider id, context id or key is empty.
        if (TextUtils.isEmpty(info.getProviderID()) ||
                TextUtils.isEmpty(info.getContextID())
                || TextUtils.isEmpty(info.getKey())) {
            return null;
        }
        open();
        try {
            // The context root type and id are part of the match only when a root id is present.
            // Both type values are written into the SQL as numbers, and the ids and key are bound.
            if (!TextUtils.isEmpty(info.getContextRootID())) {
                query = StrUtils.getString(
                        "providerID", "=", "?", " AND ",
                        "contextType", "=", String.valueOf(info.getContextType()), " AND ",
                        "contextID", "=", "?", " AND ",
                        "contextRootType", "=", String.valueOf(info.getContextRootType()), " AND ",
                        "contextRootID", "=", "?", " AND ",
                        "key", "=", "?");
                cursor = database.query("AdditionalInfo", new String[]{"_id"}, query,
                        new String[]{info.getProviderID(), info.getContextID(), info.getContextRootID(), info.getKey()},
                        null, null, null);
            } else {
                query = StrUtils.getString(
                        "providerID", "=", "?", " AND ",
                        "contextType", "=", String.valueOf(info.getContextType()), " AND ",
                        "contextID", "=", "?", " AND ",
                        "key", "=", "?");
                cursor = database.query("AdditionalInfo", new String[]{"_id"}, query,
                        new String[]{info.getProviderID(), info.getContextID(), info.getKey()},
                        null, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                // Only the first match's id is filled in. Callers get the row id, not the stored
                // fields.
                existingItem = readIdOnly(cursor);
            }
        } catch (Exception exc) {
            throw exc;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return existingItem;
    }

    /**
     * Finds an entry with the same provider ID, client ID, context root ID,
     * context ID and key.
     *
     * @param info
     * @return
     */

    public AdditionalInfo findByFields(final AdditionalInfo info) {
        AdditionalInfo aif = null;
        Cursor cursor = null;
        // All five values are bound as selection arguments. Android rejects a null selection
        // argument, so any null field makes the query throw instead of matching NULL columns.
        String[] selectionArgs = new String[]{info.getProviderID(), info.getClientID(),
                info.getContextRootID(), info.getContextID(), info.getKey()};

        String selection = StrUtils.getString("providerID", "=?" + " AND ",
                "clientID", "=?" + " AND ",
                "contextRootID", "=?" + " AND ",
                "contextID", "=?" + " AND ",
                "key", "=?");

        open();
        try {
            cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                aif = this.fromCursor(cursor);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return aif;
    }

    /**
     * Returns every row whose contextID is sendercId with contextType 2 and whose root is
     * rootContextId with root type 1, fully mapped and decrypted. The list is empty when nothing
     * matches.
     */
    public synchronized List<AdditionalInfo> findByContextRoot(final String rootContextId, final String sendercId) {
        List<AdditionalInfo> additionals = new ArrayList<AdditionalInfo>();

        Cursor cursor = null;
        open();
        try {
            cursor = database.query("AdditionalInfo",
                    null,
                    StrUtils.getString("contextID", "=",
                            "?", " AND ", "contextType", "=",
                            "2", " AND ",
                            "contextRootID", "=",
                            "?", " AND ",
                            "contextRootType", "=",
                            "1"), new String[]{String.valueOf(sendercId), String.valueOf(rootContextId)},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        additionals.add(this.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return additionals;
    }

    /**
     * stores an internal status in the extra value column of this field
     *
     * @param rowID
     * @param status
     */
    public void updateInternalStatus(int rowID, String status) {
        // The status text is stored as given, without encryption.
        ContentValues values = new ContentValues();
        values.put("extraValue", status);
        open();
        int nr = database.update(getTableName(), values,
                StrUtils.getString("_id", "=?"),
                new String[]{String.valueOf(rowID)});
        LoggingUtil.debug(logTag, ".updateAdditionalInfoInternalStatus rowId " + rowID + " affected nr of rows " + nr);
        // Unlike the other methods here, this one closes the database afterwards. Every method
        // calls open() before it queries.
        close();
    }

    /**
     * Returns indexed rows (additionalInfoIndex above 0) for one sender context and root, joined
     * with their captions and sorted by index in ascending order. Each joined row becomes its own
     * entry, so an info with two captions appears twice with one caption each.
     */
    public List<AdditionalInfo> findCaptioned(final String rootContextId, final String sendercId) {
        Cursor cursor = null;
        List<AdditionalInfo> list = new ArrayList<>();

        StringBuilder sb = new StringBuilder();

        final String alias_ac_id = "a_id";
        final String alias_c_id = "c_id";

        sb.append("SELECT ").append("a.*, c.*, a.").append("_id").append(" AS ").append(alias_ac_id).
                append(" , ").append("c.").append("_id").append(" AS ").append(alias_c_id).append(" ").
                append(" FROM ").append("AdditionalInfo").
                append(" a ").
                append("LEFT JOIN ").append("Caption").append(" c").
                append(" ON a.").append("_id").append(" = ").append("c.").append("additionalInfoID").append(" ").
                append("WHERE ").append("contextID").append("=").append("?").append(" AND ").
                append("contextType").append("=").append("2").append(" AND ").
                append("contextRootID").append("=").append("?").append(" AND ").
                append("contextRootType").append("=").append("1").append(" AND ").
                append("additionalInfoIndex").append(">").append("0").append(" ").
                append("ORDER BY ").append("additionalInfoIndex").append(" ASC");


        open();
        try {
            cursor = database.rawQuery(sb.toString(),
                    new String[]{String.valueOf(sendercId), String.valueOf(rootContextId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    current = AdditionalInfoDao.getInstance().fromCursor(cursor);
                    // fromCursor reads the plain _id column, which both tables have. The a_id
                    // alias sets the AdditionalInfo id without that ambiguity.
                    current.setId(cursor.getInt(cursor.getColumnIndexOrThrow(alias_ac_id)));

                    Integer ncId = getIntegerColumn(cursor, alias_c_id);
                    if (ncId != null) {
                        if (!current.getCaptionsMap().containsKey(ncId)) {
                            current.getCaptionsMap().put(ncId, CaptionDao.getInstance().cursorToCaption(cursor));
                        }
                    }
                    list.add(current);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    @Override
    protected String getTableName() {
        // Used by the inherited controller and by the queries that call getTableName(). Other
        // queries here write the same name literally.
        return "AdditionalInfo";
    }

    /**
     * Maps every model field to its column except _id, encrypting the value with the same
     * password-based call that fromCursor reverses.
     */
    public ContentValues toContentValues(AdditionalInfo additionalInfo) {
        ContentValues redCon = new ContentValues();

        redCon.put("receivedDataID", additionalInfo.getReceivedDataID());
        redCon.put("key", additionalInfo.getKey());

        String valueEcrypted = CryptoFacade.getInstance().encryptStringWithPassword(additionalInfo.getValue());
        redCon.put("value", valueEcrypted);

        redCon.put("providerID", additionalInfo.getProviderID());
        redCon.put("clientID", additionalInfo.getClientID());
        redCon.put("contextID", additionalInfo.getContextID());
        redCon.put("contextType", additionalInfo.getContextType());

        redCon.put("contextRootID", additionalInfo.getContextRootID());
        redCon.put("contextRootType", additionalInfo.getContextRootType());
        redCon.put("additionalInfoIndex", additionalInfo.getIndex());
        redCon.put("formatType", additionalInfo.getFormatType());
        redCon.put("importance", additionalInfo.getImportance());
        redCon.put("extraValue", additionalInfo.getExtraData());
        redCon.put("updateTime", additionalInfo.getUpdateTime());


        return redCon;
    }

}
