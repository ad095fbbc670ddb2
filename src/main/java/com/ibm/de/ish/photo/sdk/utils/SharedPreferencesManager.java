/*
 * Process-wide singleton over a private SharedPreferences file. It holds counters, the
 * authorization key, restore and upgrade flags, a test email and the vsnr. Every write commits
 * synchronously before returning. It also reads a second preferences store, "DataStore", for
 * values kept by the older app. SdkConfig must hold an app context before the first getInstance
 * call.
 */
package com.ibm.de.ish.photo.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ibm.de.ish.photo.sdk.SdkConfig;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

public class SharedPreferencesManager {
    private static SharedPreferencesManager instance;
    private SharedPreferences mSharedPreferences;
    /**
     * The file is named after the class's fully qualified name, so renaming or moving the class
     * points at a new, empty file.
     */
    private static String SHARED_PREFERENCES_NAME = SharedPreferencesManager.class.getName();
    /**
     * Preferences store of the older app, read only by the *FromOldApp getters.
     */
    private static String SHARED_PREFERENCES_NAME_OLD_APP = "DataStore"; //$NON-NLS-1$

    private static final String NEXT_INDEX_KEY = "next_index"; //$NON-NLS-1$
    private static final String NEXT_FILE_INDEX_KEY = "next_file_index"; //$NON-NLS-1$
    private static final String IS_BACK_COMPAT_IMPORT_REQUIRED = "isBackCompatImportRequired"; //$NON-NLS-1$
    private static final String AUTHORIZATION_KEY = "authorization"; //$NON-NLS-1$
    private static final String IS_RESTORED = "isrestored"; //$NON-NLS-1$
    private static final String TEST_EMAIL = "testEmail"; //$NON-NLS-1$
    private static final String VSNR_KEY = "vsnr"; //$NON-NLS-1$

    /** Version upgrade stuff */
    private static final String MUST_UPGRATED_FROM_V1_TO_V2 = "mustUpgradedFromV1ToV2"; //$NON-NLS-1$
    private static final String IS_UPGRATED_FROM_FIRST_VERSION = "isUpgradedFromFirstVersion"; //$NON-NLS-1$

    private static final String OLD_DEVICE_TOKEN_KEY = "deviceToken"; //$NON-NLS-1$

    /**
     * Calls SdkConfig.getAppContext() at once, so the context must already be set.
     */
    private SharedPreferencesManager() {
        mSharedPreferences = SdkConfig.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Created lazily on first call and reused afterwards.
     */
    public static SharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    public String getAuthorizationKey() {
        String authKeyReceived = mSharedPreferences.getString(AUTHORIZATION_KEY, ""); //$NON-NLS-1$
        return authKeyReceived;
    }

    /**
     * Reads, increments and persists, so the first call returns 1, then 2, and so on. This counter
     * is separate from getNextIndex.
     */
    public int getNextFileIndex() {
        int fileIndex = mSharedPreferences.getInt(NEXT_FILE_INDEX_KEY, 0) + 1;
        mSharedPreferences.edit().putInt(NEXT_FILE_INDEX_KEY, fileIndex).commit();
        return fileIndex;
    }

    /**
     * Same increment-and-commit scheme as getNextFileIndex, on its own key.
     */
    public int getNextIndex() {
        int index = mSharedPreferences.getInt(NEXT_INDEX_KEY, 0) + 1;
        mSharedPreferences.edit().putInt(NEXT_INDEX_KEY, index).commit();
        return index;
    }

    public boolean getIsBackCompatImportRequired() {
        return mSharedPreferences.getBoolean(IS_BACK_COMPAT_IMPORT_REQUIRED, false);
    }

    public void setAuthorizationKey(String authKey) {
        mSharedPreferences.edit().putString(AUTHORIZATION_KEY, authKey).commit();
    }

    public void setIsBackCompatImportRequired(boolean isBackCompatImportRequired) {
        mSharedPreferences.edit().putBoolean(IS_BACK_COMPAT_IMPORT_REQUIRED, isBackCompatImportRequired).commit();
    }

    public boolean isRestored() {
        return mSharedPreferences.getBoolean(IS_RESTORED, false);
    }

    public void setIsRestored(boolean isRestored) {
        mSharedPreferences.edit().putBoolean(IS_RESTORED, isRestored).commit();
    }

    /**
     * On a miss, falls back to the default registration's client ID and caches it. With no
     * registration, "" is stored, so the lookup repeats on later calls.
     */
    public String getVsnr() {
        String vsnr = mSharedPreferences.getString(VSNR_KEY, ""); //$NON-NLS-1$
        if (StrUtils.isNullOrEmpty(vsnr)) {
            vsnr = getVsnrFromBpbRegistration();
            setVsnr(vsnr);
        }
        return vsnr;
    }

    public void setVsnr(String vsnr) {
        mSharedPreferences.edit().putString(VSNR_KEY, vsnr).commit();
    }

    /**
     * Returns "" when there is no default registration.
     */
    private String getVsnrFromBpbRegistration() {
        String vsnr = ""; //$NON-NLS-1$
        BluePostBoxSDK bpb = BluePostBoxSDK.getInstance();
        RegistrationStatus defaultRegistration = bpb.getDefaultRegistration();
        if (defaultRegistration != null) {
            vsnr = defaultRegistration.getClientId();
        }
        return vsnr;
    }

    /**
     * Reads key "VSNR" from the old app's store; returns "" when it is absent.
     */
    public String getVsnrFromOldApp() {
        SharedPreferences sharedPreferences = SdkConfig.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME_OLD_APP, Context.MODE_PRIVATE);
        String vsnr = sharedPreferences.getString("VSNR", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return vsnr;
    }

    public String getDeviceTokenFromOldApp() {
        SharedPreferences sharedPreferences = SdkConfig.getAppContext().getSharedPreferences(SHARED_PREFERENCES_NAME_OLD_APP, Context.MODE_PRIVATE);
        String deviceToken = sharedPreferences.getString(OLD_DEVICE_TOKEN_KEY, ""); //$NON-NLS-1$ //$NON-NLS-2$
        return deviceToken;
    }

    public String getTestEmail() {
        String result = mSharedPreferences.getString(TEST_EMAIL, ""); //$NON-NLS-1$
        return result;
    }

    public void setTestEmail(String email) {
        mSharedPreferences.edit().putString(TEST_EMAIL, email).commit();
    }

    /**
     * Security.decryptAESKey reads this to decide whether the correlation ID takes part in the
     * private-key lookup.
     */
    public boolean getIsUpgradedFromFirstVersion() {
        return mSharedPreferences.getBoolean(IS_UPGRATED_FROM_FIRST_VERSION, false);
    }

    public void setIsUpgratedFromFirstVersion(boolean isUpgraded) {
        mSharedPreferences.edit().putBoolean(IS_UPGRATED_FROM_FIRST_VERSION, isUpgraded).commit();
    }

    public boolean getMustUpgradeFromV1ToV2() {
        return mSharedPreferences.getBoolean(MUST_UPGRATED_FROM_V1_TO_V2, false);
    }

    public void setMustUpgradeFromV1ToV2(boolean mustUpgrade) {
        mSharedPreferences.edit().putBoolean(MUST_UPGRATED_FROM_V1_TO_V2, mustUpgrade).commit();
    }

    /**
     * Clears only this class's file, not the old app's store. Counters restart at 1 and getVsnr
     * refetches.
     */
    public void clearSharePresf() {
        mSharedPreferences.edit().clear().commit();
    }
}
