package com.ibm.de.ish.photo.sdk.dao.base;

import android.provider.BaseColumns;

/**
 * Standalone table with no foreign keys, so submission deletes never cascade into it.
 */
public interface User extends BaseColumns {

    public static final String TABLE_NAME = "User";

    public static final String COL_FIRST_NAME = "firstName";
    public static final String COL_LAST_NAME = "lastName";
    public static final String COL_BITH_DATE = "bithDate";
    public static final String COL_VSNR = "vsnr";
    public static final String COL_PHONE_NUMBER = "phoneNr";
}
