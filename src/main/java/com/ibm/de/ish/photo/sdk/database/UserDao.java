package com.ibm.de.ish.photo.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ibm.de.ish.photo.sdk.dao.base.DatabaseController;
import com.ibm.de.ish.photo.sdk.model.User;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

public class UserDao extends DatabaseController implements com.ibm.de.ish.photo.sdk.dao.base.User {
    private static final String TAG = UserDao.class.getName();

    private static UserDao instance = null;

    /**
     * Hidden constructor.
     */
    private UserDao() {
    }

    /**
     * Getting the singleton instance.
     *
     * @return instance
     */
    public static UserDao getInstance() {
        // Created on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /**
     * Database id to identify the table.
     *
     * @return identifier string
     */
    @Override
    protected String getTableName() {
        return "User";
    }

    /**
     * Save user to database. Update existing user.
     *
     * @param u User to insert
     * @return rowID of inserted user, -1 if an existing user was updated
     */
    public int save(User u) {
        // Keeps a single user row. If any row exists, it is updated and -1 is returned instead of
        // a new row id.
        int returnResult = -1;
        ContentValues values = toContentValues(u);
        open();

        // Check if exists a user already or not
        if (countRows() == 0) {
            try {
                // Insert user object
                returnResult = (int) database.insertOrThrow(getTableName(), null, values);
                LoggingUtil.debug(TAG, "Insert new user: " + u.getId());
            } catch (SQLException e) {
                LoggingUtil.error(TAG, "Exception while inserting new user: " + u.getId());
                LoggingUtil.error(TAG, "Exception: " + e.getMessage());
                throw e;
            }
        } else {
            // User object already exists. Update relevant data of the single row
            int updatedRows = database.update(getTableName(), values, null, null);
            LoggingUtil.debug(TAG, "updateUser() with id " + u.getId() + " affected rows:" + updatedRows);
        }

        return returnResult;
    }

    /**
     * Creates object from database cursor.
     *
     * @param c Cursor to read data
     * @return object
     */
    public User fromCursor(final Cursor c) {
        // First name, last name, birth date and vsnr are stored encrypted and decrypted here. The
        // phone number is stored and read as plain text.
        User u = new User();

        // Collect all relevant data from cursor
        int id = c.getInt(c.getColumnIndexOrThrow("_id"));
        String firstName = c.getString(c.getColumnIndexOrThrow("firstName"));
        String lastName = c.getString(c.getColumnIndexOrThrow("lastName"));
        String dateOfBirth = c.getString(c.getColumnIndexOrThrow("bithDate"));
        String vsnr = c.getString(c.getColumnIndexOrThrow("vsnr"));
        String phoneNumber = c.getString(c.getColumnIndexOrThrow("phoneNr"));

        // Write data to user object
        u.setId(id);
        u.setFirstName(Security.decrypt(firstName));
        u.setLastName(Security.decrypt(lastName));
        u.setDateOfBirth(Security.decrypt(dateOfBirth));
        u.setVsnr(Security.decrypt(vsnr));
        u.setPhoneNumber(phoneNumber);

        return u;
    }

    /**
     * Creates ContentValues from object. Usable to save object.
     *
     * @param u User to parse/transfer to ContentValues
     * @return ContentValues object
     */
    public ContentValues toContentValues(User u) {
        // Column names, including "bithDate", must match fromCursor. The id is left out, so an
        // update never changes _id.
        ContentValues values = new ContentValues();

        values.put("firstName", Security.encrypt(u.getFirstName()));
        values.put("lastName", Security.encrypt(u.getLastName()));
        values.put("bithDate", Security.encrypt(u.getDateOfBirth()));
        values.put("vsnr", Security.encrypt(u.getVsnr()));
        values.put("phoneNr", u.getPhoneNumber());

        return values;
    }

    /**
     * Get stored user from database
     */
    public User getCurrentUser() {
        // Only the first row is read. An empty table returns null. The database is closed
        // afterwards.
        User mUser = null;
        open();
        Cursor mCursor = queryAll();
        if (mCursor != null && mCursor.moveToFirst()) {
            mUser = fromCursor(mCursor);
        }
        if (mCursor != null) {
            mCursor.close();
        }
        close();
        return mUser;
    }

    /**
     * Reads the stored user without decrypting and saves it again, which encrypts the values.
     */
    public void reencryptStoredUser() {
        // Values are read raw, without Security.decrypt, and save() encrypts them. Call this only
        // while the stored values are still plain text, otherwise they get encrypted a second
        // time.
        LoggingUtil.debug(TAG, ".encryptSensitiveData entered");
        User u = null;
        open();
        Cursor c = queryAll();
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndexOrThrow("_id"));
            String firstName = c.getString(c.getColumnIndexOrThrow("firstName"));
            String lastName = c.getString(c.getColumnIndexOrThrow("lastName"));
            String dateOfBirth = c.getString(c.getColumnIndexOrThrow("bithDate"));
            String vsnr = c.getString(c.getColumnIndexOrThrow("vsnr"));
            String phoneNumber = c.getString(c.getColumnIndexOrThrow("phoneNr"));

            u = new User();
            // Keeping the stored id makes save() update this same row.
            u.setId(id);
            u.setFirstName(firstName);
            u.setLastName(lastName);
            u.setDateOfBirth(dateOfBirth);
            u.setVsnr(vsnr);
            u.setPhoneNumber(phoneNumber);
        }
        if (c != null) {
            c.close();
        }

        if (u != null) {
            // Saving encrypts the values
            this.save(u);
        }
    }
}
