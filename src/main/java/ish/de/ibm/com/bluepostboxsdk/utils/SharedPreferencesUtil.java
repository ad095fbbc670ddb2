package ish.de.ibm.com.bluepostboxsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;

/**
 * Utility class for getting and saving values in shared preferences.
 */
public class SharedPreferencesUtil {

    private static final String ACCESS_TOKEN = "accessToken";
    private static final String ACCESS_TOKEN_EXPIRY_TIME = "expiryTime";
    private static final String ACCESS_TOKEN_RECEIVED_DATE = "receivedDate";
    private static final String APP_ID_KEY = "AppId";
    private static final String DEVICE_TOKEN_KEY = "DeviceToken";
    private static final String LANGUAGES_LAST_UPDATE_TIME = "languagesLastUpdateTime";
    private static final String PROVIDERS_CHECK_SUM = "providersCheckSum";
    private static final String PROVIDERS_LAST_UPDATE_TIME = "providersLastUpdateTime";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String TEMP_APP_ID_KEY = "TempAppId";
    private static final String UPGRADE_REQUIRED = "upgrade_required";

    /**
     * The instance is created lazily and without synchronisation. A context must be set before the
     * first getInstance call.
     */
    private static SharedPreferencesUtil instance;
    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil() {
        // Every value lives in this one private preferences file, so clearSharePresf wipes all
        // keys, including the app id and tokens.
        mSharedPreferences = BluePostBoxConfig.getContext().getSharedPreferences("ish.de.ibm.com.bluepostboxsdk",
                Context.MODE_PRIVATE);
    }

    private String getDeviceTokenFromApi() {
        // The system ANDROID_ID serves as the device token.
        return Settings.Secure.getString(BluePostBoxConfig.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }

        return instance;
    }

    private static String getMACAddress() {
        WifiManager manager = (WifiManager) BluePostBoxConfig.getContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        return info.getMacAddress();
    }

    private void setDeviceToken() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

