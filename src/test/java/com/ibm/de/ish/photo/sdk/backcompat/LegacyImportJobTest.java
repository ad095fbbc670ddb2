package com.ibm.de.ish.photo.sdk.backcompat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.sqlite.SQLiteDatabase;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import java.io.File;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import apphost.AppHost;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityAPI;

/**
 * An update over an old install: the old app's databases (ISHSettings with its key material, ISHdata
 * at version 5 with a sent bill of one photo and a letter) lie on the device before the app starts;
 * the start imports them, and the history lists the submission and the letter.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LegacyImportJobTest {

    private static final byte[] SALT = "old-install-salt".getBytes(UTF_8);
    private static final byte[] IV = "old-install-iv16".getBytes(UTF_8);

    /** The AES key the old app made from a secret: PBKDF2 (HMAC-SHA1, one round, 256 bits) over its base64, with the salt. */
    private static byte[] key(byte[] secret) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(SecurityAPI.toBase64(secret).toCharArray(), SALT, 1, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    private static String encrypted(byte[] appKey, String text) throws Exception {
        return SecurityAPI.toBase64(SecurityAPI.encrypt(text.getBytes(UTF_8), key(appKey), IV));
    }

    @Test
    public void oldSubmissionAndLetterAreImportedIntoTheHistory() throws Exception {
        File databases = new File(RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("com.ibm.de.ish.photo.gui.core-dataDir").toFile(), "databases");
        databases.mkdirs();
        // The old app wrote them before this app's process starts: SQLite opens without asking the
        // (not yet created) app for its WAL settings, as it does when no app is there.
        ReflectionHelpers.callStaticMethod(Class.forName("android.database.sqlite.SQLiteCompatibilityWalFlags"), "init",
                ReflectionHelpers.ClassParameter.from(String.class, null));
        byte[] pass = "old-pass".getBytes(UTF_8);
        byte[] appKey = new byte[32];
        new SecureRandom().nextBytes(appKey);
        // The app key is kept under the master key: SHA-512 over the pass followed by the salt.
        byte[] master = SecurityAPI.sha512Hash("old-passold-install-salt".getBytes(UTF_8));
        SQLiteDatabase settings = SQLiteDatabase.openOrCreateDatabase(new File(databases, "ISHSettings"), null);
        settings.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, settingKey TEXT, settingValue TEXT)");
        String[][] rows = {{"appKey", SecurityAPI.toBase64(SecurityAPI.encrypt(appKey, key(master), IV))},
                {"ivLocal", SecurityAPI.toBase64(IV)}, {"pass", SecurityAPI.toBase64(pass)}, {"salt", SecurityAPI.toBase64(SALT)}};
        for (String[] row : rows) {
            settings.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES (?, ?)", row);
        }
        settings.setVersion(1);
        settings.close();

        SQLiteDatabase data = SQLiteDatabase.openOrCreateDatabase(new File(databases, "ISHdata"), null);
        data.execSQL("CREATE TABLE bills (_id INTEGER PRIMARY KEY, billBatchId TEXT, encryptedKey BLOB, billSentTs INTEGER, billItemId TEXT,"
                + " billEaBarcodeTaken INTEGER, billEpBarcodeTaken INTEGER, billPhotoTaken INTEGER, billBarcodeEaValue TEXT, billBarcodeEpValue TEXT)");
        data.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY, parentBillID INTEGER, itemID TEXT, sentDate INTEGER, photoPath TEXT, pageSentToServer INTEGER)");
        data.execSQL("CREATE TABLE folder (_id INTEGER PRIMARY KEY, ID TEXT, name TEXT, batchCorrelationID TEXT, sequenceNo TEXT)");
        data.execSQL("CREATE TABLE metainfo (_id INTEGER PRIMARY KEY, batchCorrelationID TEXT, description TEXT, key TEXT, value TEXT, importance INTEGER,"
                + " referenceType INTEGER, sequenceNo INTEGER, type INTEGER, hidden INTEGER, reference TEXT)");
        data.execSQL("CREATE TABLE messages2 (_id INTEGER PRIMARY KEY, ID INTEGER, sentTS TEXT, subject TEXT, contextIdentifier TEXT, contextIdentifierType INTEGER,"
                + " highImportance INTEGER, type INTEGER, read INTEGER, shortMsg TEXT, detailMsg TEXT, addressType INTEGER, address TEXT)");
        data.execSQL("CREATE TABLE attachment (_id INTEGER PRIMARY KEY, address TEXT, fileName TEXT, contentType TEXT, contentId TEXT)");
        byte[] submissionKey = new byte[32];
        data.execSQL("INSERT INTO bills VALUES (1, 'B-1', ?, 1500000000000, 'item-1', 0, 0, 1, '', '')",
                new Object[]{SecurityAPI.encrypt(submissionKey, key(appKey), IV)});
        data.execSQL("INSERT INTO pages VALUES (1, 1, 'part-1', 1500000000000, '/data/old/page1.png', 1)");
        data.execSQL("INSERT INTO messages2 VALUES (1, 7, '1500000100000', ?, 'L-1', 2, 0, 1, 0, ?, ?, 0, 'B-1')",
                new Object[]{encrypted(appKey, "Ihr Bescheid"), encrypted(appKey, "Bescheid"), encrypted(appKey, "Die Erstattung ist angewiesen.")});
        data.setVersion(5);
        data.close();

        AppHost host = new AppHost();
        host.launch();
        host.registerToMain(null);
        host.click(R.id.main_history_btn);
        host.runUntilScreen(HistoryScreenActv.class, 20_000);
        host.runUntil("the imported letter", 20_000, () -> host.listRow(R.id.container, "Ihr Bescheid") != null);
        assertNotNull(host.listRow(R.id.container, host.app().getString(R.string.history_row_photos_uploaded, 1, 1)));
        assertFalse(SharedPreferencesManager.getInstance().getIsBackCompatImportRequired());
    }
}
