/*
 * Defines the SQLite schema for the local store and hands out one shared SQLiteOpenHelper for the
 * file BluePostBoxDB.db at schema version 2. getInstance lazily builds the helper from the
 * application context held by BluePostBoxConfig. DatabaseController.open takes its writable
 * database from this helper and bumps openCount. On the first getWritableDatabase for a missing
 * file, SQLiteOpenHelper calls onCreate, which runs all eighteen CREATE TABLE strings. For a file
 * stored at version 1 it calls onUpgrade, which alters the tables in place through
 * upgradeToVersion2. The same CREATE strings serve fresh installs and the tables the migration
 * adds or rebuilds.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class DatabaseHelper extends SQLiteOpenHelper{

    private static final String TAG = DatabaseHelper.class.getName();

    /**
     * Free-form text pairs; nothing in the schema makes settingKey unique.
     */
    private static final String CREATE_TABLE_SETTINGS = "CREATE TABLE settings(_id INTEGER PRIMARY KEY AUTOINCREMENT, settingKey TEXT, settingValue TEXT);";

    /**
     * clientId and correlationId are among the columns upgradeToVersion2 adds to version-1 files.
     */
    private static final String CREATE_TABLE_APP_RSA_KEYS = "CREATE TABLE AppRSAKeys(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerId TEXT, clientId TEXT, correlationId TEXT, publicKey TEXT, privateKey TEXT)";

    private static final String CREATE_TABLE_PROVIDERS = "CREATE TABLE Providers(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, isDefaultProvider INTEGER NOT NULL  DEFAULT 0, displayName TEXT, fullName TEXT, icon TEXT, encryptedMasterKey boolean, requiresTwoStep INTEGER NOT NULL  DEFAULT 0, type INTEGER, supportedLanguages TEXT, supportedCountries TEXT ,isDeleted boolean DEFAULT 0,requiresPassword boolean DEFAULT 0)";

    private static final String CREATE_TABLE_PROVIDER_INFO = "CREATE TABLE ProviderInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT,publicKey TEXT,publicKeyUrl TEXT,defaultExpirationPeriod INTEGER,templateLanguage TEXT, checkSum TEXT, maxRetriesTwoStep INTEGER ,updateTime TEXT,description TEXT, longDescription TEXT, twoStepMessage TEXT, tosUrl TEXT)";

    private static final String CREATE_TABLE_REGISTRATION_FIELD = "CREATE TABLE RegistrationField(_id INTEGER PRIMARY KEY AUTOINCREMENT, registrationFieldIndex INTEGER,format TEXT,mandatory INTEGER, type INTEGER,displayName TEXT,key TEXT, providerInfoID INTEGER, FOREIGN KEY(providerInfoID) REFERENCES ProviderInfo(_id) ON DELETE CASCADE)";

    /**
     * Lists every column upgradeToVersion2 adds, so fresh and migrated files carry the same set.
     * In migrated files the added columns sit at the end, which only matters to code reading by
     * position rather than by name as getIntegerColumn does.
     */
    private static final String CREATE_TABLE_PROVIDER_REGISTRATION_STATUS = "CREATE TABLE ProviderRegistrationStatus(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, clientId TEXT,clientKey TEXT,registrationCorelationID TEXT,deregistrationCorrelationID TEXT,registrationData TEXT,registrationDataHashForApp TEXT,registrationStep TEXT,requiresTwoStepRegistration boolean,returnCode INTEGER,returnMessage TEXT,startedDate TEXT,availableRetries INTEGER,date TEXT, verificationCode TEXT)";

    private static final String CREATE_TABLE_UNPROCESSED_MESSAGES = "CREATE TABLE UnprocessedMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic TEXT,message TEXT)";

    private static final String CREATE_TABLE_UNPUBLISHED_MESSAGES = "CREATE TABLE UnpublishedMessages(_id INTEGER PRIMARY KEY AUTOINCREMENT, topic TEXT,message TEXT,qos INTEGER)";

    /**
     * Node, AdditionalInfo and Message rows cascade-delete with their ReceivedData row, but only
     * on connections where foreign_keys is ON, as DatabaseController.open sets it.
     */
    private static final String CREATE_TABLE_RECEIVED_DATA = "CREATE TABLE ReceivedData(_id INTEGER PRIMARY KEY AUTOINCREMENT, clientID TEXT, providerID TEXT, sentDate TEXT, sessionKey TEXT)";

    /**
     * Nodes point at each other only through text ids (parentNodeID, rootNodeID, referenceNodeID)
     * with no foreign key, so deleting one node leaves rows naming it untouched.
     */
    private static final String CREATE_TABLE_NODE = "CREATE TABLE Node(_id INTEGER PRIMARY KEY AUTOINCREMENT, receivedDataID INTEGER, nodeID TEXT, nodeType INTEGER, parentNodeID TEXT, parentNodeType INTEGER, rootNodeID TEXT, rootNodeType INTEGER, nodeIndex INTEGER, nodeName TEXT, referenceNodeID TEXT, referenceNodeType INTEGER, FOREIGN KEY(receivedDataID) REFERENCES ReceivedData(_id) ON DELETE CASCADE)";

    /**
     * References AdditionalInfo, which onCreate creates right after; SQLite accepts a foreign key
     * to a table not yet created and checks it only when rows change. A ReceivedData delete
     * cascades to AdditionalInfo and on to Caption.
     */
    private static final String CREATE_TABLE_CAPTION = "CREATE TABLE Caption(_id INTEGER PRIMARY KEY AUTOINCREMENT, additionalInfoID INTEGER, language TEXT, caption TEXT, FOREIGN KEY(additionalInfoID) REFERENCES AdditionalInfo(_id) ON DELETE CASCADE)";

    private static final String CREATE_TABLE_ADDITIONAL_INFO = "CREATE TABLE AdditionalInfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, receivedDataID INTEGER, key TEXT, value TEXT, providerID TEXT, clientID TEXT, contextID TEXT, contextType INTEGER, contextRootID TEXT, contextRootType INTEGER, additionalInfoIndex INTEGER, formatType INTEGER, importance INTEGER, extraValue TEXT, updateTime TEXT, FOREIGN KEY(receivedDataID) REFERENCES ReceivedData(_id) ON DELETE CASCADE)";

    private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE Message(_id INTEGER PRIMARY KEY AUTOINCREMENT, receivedDataID INTEGER, clientID TEXT, providerID TEXT, sentDate TEXT, messageID TEXT, subject TEXT, shortDescription TEXT, longDescription TEXT, messageType INTEGER, icon TEXT, iconType INTEGER, importance INTEGER, expiryDate TEXT, contextID TEXT, contextType INTEGER, contextRootID TEXT, contextRootType INTEGER, isRead boolean DEFAULT 0, readDate TEXT, archivedDate TEXT, receivedDate TEXT, isArchived boolean DEFAULT 0, isRestoringFromArchive boolean DEFAULT 0, FOREIGN KEY(receivedDataID) REFERENCES ReceivedData(_id) ON DELETE CASCADE)";

    /**
     * messageID here holds the integer _id of a Message row, not Message's text messageID column.
     * Deleting a ReceivedData row removes its Messages and, through them, their Attachments.
     */
    private static final String CREATE_TABLE_ATTACHMENT = "CREATE TABLE Attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageID INTEGER, attachmentID TEXT, title TEXT, attachmentType INTEGER, contentPath TEXT, contentType TEXT, zip boolean, expiryDate TEXT, isRead boolean DEFAULT 0, readDate TEXT, archivedDate TEXT, isArchived boolean DEFAULT 0, receivedDate TEXT, FOREIGN KEY(messageID) REFERENCES Message(_id) ON DELETE CASCADE)";

    private static final String CREATE_TABLE_SEGMENT = "CREATE TABLE Segment (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupID TEXT, segmentSequence INTEGER, lastSegment boolean, segmentData BLOB, topic TEXT)";

    /**
     * Also run by upgradeToVersion2, since version-1 files lack this table.
     */
    private static final String CREATE_TABLE_RECOVER_PASSWORD_STATUS = "CREATE TABLE RecoverPasswordStatus (_id INTEGER PRIMARY KEY AUTOINCREMENT, correlationId TEXT, providerID TEXT, clientId TEXT,startedDate TEXT, recoverStep TEXT,returnCode INTEGER,returnMessage TEXT,returnDate TEXT,availableRetries INTEGER,verificationCode TEXT)";

    private static final String CREATE_TABLE_HISTORY = "CREATE TABLE History(_id INTEGER PRIMARY KEY AUTOINCREMENT, providerID TEXT, clientId TEXT,corelationID TEXT,step TEXT,returnCode INTEGER,returnMessage TEXT,type TEXT,returnDate TEXT, extraData TEXT)";

    private static final String CREATE_TABLE_LANGUAGE = "CREATE TABLE Language(_id INTEGER PRIMARY KEY AUTOINCREMENT, languageName TEXT, localizationFileChecksum TEXT, languageFilePath TEXT, languageISO TEXT)";

    /**
     * Set once by getInstance and never reset, so every caller shares one helper and its cached
     * connection.
     */
    private static DatabaseHelper instance = null;
    /**
     * Incremented on every open call and reset only when the singleton is built. The empty close
     * never lowers it.
     */
    public int openCount = 0;

    private DatabaseHelper(Context context) {
	// SQLiteOpenHelper compares 2 with the version stored in the file to choose onCreate,
	// onUpgrade or onDowngrade; the null factory means the default cursor factory.
	super(context, "BluePostBoxDB.db", null, 2);
	openCount = 0;
	LoggingUtil.debug(TAG,  "Database constructor");
    }

    /**
     * Static synchronized, so threads racing on first use still build one helper. The first call
     * needs BluePostBoxConfig to hold a context; keeping the application context stops the helper
     * from pinning an Activity.
     */
    public synchronized static DatabaseHelper getInstance() {

	if (instance == null) {
	    instance = new DatabaseHelper(BluePostBoxConfig.getContext().getApplicationContext());
	}
	return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

	LoggingUtil.debug(TAG, "onCreate()");

	// SQLiteOpenHelper wraps onCreate in a transaction, so if any statement throws, no tables
	// remain and the file stays at version 0 for the next attempt.
	db.execSQL(CREATE_TABLE_SETTINGS);

	db.execSQL(CREATE_TABLE_APP_RSA_KEYS);

	db.execSQL(CREATE_TABLE_PROVIDERS);

	db.execSQL(CREATE_TABLE_PROVIDER_INFO);

	db.execSQL(CREATE_TABLE_REGISTRATION_FIELD);

	db.execSQL(CREATE_TABLE_PROVIDER_REGISTRATION_STATUS);

	db.execSQL(CREATE_TABLE_UNPROCESSED_MESSAGES);

	db.execSQL(CREATE_TABLE_UNPUBLISHED_MESSAGES);

	// ReceivedData precedes Node, AdditionalInfo and Message, and Message precedes Attachment,
	// following the foreign key chain; Caption is the one child created ahead of its parent.
	db.execSQL(CREATE_TABLE_RECEIVED_DATA);

	db.execSQL(CREATE_TABLE_NODE);

	db.execSQL(CREATE_TABLE_CAPTION);

	db.execSQL(CREATE_TABLE_ADDITIONAL_INFO);

	db.execSQL(CREATE_TABLE_MESSAGE);
	
	db.execSQL(CREATE_TABLE_ATTACHMENT);
	
	db.execSQL(CREATE_TABLE_SEGMENT);

	db.execSQL(CREATE_TABLE_RECOVER_PASSWORD_STATUS);

	db.execSQL(CREATE_TABLE_HISTORY);

	db.execSQL(CREATE_TABLE_LANGUAGE);
    }

    /**
     * Migrates from version 1 to version 2 of data model.
     */
    private void upgradeToVersion2(SQLiteDatabase db) {
	/*
	 * ProviderRegistrationStatus table new columns
	 */
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderRegistrationStatus", " ADD COLUMN ",
		"returnMessage", " TEXT"));
	// Each call assembles an ALTER TABLE ADD COLUMN statement; existing rows get NULL or the
	// stated DEFAULT. A column that already exists makes execSQL throw, and because these calls
	// sit outside the try block, the error leaves onUpgrade and rolls back the whole upgrade
	// transaction.
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderRegistrationStatus", " ADD COLUMN ",
		"returnCode", " INTEGER"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderRegistrationStatus", " ADD COLUMN ",
		"startedDate", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderRegistrationStatus", " ADD COLUMN ",
		"availableRetries", " INTEGER"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderRegistrationStatus", " ADD COLUMN ",
		"date", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderRegistrationStatus", " ADD COLUMN ",
		"verificationCode", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderRegistrationStatus", " ADD COLUMN ",
		"deregistrationCorrelationID", " TEXT"));

	/*
	 * ProviderInfo table new columns
	 */
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"templateLanguage", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"checkSum", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"maxRetriesTwoStep", " INTEGER"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"updateTime", " TEXT"));

	/*
	 * New table RecoverPasswordStatus
	 */
	db.execSQL(CREATE_TABLE_RECOVER_PASSWORD_STATUS);

	/*
	 * AppRSAKeys table new columns
	 */
	db.execSQL(StrUtils.getString("ALTER TABLE ", "AppRSAKeys", " ADD COLUMN ",
		"clientId", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "AppRSAKeys", " ADD COLUMN ",
		"correlationId", " TEXT"));

	/*
	 * Providers table new columns
	 */
	db.execSQL(StrUtils.getString("ALTER TABLE ", "Providers", " ADD COLUMN ",
		"isDeleted", " boolean DEFAULT 0"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "Providers", " ADD COLUMN ",
		"requiresPassword", " boolean DEFAULT 0"));

	/*
	 * More ProviderInfo table new columns
	 */
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"description", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"longDescription", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"twoStepMessage", " TEXT"));
	db.execSQL(StrUtils.getString("ALTER TABLE ", "ProviderInfo", " ADD COLUMN ",
		"tosUrl", " TEXT"));

	/*
	 * New table RegistrationField
	 */
	db.execSQL(CREATE_TABLE_REGISTRATION_FIELD);

	/*
	 * If there is no data to be conserved
	 */
	Cursor cursor = null;

	try {
	    // Only ProviderRegistrationStatus is counted; Providers and ProviderInfo are dropped below
	    // whenever this table is empty, even if they hold rows.
	    cursor = db.rawQuery("SELECT  * FROM ProviderRegistrationStatus", null);

	    if ((cursor == null) || (cursor.getCount() == 0)) {

		/*
		 * Remove tables
		 */
		LoggingUtil.debug(TAG, ".onUpgrade() remove and recreate Providers and ProvidersInfo tables");

		// With no status rows, the three tables are dropped and rebuilt from the current CREATE
		// strings, which puts columns in fresh-install order. Example: a file with 3 Providers
		// rows and 0 status rows ends with all three tables empty.
		db.execSQL(StrUtils.getString("drop table ", "Providers"));

		db.execSQL(StrUtils.getString("drop table ", "ProviderInfo"));

		db.execSQL(StrUtils.getString("drop table ", "ProviderRegistrationStatus"));

		/*
		 * Recreate the tables with the new columns
		 */
		db.execSQL(CREATE_TABLE_PROVIDERS);

		db.execSQL(CREATE_TABLE_PROVIDER_INFO);

		db.execSQL(CREATE_TABLE_PROVIDER_REGISTRATION_STATUS);
	    }
	} catch (Exception e) {
	    // Errors from the count, drops or rebuilds are logged and not rethrown, so onUpgrade
	    // returns normally and the column additions above are committed with version 2.
	    LoggingUtil.debug(TAG, ".onUpgrade() exception occured");
	    e.printStackTrace();
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	LoggingUtil.debug(TAG, ".onUpgrade() Upgrading database from version " + oldVersion + " to " + newVersion
		+ ", which will alter the DB but trying to conserve the data");

	// Only the exact pair 1 and 2 runs anything; any other upgrade, say 2 to 3, executes no
	// statements while SQLiteOpenHelper still records the new version. Downgrades go to
	// onDowngrade, not overridden here, whose default throws.
	if ((oldVersion == 1) && (newVersion == 2)) {
	    upgradeToVersion2(db);
	}
    }
    
    /**
     * Small hack to delete the DB if needed
     * @param context 
     */
    public void deleteDatabase(Context context) {
    	
       // Removes the file named in the constructor through the given Context; the singleton, its
       // cached connection and openCount stay as they are.
       context.deleteDatabase("BluePostBoxDB.db");
	
    }

}
