/*
 * Initialises the SDK: it configures SdkConfig with the application context, initialises the
 * BluePostBoxSDK security layer, and creates an authorization key if none is stored yet. It then
 * resets photo sending status in the background, prepares the settings database and starts the
 * back-compat import. init returns 0 when both checks pass, or an error code otherwise.
 */
package com.ibm.de.ish.photo.sdk.bridge;

import android.app.Application;
import android.os.AsyncTask;

import com.ibm.de.ish.photo.sdk.PhotoSdkParameters;
import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.backcompat.BackCompatRecovery;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;

public class SdkInitBridge extends BridgeBase {
    private static final String TAG = SdkInitBridge.class.getName();
    private static SdkInitBridge instance;

    public static SdkInitBridge getInstance() {
        if (instance == null) {
            instance = new SdkInitBridge();
        }
        return instance;
    }

    /**
     * Resets the sending status of stored photos on the thread pool with no receiver, so init
     * returns without waiting for it.
     */
    private void clearPhotoCache() {
        PhotoSdkTask photoTask = new PhotoSdkTask(null, new IBackgroundExecutor<Object>() {
            @Override
            public Object executeInBackground() throws Exception {
                PhotoDao.getInstance().resetSendingStatus();

                return null;
            }
        }, null);
        photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public int init(Application context, PhotoSdkParameters params) {

        int ERROR_CODE_SDK_SECURITY_FAILED_TO_INITIALIZE = 1003;

        // Holds only the last failure: if both checks fail, 1003 overwrites 11.
        int error = 0;
        // init, with an application context
        SdkConfig.initialize(context, params);
        if (!isInitialised()) {
            error = 11;
        }


        //security  & encryption
        if (!BluePostBoxSDK.getInstance().init(context, params)) {
            error = ERROR_CODE_SDK_SECURITY_FAILED_TO_INITIALIZE;
        }


        // generate new authorization Key for the first time
        if (StrUtils.isNullOrEmpty(SharedPreferencesManager.getInstance().getAuthorizationKey())) {
            SharedPreferencesManager.getInstance().setAuthorizationKey(Security.encryptAuthorizationKey());
        }

        clearPhotoCache();
        BackCompatRecovery.openSettingsDatabase().prepareDatabase();

        BackCompatImporter.getInstance().startBackCompatImport();

        return error;
    }
}
