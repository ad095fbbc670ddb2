/*
 * Column names for KeyValue rows, each of which belongs to a KeyValueGroup row and is deleted with
 * it.
 */
package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

public interface KeyValue extends BaseColumns {

    public static final String TABLE_NAME = "KeyValue";

    public static final String COL_KEY_VALUE_GROUP_ID = "keyValueGroupID";
    public static final String COL_KEY = "key";
    public static final String COL_VALUE = "value";
}
