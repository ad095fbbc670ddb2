/*
 * Gives the app access to the stored user, registration data held by BluePostBoxSDK, network
 * checks and version strings. Slower work runs in PhotoSdkTask background tasks, each reporting to
 * its callback: reachability checks, fetching the phone-callback configuration and saving
 * registration data. The getters and clearUser run directly on the calling thread. toUser builds
 * the user record from registration data, UserDao stores it, and getUser reads it back.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import com.ibm.de.ish.photo.sdk.database.UserDao;
import com.ibm.de.ish.photo.sdk.callbacks.InfoCallback;
import com.ibm.de.ish.photo.sdk.callbacks.PhonecallDataCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.connection.ServerPinger;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.User;
import com.ibm.de.ish.photo.sdk.network.bo.BoPhoneCallbackConfigResponse;
import com.ibm.de.ish.photo.sdk.network.sync.PhoneCallbackConfigFetcher;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

/**
 * Bridge for user data, connectivity checks and version information.
 */
public class UserBridge extends BridgeBase {

    private static final String LOG_TAG = UserBridge.class.getName();

    private static UserBridge instance = null;

    private UserBridge() {
    }

    public static synchronized UserBridge getInstance() {
        if (instance == null) {
            instance = new UserBridge();
        }

        return instance;
    }

    /**
     * Copies four known keys from the registration's key/value pairs into a User, matching names
     * case-insensitively; unknown keys are ignored and a repeated key keeps its last value.
     * Example: pairs ("FIRSTNAME","a") and ("birthday","b") set the first name to a and the date
     * of birth to b, and leave last name and vsnr unset. A null registration yields null, not an
     * empty User.
     */
    private User toUser(RegistrationData registrationData) {
        User result = new User();

        if (registrationData == null) {
            result = null;
        } else {
            for (@SuppressWarnings("rawtypes") Pair item : registrationData.getData()) {
                if (((String) item.first).equalsIgnoreCase("firstName")) {
                    result.setFirstName((String) item.second);
                } else if (((String) item.first).equalsIgnoreCase("lastName")) {
                    result.setLastName((String) item.second);
                } else if (((String) item.first).equalsIgnoreCase("birthday")) {
                    result.setDateOfBirth((String) item.second);
                } else if (((String) item.first).equalsIgnoreCase("vsnr")){
                    result.setVsnr((String) item.second);
                }
            }
        }
        return result;
    }

    /**
     * Returns OK when device online and server is reachable.
     *
     * @param callback called on success or failure.
     */
    public void checkInternetConnection(final InfoCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("unique_action_key", "unique_action_check_internet_connection");
        new PhotoSdkTask(bundle, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // Same test as ensureOnline, but this task does not call ensureInitialised, so the
                // check does not depend on the SDK configuration being set.
                if (!ServerPinger.getInstance().isNetworkAvailable() || !ServerPinger.getInstance().isServerUp()) {
                    throw PhotoSdkException.noInternetConnectionException();
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse response) {
                if(callback != null) {
                    if (response != null && response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else {
                        Response<String> finalResponse = new Response<>();
                        finalResponse.setBody("OK");
                        callback.onSuccess(finalResponse);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches the phone callback configuration from the server.
     *
     * @param callback called when the configuration has been downloaded or either connection or
     *                 server error occurs.
     */
    public void fetchPhonecallConfig(final PhonecallDataCallback callback) {

        new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public BoPhoneCallbackConfigResponse executeInBackground() throws Exception {
                // Initialisation is checked before connectivity, so an unconfigured SDK reports
                // the initialisation error even when offline.
                ensureInitialised();
                ensureOnline();
                return PhoneCallbackConfigFetcher.getInstance().fetchPhoneCallbackConfig();
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse response) {
                if(callback != null) {
                    if (response != null && response.getError() != null) {
                        callback.onFailure(response.getError());
                    } else if (response.getBody() != null) {
                        Response<BoPhoneCallbackConfigResponse> finalResponse = new Response<>();
                        finalResponse.setBody((BoPhoneCallbackConfigResponse) response.getBody());
                        callback.onSuccess(finalResponse);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void saveUser(User user) {
        UserDao.getInstance().save(user);
    }

    public void saveRegistration(final RegistrationData registrationData) {
        // toUser and the database write run off the calling thread; the empty receiver means the
        // caller gets no signal of completion or failure.
        new PhotoSdkTask(null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                User user = toUser(registrationData);
                saveUser(user);
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse response) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getVsnr() {
        // The vsnr entry of the default BluePostBoxSDK registration takes priority. Without a
        // registration, its data or such an entry, the value kept in preferences from the old app
        // is returned.
        RegistrationStatus registrationStatus = BluePostBoxSDK.getInstance().getDefaultRegistration();
        if (registrationStatus != null && registrationStatus.getRegistrationData() != null) {
            for (Pair item : registrationStatus.getRegistrationData().getData()) {
                if (((String) item.first).equalsIgnoreCase("vsnr")) {
                    return (String) item.second;
                }
            }
        }

        return SharedPreferencesManager.getInstance().getVsnrFromOldApp();
    }

    /**
     * Checks only that a network is available, unlike checkInternetConnection, which also requires
     * isServerUp to be true.
     */
    public boolean hasInternetConnection() {
        return ServerPinger.getInstance().isNetworkAvailable();
    }

    /**
     * Reports the BluePostBoxSDK version, which is separate from the fixed string returned by
     * getAppVersion.
     */
    public String getSdkVersion() {
        return BluePostBoxSDK.getInstance().getSdkVersion();
    }

    public String getAppVersion() {
        // this is our version number
        return "1.2.1";
    }

    public User getUser() { return UserDao.getInstance().getCurrentUser(); }

    /**
     * Removes every row through UserDao, so no saved user record is left afterwards.
     */
    public void clearUser() {
        UserDao.getInstance().deleteAllEntries();
    }
}
