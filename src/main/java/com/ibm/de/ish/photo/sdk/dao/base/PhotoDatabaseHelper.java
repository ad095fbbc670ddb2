package com.ibm.de.ish.photo.sdk.dao.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

/**
 * SQLiteOpenHelper defers creating or opening the file until a database is first requested.
 */
public class PhotoDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = PhotoDatabaseHelper.class.getName();

	/**
	 * Must stay equal to the "databases/PhotoSdkDB.db" entry in PhotoBackupAgent's
	 * FileBackupHelper, or the database file drops out of backup.
	 */
	private static final String DB_NAME = "PhotoSdkDB.db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. A higher value makes it
	 * call onUpgrade on existing installs, and onUpgrade here acts only on the step from 1 to 2.
	 */
	private static final int DB_VERSION = 2;

	/**
	 * Number of open() calls not yet matched by close(). DatabaseController increments and
	 * decrements it.
	 */
	public int openCount = 0;

	/**
	 * Created once under getInstance's lock and never reset in this class, so all controllers
	 * share one helper and one openCount.
	 */
	private static PhotoDatabaseHelper instance = null;

	public static synchronized PhotoDatabaseHelper getInstance() {
		// Passing the application context keeps the singleton from holding a shorter-lived
		// context. SdkConfig must already have an app context when the first call arrives.
		if (instance == null) {
			instance = new PhotoDatabaseHelper(SdkConfig.getAppContext()
					.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Private so instances come only from getInstance. The null factory selects the default
	 * cursors, and nothing touches the file yet.
	 */
	private PhotoDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		openCount = 0;
		LoggingUtil.debug(TAG, "Database constructor");
	}
	
	/**
	 * Removes the file by DB_NAME through the given context; the singleton and openCount stay as
	 * they are.
	 */
	public void deleteDatabase(Context context)
	{
		context.deleteDatabase(DB_NAME);
	}

	/**
	 * Runs only when the file does not exist yet. Tables that reference one created later, such as
	 * Photo pointing at PhotoGroup, still work, because SQLite checks foreign keys when rows are
	 * written rather than when tables are created.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		LoggingUtil.debug(TAG, "onCreate()");

		// Root of most cascades: Barcode, Photo groups, KeyValueGroup, MetaInfo and Folder all
		// point at this table's _id. They do not point at its submissionID text column.
		String submissionSql = "CREATE TABLE " + PhotoSubmission.TABLE_NAME
				+ "(" + PhotoSubmission._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PhotoSubmission.COL_CORRELATION_ID + " TEXT, "
				+ PhotoSubmission.COL_ENCRYPTED_KEY + " BLOB, "
				+ PhotoSubmission.COL_SUBMISSION_ID + " TEXT, "
				+ PhotoSubmission.COL_IS_RESTRUCTURED + " boolean, "
				+ PhotoSubmission.COL_PROCESS_ID + " TEXT, "
				+ PhotoSubmission.COL_CREATION_TIME + " TEXT, "
				+ PhotoSubmission.COL_SUBMISSION_TIME + " TEXT, "
				+ PhotoSubmission.COL_SUBMISSION_NO + " INTEGER, "
				+ PhotoSubmission.COL_TYPE + " TEXT, "
				+ PhotoSubmission.COL_INFO_TYPE + " INTEGER, "
				+ PhotoSubmission.COL_STATUS + " TEXT " + ")";
		database.execSQL(submissionSql);

		// A deleted Submission row takes its barcodes with it, but only on connections where
		// foreign_keys is on.
		String barcodeSql = "CREATE TABLE " + Barcode.TABLE_NAME + "("
				+ Barcode._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Barcode.COL_SUBMISSION_ID + " INTEGER, "
				+ Barcode.COL_ITEM_ID + " TEXT, "
				+ Barcode.COL_SCANNED_TIME + " TEXT, "
				+ Barcode.COL_EA_CODE + " TEXT, "
				+ Barcode.COL_EP_CODE + " TEXT, "
				+ Barcode.COL_IS_RESTRUCTURED + " boolean, "
				+ Barcode.COL_RETURN_CODE + " TEXT, "
				+ Barcode.COL_RETURN_MESS + " TEXT, "
				+ Barcode.COL_INVOICE_AMOUNT + " INTEGER, "
				+ Barcode.COL_INVOICE_TIME + " TEXT, "
				+ Barcode.COL_CREATION_INDEX + " INTEGER,"
				+ Barcode.COL_SENT_STATUS + " TEXT, "
				+ "FOREIGN KEY(submissionID) REFERENCES Submission(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(barcodeSql);
		
		// Deleting a Submission row removes its PhotoGroup rows, and those deletes in turn remove
		// the Photo rows here.
		String photoContentSql = "CREATE TABLE " + Photo.TABLE_NAME + "("
				+ Photo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Photo.COL_PHOTO_GROUP_IDX + " INTEGER, "
				+ Photo.COL_ITEM_ID + " TEXT, "
				+ Photo.COL_PART_ID + " TEXT, "
				+ Photo.COL_INSURANCE_PHOTO_ID + " TEXT, "
				+ Photo.COL_CREATION_DATE + " TEXT, "
				+ Photo.COL_IS_RESTRUCTURED + " boolean, "
				+ Photo.COL_NEEDS_RESCAN + " boolean, "
				+ Photo.COL_THUMBNAIL_PATH + " TEXT,"
				+ Photo.COL_CREATION_INDEX + " INTEGER, "
				+ Photo.COL_PATH + " TEXT,"
				+ Photo.COL_SENT_STATUS + " TEXT, "
				+ "FOREIGN KEY(photoGroupID) REFERENCES PhotoGroup(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(photoContentSql);

		// KeyValueGroup hangs off Submission, and KeyValue below hangs off KeyValueGroup, giving a
		// two-step cascade.
		String keyValueGroupSql = "CREATE TABLE " + KeyValueGroup.TABLE_NAME
				+ "( " + KeyValueGroup._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KeyValueGroup.COL_SUBMISSION_ID + " INTEGER, "
				+ KeyValueGroup.COL_ITEM_ID + " TEXT, "
				+ KeyValueGroup.COL_CREATION_TIME + " TEXT, "
				+ KeyValueGroup.COL_TYPE + " INTEGER, "
				+ "FOREIGN KEY(submissionID) REFERENCES Submission(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(keyValueGroupSql);

		String keyValueSql = "CREATE TABLE " + KeyValue.TABLE_NAME
				+ "( " + KeyValue._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KeyValue.COL_KEY_VALUE_GROUP_ID + " INTEGER, "
				+ KeyValue.COL_KEY + " TEXT, "
				+ KeyValue.COL_VALUE + " TEXT, "
				+ "FOREIGN KEY(keyValueGroupID) REFERENCES KeyValueGroup(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(keyValueSql);

		// Has no foreign key, so submission deletes never reach messages.
		String messageSql = "CREATE TABLE " + Message.TABLE_NAME + "( "
				+ Message._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Message.COL_SERVER_ID + " INTEGER, "
				+ Message.COL_SENT_TS + " TEXT, "
				+ Message.COL_SUBJECT + " TEXT, "
				+ Message.COL_SHORT_MESSAGE + " TEXT, "
				+ Message.COL_DETAILED_MESSAGE + " TEXT, "
				+ Message.COL_HIGH_IMPORTANCE + " boolean, "
				+ Message.COL_TYPE + " INTEGER, "
				+ Message.COL_IS_READ + " boolean, "
				+ Message.COL_ADDRESS + " TEXT, "
				+ Message.COL_ADDRESS_TYPE + " INTEGER, "
				+ Message.COL_CONTEXT_IDENTIFIER_TYPE + " INTEGER, "
				+ Message.COL_CONTEXT_IDENTIFIER + " TEXT  "
				+ ")";
		database.execSQL(messageSql);

		// The messageID column here is matched against Message._id.
		String attachmentSql = "CREATE TABLE " + Attachment.TABLE_NAME
				+ "(" + Attachment._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Attachment.COL_MESSAGE_ID + " TEXT, "
				+ Attachment.COL_FILE_NAME + " TEXT, "
				+ Attachment.COL_CONTENT_TYPE + " TEXT, "
				+ Attachment.COL_PATH + " TEXT, "
				+ "FOREIGN KEY(messageID) REFERENCES Message(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(attachmentSql);

		// Parent of Photo rows; removed when its Submission row is deleted.
		String photoGroupSql = "CREATE TABLE " + PhotoGroup.TABLE_NAME
				+ "(" + PhotoGroup._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PhotoGroup.COL_ITEM_ID + " TEXT, "
				+ PhotoGroup.COL_SUBMISSION_ID + " TEXT, "
				+ PhotoGroup.COL_CREATION_INDEX + " TEXT, "
				+ PhotoGroup.COL_CREATION_TIME + " TEXT, "
				+ "FOREIGN KEY(submissionID) REFERENCES Submission(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(photoGroupSql);

		String metaInfoSql = "CREATE TABLE " + MetaInfo.TABLE_NAME
				+ "(" + MetaInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MetaInfo.COL_SUBMISSION_ID + " INTEGER, "
				+ MetaInfo.COL_REFERENCE_TYPE + " INTEGER, "
				+ MetaInfo.COL_REFERENCE + " TEXT, "
				+ MetaInfo.COL_SEQUENCE_NO + " INTEGER, "
				+ MetaInfo.COL_TYPE + " INTEGER, "
				+ MetaInfo.COL_IMPORTANCE + " INTEGER, "
				+ MetaInfo.COL_KEY + " TEXT, "
				+ MetaInfo.COL_VALUE + " TEXT, "
				+ MetaInfo.COL_DESCRIPTION + " TEXT, "
				+ MetaInfo.COL_HIDDEN + " boolean,"
				+ "FOREIGN KEY(submissionID) REFERENCES Submission(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(metaInfoSql);

		// Starts a three-level chain: deleting a folder removes its SupportingDocument rows, and
		// those remove their Item and Page rows.
		String folderSql = "CREATE TABLE " + Folder.TABLE_NAME
				+ "(" + Folder._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Folder.COL_SUBMISSION_ID + " INTEGER, "
				+ Folder.COL_SERVER_ID + " TEXT, "
				+ Folder.COL_FOLDER_NAME + " TEXT, "
				+ Folder.COL_SEQUENCE_NO + " INTEGER, "
				+ Folder.COL_TIMESTAMP + " TEXT,"
				+ "FOREIGN KEY(submissionID) REFERENCES Submission(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(folderSql);

		String supportingDoc = "CREATE TABLE " + SupportingDocument.TABLE_NAME
				+ "(" + SupportingDocument._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SupportingDocument.COL_FOLDER_ID + " INTEGER, "
				+ SupportingDocument.COL_SERVER_ID + " TEXT, "
				+ SupportingDocument.COL_TITLE + " TEXT, "
				+ SupportingDocument.COL_SEQUENCE_NO + " INTEGER, "
				+ "FOREIGN KEY(folderID) REFERENCES Folder(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(supportingDoc);

		String itemSql = "CREATE TABLE " + Item.TABLE_NAME
				+ "(" + Item._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Item.COL_SUPPORTING_DOC_ID + " INTEGER, "
				+ Item.COL_ITEM_ID + " TEXT, "
				+ Item.COL_SEQUENCE_NO + " INTEGER, "
				+ "FOREIGN KEY(supportingDocumentID) REFERENCES SupportingDocument(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(itemSql);

		String pageSql = "CREATE TABLE " + Page.TABLE_NAME
				+ "(" + Page._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Page.COL_SUPPORTING_DOC_ID + " INTEGER, "
				+ Page.COL_SERVER_ID + " TEXT, "
				+ Page.COL_PART_ID + " TEXT, "
				+ Page.COL_SEQUENCE_NO + " INTEGER, "
				+ "FOREIGN KEY(supportingDocumentID) REFERENCES SupportingDocument(_id) ON DELETE CASCADE"
				+ ")";
		database.execSQL(pageSql);

		// Standalone table with no foreign keys; cascades never reach it.
		String userSql = "CREATE TABLE " + User.TABLE_NAME + "(" + User._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + User.COL_FIRST_NAME
				+ " TEXT, " + User.COL_LAST_NAME + " TEXT, "
				+ User.COL_BITH_DATE + " TEXT, " + User.COL_VSNR + " TEXT, "
				+ User.COL_PHONE_NUMBER + " TEXT )";
		database.execSQL(userSql);

	}

	/**
	 * No table is altered here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
						  int newVersion) {
		LoggingUtil.debug(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will alter the DB but trying to conserve the data");

		// Only the 1-to-2 step is handled, by setting a flag in SharedPreferencesManager. Any
		// other version pair leaves both the schema and the flag unchanged.
		if(oldVersion == 1 && newVersion == 2)
			SharedPreferencesManager.getInstance().setMustUpgradeFromV1ToV2(true);
	}
}
