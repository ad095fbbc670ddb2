/*
 * Maps Caption objects to and from rows of the Caption table: toContentValues builds the column
 * values for a write, and cursorToCaption rebuilds a Caption from the cursor's current row.
 * getInstance creates the one shared instance on its first call and returns that same object on
 * every later call.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.CaptionRepository;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;

public class CaptionDao extends DatabaseController implements CaptionRepository {

    private static CaptionDao instance;

    private static final String TAG = CaptionDao.class.getName();

    public static CaptionDao getInstance() {
        if (instance == null) {
            instance = new CaptionDao();
        }
        return instance;
    }

    private CaptionDao() {
    }

    /**
     * The _id column is not put here, so writing these values leaves the row id to the database
     * rather than taking it from the Caption.
     */
    public ContentValues toContentValues(Caption caption) {
        ContentValues values = new ContentValues();
        values.put("additionalInfoID", caption.getAdditionalInfoID());
        values.put("caption", caption.getCaption());
        values.put("language", caption.getLanguage());

        return values;
    }

    /**
     * Reads the row the cursor is currently positioned on, looking each column up by name, so a
     * missing column throws IllegalArgumentException. The constructor takes language before
     * caption, the reverse of the order toContentValues writes them.
     */
    public Caption cursorToCaption(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        int additionalInfoID = cursor.getInt(cursor.getColumnIndexOrThrow("additionalInfoID"));
        String language = cursor.getString(cursor.getColumnIndexOrThrow("language"));
        String caption = cursor.getString(cursor.getColumnIndexOrThrow("caption"));
        return new Caption(id, additionalInfoID, language, caption);
    }

    @Override
    protected String getTableName() {
        return "Caption";
    }
}