		String token = getDeviceTokenFromApi();
        // commit writes synchronously, so the token is on disk before init continues.
        editor.putString(DEVICE_TOKEN_KEY, token).commit();
    }

    /**
     * Sets different values needed by the SDK; like app id, device token.
     */
    public void init() {
        // set app id
        if (StrUtils.isNullOrEmpty(getAppId())) {
            // The app id is generated only once and kept until the preferences are cleared.
            // Calling init again changes nothing.
            String value = BluePostBoxSdkUtils.generateAppId();
            // getInstance returns this same object.
            getInstance().setAppId(value);
        }

        // set device token
        if (StrUtils.isNullOrEmpty(getDeviceToken())) {
            setDeviceToken();
        }
    }

    /**
     * Clears the shared preferences.
     */
    public void clearSharePresf() {
        // Removes every key. The next init creates a new app id.
        mSharedPreferences.edit().clear().commit();
    }

    /**
     * Returns access token.
     * 
     * @return access token
     */
    public String getAccessToken() {
        // Tokens default to null, so a missing token can be told apart from an empty one. The
        // other string values default to "".
        return mSharedPreferences.getString(ACCESS_TOKEN, null);
    }

    /**
     * Returns access token expiry time.
     * 
     * @return access token expiry time
     */
    public long getAccessTokenExpiryTime() {
        // 0 means no expiry time has been stored.
        return mSharedPreferences.getLong(ACCESS_TOKEN_EXPIRY_TIME, 0);
    }

    /**
     * Returns access token received date.
     * 
     * @return access token received date
     */
    public long getAccessTokenReceivedDate() {
        // 0 means no date has been stored.
        return mSharedPreferences.getLong(ACCESS_TOKEN_RECEIVED_DATE, 0);
    }

    /**
     * Returns app id.
     * 
     * @return app id
     */
    public String getAppId() {
        return mSharedPreferences.getString(APP_ID_KEY, "");
    }

    /**
     * Returns device token.
     * 
     * @return device token
     */
    public String getDeviceToken() {
        return mSharedPreferences.getString(DEVICE_TOKEN_KEY, "");
    }

    /**
     * Returns languages last update time.
     * 
     * @return languages last update time
     */
    public long getLanguagesLastUpdateTime() {
        // 0 means the languages have never been updated.
        return mSharedPreferences.getLong(LANGUAGES_LAST_UPDATE_TIME, 0l);
    }

    /**
     * Returns providers checksum.
     * 
     * @return providers check sum
     */
    public String getProvidersCheckSum() {
        return mSharedPreferences.getString(PROVIDERS_CHECK_SUM, "");
    }

    /**
     * Returns providers last update time.
     * 
     * @return providers last update time
     */
    public long getProvidersLastUpdateTime() {
        // 0 means the providers have never been updated.
        return mSharedPreferences.getLong(PROVIDERS_LAST_UPDATE_TIME, 0l);
    }

    public String getRefreshToken() {
        return mSharedPreferences.getString(REFRESH_TOKEN, null);
    }

    /**
     * Returns the temporary application identifier.
     * 
     * @return temporary application identifier
     */
    public String getTempAppId() {
        return mSharedPreferences.getString(TEMP_APP_ID_KEY, "");
    }

    /**
     * Returns the flag that tells if an upgrade is required for the device.
     * 
     * @return true if an upgrade is required, false otherwise
     */
    public boolean getUpgradeRequired() {
        return mSharedPreferences.getBoolean(UPGRADE_REQUIRED, false);
    }

    /**
     * Removes the temporary app id stored in shared preferences.
     */
    public void removeTempId() {
        mSharedPreferences.edit().remove(TEMP_APP_ID_KEY).commit();
    }

    /**
     * Sets the access token value.
     * 
     * @param accessToken access token value to be set
     */
    public void setAccessToken(String accessToken) {
        // Every setter uses commit, which blocks until the value is written. Passing null removes
        // the key, so getAccessToken returns null again.
        mSharedPreferences.edit().putString(ACCESS_TOKEN, accessToken).commit();
    }

    /**
     * Sets access token expiry time.
     * 
     * @param expiryTime to be set
     */
    public void setAccessTokenExpiryTime(long expiryTime) {
        mSharedPreferences.edit().putLong(ACCESS_TOKEN_EXPIRY_TIME, expiryTime).commit();
    }

    /**
     * Set the date in which access token is received.
     * 
     * @param receivedDate for access token
     */
    public void setAccessTokenReceivedDate(long receivedDate) {
        mSharedPreferences.edit().putLong(ACCESS_TOKEN_RECEIVED_DATE, receivedDate).commit();
    }

    /**
     * Saves app id into shared preferences.
     * 
     * @param appId application identifier
     */
    public void setAppId(String appId) {
        mSharedPreferences.edit().putString(APP_ID_KEY, appId).commit();
    }

    /**
     * Sets languages last update time.
     * 
     * @param languagesLastUpdateTime time when languages where updated last time
     */
    public void setLanguagesLastUpdateTime(long languagesLastUpdateTime) {
        mSharedPreferences.edit().putLong(LANGUAGES_LAST_UPDATE_TIME, languagesLastUpdateTime).commit();
    }

    /**
     * Sets providers check sum.
     * 
     * @param providersCheckSum for providers
     */
    public void setProvidersCheckSum(String providersCheckSum) {
        mSharedPreferences.edit().putString(PROVIDERS_CHECK_SUM, providersCheckSum).commit();
    }

    /**
     * Sets providers last update time.
     * 
     * @param providersLastUpdateTime for providers
     */
    public void setProvidersLastUpdateTime(long providersLastUpdateTime) {
        mSharedPreferences.edit().putLong(PROVIDERS_LAST_UPDATE_TIME, providersLastUpdateTime).commit();
    }

    /**
     * Sets refresh token
     *
     * @param refreshToken received
     */
    public void setRefreshToken(String refreshToken) {
        // Passing null removes the key, so getRefreshToken returns null.
        mSharedPreferences.edit().putString(REFRESH_TOKEN,refreshToken).commit();
    }

    /**
     * Sets temporary app id into shared preferences.
     * 
     * @param tempId application id holder
     */
    public void setTempAppId(String tempId) {
        mSharedPreferences.edit().putString(TEMP_APP_ID_KEY, tempId).commit();
    }

    /**
     * Sets the upgrade required flag value.
     * 
     * @param upgradeRequired tells if an upgrade is required or not
     */
    public void setUpgradeRequired(boolean upgradeRequired) {
        mSharedPreferences.edit().putBoolean(UPGRADE_REQUIRED, upgradeRequired).commit();
    }
}
