/*
 * Maps ReceivedData rows to and from objects and looks rows up by _id. The session key is held in
 * two forms. toContentValues Base64-decodes the caller's key and stores the CryptoFacade
 * encryption of those bytes. cursorToReceivedData decrypts the stored value and re-encodes it as
 * Base64, so a key written by either overload comes back in the same Base64 form. Reads go through
 * the open() and database handle inherited from DatabaseController.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysColumns;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.document.ServerData;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

/**
 * Access to the "ReceivedData" table.
 * Reads ReceivedData rows; the session key column holds the output of CryptoFacade, while callers
 * see it as plain Base64.
 */
public class ReceivedDataDao extends DatabaseController implements AppRsaKeysColumns {

	
	private static ReceivedDataDao instance = null;
	private ReceivedDataDao() {
	}
	
	private static final String TAG = ReceivedDataDao.class.getName();
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static ReceivedDataDao getInstance(){
		if(instance == null){
			instance = new ReceivedDataDao();
		}
		return instance;
	}
	
	/**
	 * Reads one row at the cursor's current position; getColumnIndexOrThrow throws if any of the
	 * five columns is absent from the query.
	 */
	private ReceivedData cursorToReceivedData(Cursor cursor) {
		ReceivedData receivedData = new ReceivedData();
		int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		String clientId = cursor.getString(cursor.getColumnIndexOrThrow("clientID"));
		String providerId = cursor.getString(cursor.getColumnIndexOrThrow("providerID"));
		String sentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentDate"));
		String sessionKey = cursor.getString(cursor.getColumnIndexOrThrow("sessionKey"));
		// the session key is stored encrypted; hand it out as plain Base64
		sessionKey = CryptoUtil.base64Encode(CryptoFacade.getInstance().decryptBase64Bytes(sessionKey));
		receivedData.setClientID(clientId);
		receivedData.setId(_id);
		receivedData.setProviderID(providerId);
		receivedData.setSentDate(sentDate);
		receivedData.setSessionKey(sessionKey);
		return receivedData;
	}
	
	
	/**
	 * _id is not put into the values, so they carry only the four data columns.
	 */
	public ContentValues toContentValues(ReceivedData data){
		ContentValues values = new ContentValues();
		values.put("clientID", data.getClientID());
		values.put("providerID", data.getProviderID());
		values.put("sentDate", data.getSentDate());
		values.put("sessionKey", CryptoFacade.getInstance().encryptBytesToString(CryptoUtil.base64Decode(data.getSessionKey())));
		return values;
		
	}

	/**
	 * Uses the same column mapping and session key encryption as the ReceivedData overload, but
	 * takes the fields from a ServerData.
	 */
	public ContentValues toContentValues(ServerData serverData){
		ContentValues contentValues = new ContentValues();
		contentValues.put("clientID", serverData.getClientID());
		contentValues.put("providerID", serverData.getProviderID());
		contentValues.put("sentDate", serverData.getSentDate());
		contentValues.put("sessionKey", CryptoFacade.getInstance().encryptBytesToString(CryptoUtil.base64Decode(serverData.getSessionKey())));
		return contentValues;
	}

	public ReceivedData findById(int id){
		ReceivedData data = null;
		Cursor cursor = null;
		open();
		try{
			// A null column list selects every column, which cursorToReceivedData needs; the id is
			// built into the where clause instead of being passed as a selection argument.
			cursor = database.query("ReceivedData", null, StrUtils.getString("_id", "=", id), null, null, null, null);
			// Only the first matching row is read, and the method returns null when no row
			// matches.
			if(cursor != null && cursor.moveToFirst()){
				data = cursorToReceivedData(cursor);
			}
			
		}catch(Exception e){
			// The exception is rethrown unchanged, and the finally block still closes the cursor.
			throw e;
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return data;
	}

	@Override
	protected String getTableName() {
		return "ReceivedData";
	}

}
