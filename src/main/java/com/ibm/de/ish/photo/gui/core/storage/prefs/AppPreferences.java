/*
 * Keeps app settings in one private SharedPreferences file behind a lazily created singleton. Each
 * setter writes one key through a fresh editor and apply, which updates memory at once and writes
 * to disk in the background. Each getter returns a fixed default when its key is absent. Two
 * objects, the password recovery state and the registration data, are stored as Gson JSON strings.
 * The first getInstance call needs PhotoApplication.getAppContext to return a context.
 */
package com.ibm.de.ish.photo.gui.core.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ibm.de.ish.photo.gui.core.PhotoApplication;
import com.ibm.de.ish.photo.gui.core.fragments.register.model.SavedRegistrationData;
import com.ibm.de.ish.photo.gui.core.model.PasswordRecoveryState;

public class AppPreferences {

    private static final String APP_PREFERENCES = "BluePostBoxApplication";

    private static final String LOCK_SCREEN_ERROR_COUNT = "LOCK_SCREEN_ERROR_COUNT";
    private static final String RECOVER_PASSWORD_ERROR_COUNTER = "RECOVER_PASSWORD_ERROR_COUNTER";
    private static final String REGISTER_DATA = "REGISTER_DATA";
    private static final String MAIN_SCREEN_FIRST_VISIT_STATE = "MAIN_SCREEN_FIRST_VISIT_STATE";
    private static final String CAMERA_MEGAPIXELS_CHECK_DONE_KEY = "CAMERA_MEGAPIXELS_CHECK_DONE_KEY";
    private static final String MEGAPIXELS_KEY = "MEGAPIXELS_KEY";
    private static final String GCM_REGISTER_ID = "GCM_REGISTER_ID";
    private static final String REGISTER_READ_DIALOG = "REGISTER_READ_DIALOG";

    private SharedPreferences preferences;
    /**
     * Replaced by a fresh editor at the start of every setter, so no pending edit carries over
     * from one call to the next.
     */
    private SharedPreferences.Editor editor;
    private static AppPreferences instance;

    private AppPreferences() {
        preferences = PhotoApplication.getAppContext().getSharedPreferences(
                APP_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call still create only one instance.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    public void setRegisterReadDialog(boolean hide) {
        editor = preferences.edit();
        editor.putBoolean(REGISTER_READ_DIALOG, hide);
        editor.apply();
    }

    public boolean isRegisterReadDialog() {
        // Defaults to true when never set, unlike the other boolean flags here, which default to
        // false.
        return preferences != null ? preferences.getBoolean(REGISTER_READ_DIALOG, true) : false;
    }

    public void setCameraMegapixelsCheckDone(boolean done) {
        editor = preferences.edit();
        editor.putBoolean(CAMERA_MEGAPIXELS_CHECK_DONE_KEY, done);
        editor.apply();
    }

    public void setGcmRegisterId(String gcm) {
        editor = preferences.edit();
        editor.putString(GCM_REGISTER_ID, gcm);
        editor.apply();
    }

    public String getGcmRegisterId() {
        // Null until an id has been stored.
        return preferences != null ? preferences.getString(GCM_REGISTER_ID, null) : null;
    }

    public boolean isCameraMegapixelsCheckDone() {
        return preferences != null ? preferences.getBoolean(CAMERA_MEGAPIXELS_CHECK_DONE_KEY, false)
                : false;
    }

    public void setMegapixelsEnabled(boolean enabled) {
        editor = preferences.edit();
        editor.putBoolean(MEGAPIXELS_KEY, enabled);
        editor.apply();
    }

    public boolean isMegapixelsEnabled() {
        return preferences != null ? preferences.getBoolean(MEGAPIXELS_KEY, false) : false;
    }

    public void setLockScreenErrorCount(int errorCount) {
        editor = preferences.edit();
        editor.putInt(LOCK_SCREEN_ERROR_COUNT, errorCount);
        editor.apply();
    }

    public int getLockScreenErrorCount() {
        return preferences != null ? preferences.getInt(LOCK_SCREEN_ERROR_COUNT, 0) : 0;
    }

    public void setRecoverPasswordErrorCounter(PasswordRecoveryState errorCounter) {
        Gson gson = new Gson();
        // Gson serializes all four fields by reflection, e.g. {"failureCount":2,...} plus the
        // three timestamps; a null argument is stored as the string null.
        String json = gson.toJson(errorCounter);
        editor = preferences.edit();
        editor.putString(RECOVER_PASSWORD_ERROR_COUNTER, json);
        editor.apply();
    }

    public PasswordRecoveryState getRecoverPasswordErrorCounter() {
        Gson gson = new Gson();
        // When nothing was saved the stored string is null and Gson.fromJson returns null, so
        // callers must handle a null state.
        return preferences != null ? gson.fromJson(
                preferences.getString(RECOVER_PASSWORD_ERROR_COUNTER, null),
                PasswordRecoveryState.class) : null;
    }

    public void setRegistrationData(SavedRegistrationData registrationData) {
        Gson gson = new Gson();
        String json = gson.toJson(registrationData);
        editor = preferences.edit();
        editor.putString(REGISTER_DATA, json);
        editor.apply();
    }

    public SavedRegistrationData getRegistrationData() {
        Gson gson = new Gson();
        // Returns null in the same way when no registration data has been saved.
        return preferences != null ? gson.fromJson(preferences.getString(REGISTER_DATA, null),
                SavedRegistrationData.class) : null;
    }

    public void setMainScreenFirstVisit(boolean mainScreenFirstVisit) {
        editor = preferences.edit();
        editor.putBoolean(MAIN_SCREEN_FIRST_VISIT_STATE, mainScreenFirstVisit);
        editor.apply();
    }

    public boolean isMainScreenFirstVisit() {
        return preferences != null ? preferences.getBoolean(MAIN_SCREEN_FIRST_VISIT_STATE, false) : false;
    }

    public void clearAll() {
        // commit writes synchronously and removes every key in this file, registration data and
        // counters included; its boolean success result is ignored.
        preferences.edit().clear().commit();
    }

}
