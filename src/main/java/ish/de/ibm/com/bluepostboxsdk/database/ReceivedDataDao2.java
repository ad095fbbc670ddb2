package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;

import ish.de.ibm.com.bluepostboxsdk.database2.AppRsaKeysColumns;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.model.document.ServerData;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;

/**
 * Access to the "ReceivedData" table.
 */
public class ReceivedDataDao2 extends DatabaseController implements AppRsaKeysColumns{

    private static ReceivedDataDao2 instance = null;

    private ReceivedDataDao2() {
    }

    public static ReceivedDataDao2 getInstance() {
        if (instance == null) {
            instance = new ReceivedDataDao2();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "ReceivedData";
    }

    public ContentValues toContentValues(ServerData serverData){
        ContentValues contentValues = new ContentValues();
        contentValues.put("clientID", serverData.getClientID());
        contentValues.put("providerID", serverData.getProviderID());
        contentValues.put("sentDate", serverData.getSentDate());
        // The session key arrives base64-encoded. It is decoded to raw bytes and stored only in
        // the form CryptoFacade returns, so readers must reverse that encryption before use.
        contentValues.put("sessionKey", CryptoFacade.getInstance().encryptBytesToString(CryptoUtil.base64Decode(serverData.getSessionKey())));
        return contentValues;
    }
}
