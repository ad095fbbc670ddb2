/*
 * Keeps string settings as key/value rows of the settings table. Named setters, getters and delete
 * methods for fixed keys all go through insertSetting, getSetting and deleteSetting. Setters
 * always insert a new row and never update an existing one. Getters return the settingValue of the
 * first row the query yields for that key, or null when there is none.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.database2.HistoryColumns;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class SettingsDao extends DatabaseController implements HistoryColumns {
	
	private static final String TAG = SettingsDao.class.getName();
	private static SettingsDao instance = null;
	private SettingsDao() {
	}

	public static SettingsDao getInstance() {
		if (instance == null) {
			instance = new SettingsDao();
		}
		return instance;
	}


	/**
	 * Uses insert and not insertOrThrow, so a failed write shows up as false, since insert returns
	 * -1. A caught SQLException is only logged, and success means a row id above zero.
	 */
	private boolean insertSetting(String key, String value) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put("settingKey", key);
		values.put("settingValue", value);
		open();
		try {
			success = database.insert("settings", null, values) > 0;
			LoggingUtil.info(TAG, "Insert setting with title: " + key + " returned " + success);
		} catch (SQLException e) {
			LoggingUtil.error(TAG, "Exception while inserting setting with title:" + key + " " + e);
		}
		
		return success;
	}
	
	/**
	 * Gives the first matching row's value. A stored NULL and a missing key both return null.
	 */
	private synchronized String getSetting(String key) throws SQLException {
		String value = null;
		Cursor cursor = null;
		open();
		try {
			cursor = database.query("settings", new String[] {"_id", "settingKey", "settingValue"},
					StrUtils.getString("settingKey", "=?"), new String[] { key }, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndexOrThrow("settingValue"));
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return value;
	}
	
	private boolean deleteSetting(String key) {
		open();
		// Returns true when at least one row was removed. Every row with the key is deleted,
		// including several rows left by repeated calls to the same setter.
		return database.delete("settings", StrUtils.getString("settingKey", "=?"), new String[] { key }) > 0;
	}

	/**
	 * Adds a Pass row without removing any earlier one.
	 */
	public boolean setPass(String pass) {
		return insertSetting("Pass", pass);
	}
	

	@Override
	protected String getTableName() {
		return "settings";
	}
	

	public boolean setAppKey(String appKey) {
		return insertSetting("AppKey", appKey);
	}
	

	public boolean setAppKeyTmp(String tmpAppKey) {
		return insertSetting("AppKeyTmp", tmpAppKey);
	}
	

	public boolean setAppKeyHash(String appKeyHash) {
		return insertSetting("AppKeyHash", appKeyHash);
	}
	
	public boolean setAppKeyHashTmp(String appKeyHashTmp) {
		return insertSetting("AppKeyHashTmp", appKeyHashTmp);
	}
	
	/**
	 * IvLocal, like Salt, can be set and read through this class but has no delete method here.
	 */
	public boolean setIvLocal(String localIv) {
		return insertSetting("IvLocal", localIv);
	}

	public synchronized String getPass() {
		return getSetting("Pass");
	}

	public boolean setSalt(String salt) {
		return insertSetting("Salt", salt);
	}
	
	public synchronized String getAppKey() {
		return getSetting("AppKey");
	}

	public boolean setNewPass(String newPass) {
		return insertSetting("NewPass", newPass);
	}

	public synchronized String getAppKeyTmp() {
		return getSetting("AppKeyTmp");
	}

	public synchronized String getAppKeyHash() {
		return getSetting("AppKeyHash");
	}

	public synchronized String getAppKeyHashTmp() {
		return getSetting("AppKeyHashTmp");
	}

	public synchronized String getIvLocal() {
		 return getSetting("IvLocal");
	}
	
	public synchronized String getSalt() {
		return getSetting("Salt");
	}
	
	public synchronized String getNewPass() {
		return getSetting("NewPass");
	}

	public boolean deletePass() {
		return deleteSetting("Pass");
	}
	
	public boolean deleteAppKey() {
		return deleteSetting("AppKey");
	}
	
	public boolean deleteAppKeyTmp() {
		return deleteSetting("AppKeyTmp");
	}

	public boolean deleteAppKeyHash() {
		return deleteSetting("AppKeyHash");
	}

	public boolean deleteAppKeyHashTmp() {
		return deleteSetting("AppKeyHashTmp");
	}

	public boolean deleteNewPass() {
		return deleteSetting("NewPass");
	}

}
