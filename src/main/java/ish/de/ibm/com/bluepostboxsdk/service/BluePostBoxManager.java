/*
 * Runs the SDK's language list, language file and MQTT connection requests as BluePostBoxTask jobs
 * on AsyncTask's thread pool and hands the results to client callbacks. Language reads look in
 * local storage first (LanguageTable, LanguageUtils) and ask the server only when the local result
 * is null or empty. Server results for the language list and the MQTT connection arrive later
 * through the two response interfaces this class implements, and go to the callbacks held in
 * fields, so a later call replaces the callback an earlier one stored. initialize is meant to come
 * first, and most background steps call checkInitialization before doing any work.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import android.app.Application;
import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;
import ish.de.ibm.com.bluepostboxsdk.client.BaseBluePostBoxCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguageFileCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.connection.ConnectionChecker;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.database.LanguageTable;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.network.ILanguagesResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IMqttConnectResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.RequestHandler;
import ish.de.ibm.com.bluepostboxsdk.network.manager.MqttManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.SDKManager;
import ish.de.ibm.com.bluepostboxsdk.validation.SecurityValidator;
import ish.de.ibm.com.bluepostboxsdk.status.ProcessingStatus;
import ish.de.ibm.com.bluepostboxsdk.status.SDKForegroundStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LanguageUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Core Class of the SDK
 * Handles language lists, language files and the MQTT connection
 * and forwards the results back to the client callbacks
 */
public class BluePostBoxManager extends BaseController implements ILanguagesResponseReceived, IMqttConnectResponseReceived {

    /**
     * Tag for logging messages
     */
    public static final String logTag = BluePostBoxManager.class.getName();

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BluePostBoxManager instance;
    /**
     * Stored by getAvailableLanguages so that onLanguagesListReceived, which runs after the server
     * fallback, can reach the caller.
     */
    private LanguagesCallback languagesCallback;
    /**
     * Stored by connect only when a new connection is started and cleared by clearConnectCallback;
     * onSuccessfullyConnect and onFailureConnect report to it.
     */
    private MqttConnectCallback mqttConnectCallback;
    /**
     * Stored by getLanguageFile and read by the one-argument downloadLanguageFile.
     */
    private LanguageFileCallback languageFileCallback;
    /**
     * Set by refreshLanguagesIfNeeded so that the next onLanguagesListReceived skips the client
     * callback; that call resets it to false.
     */
    private boolean refreshingLanguages = false;


    /**
     * Synchronized, so threads that race on the first call still share one instance.
     */
    public static synchronized BluePostBoxManager getInstance() {
        if (instance == null) {
            instance = new BluePostBoxManager();
        }
        return instance;
    }


    /**
     * A null application skips both the foreground tracker and the component callbacks
     * registration.
     */
    private void registerForegroundStatus(Application application) {

        if (application != null) {
            SDKForegroundStatus.getInstance(application);
            application.registerComponentCallbacks(ProcessingStatus.getInstance());
        }
    }


    /**
     * Sends the server request only. The language list itself does not come back through this task
     * but through onLanguagesListReceived, so the receiver here reports errors alone.
     */
    private void requestAvailableLanguages(final LanguagesCallback callback) {
        LoggingUtil.debug(logTag, ".requestAvailableLanguages()");

        String params[] = new String[]{};
        if (SecurityValidator.checkNotEmptyStrings(callback, params)) {
            new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws MqttException, InterruptedException {
                    // Short-circuit order: the upgrade check runs only once initialization and the
                    // network and MQTT checks have passed, and the request is sent only if no
                    // upgrade is required.
                    if (checkInitialization()
                            && checkNetworkAndMqttConnected()
                            && !throwIfUpgradeRequired()) {
                        SDKManager.getInstance().requestAvailableLanguages();
                    }
                    return null;
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse response) {
                    // The null checks let refreshLanguagesIfNeeded pass a null callback, and they
                    // let a response without an error pass silently.
                    if (callback != null
                            && response != null
                            && response.getError() != null) {
                        callback.onFailure(response.getError());
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }


    /**
     * Cache first: a non-empty list from LanguageTable goes straight to onSuccess; a null or empty
     * list starts requestAvailableLanguages, and the server list then reaches the stored
     * languagesCallback through onLanguagesListReceived.
     */
    public void getAvailableLanguages(final LanguagesCallback callback) {
        LoggingUtil.debug(logTag, ".getAvailableLanguages()");

        String params[] = new String[]{};
        if (SecurityValidator.checkNotEmptyStrings(callback, params)) {
            // Stored before the task starts, because the fallback path reports through this field
            // instead of the local callback.
            this.languagesCallback = callback;
            new BluePostBoxTask("action_get_available_languages", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

                private List<Language> fetchLanguages() throws MqttException, InterruptedException {
                    List<Language> languagesList = null;
                    // When not initialized the list stays null, which sends the receiver to the
                    // server fallback; that path checks initialization again.
                    if (checkInitialization()) {
                        languagesList = LanguageTable.getInstance().getAllLanguages();
                    }
                    return languagesList;
                }

                @Override
                public Object executeInBackground() throws Exception {
                    return fetchLanguages();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse threadResponse) {
                    // The body is whatever executeInBackground returned, here the List from
                    // fetchLanguages or null.
                    @SuppressWarnings("unchecked")
                    List<Language> languagesList = (List<Language>) threadResponse.getBody();
                    if (languagesList != null && !languagesList.isEmpty()) {
                        if (callback != null) {
                            Response<List<Language>> response = new Response<>();
                            response.setBody(languagesList);
                            callback.onSuccess(response);
                        }
                    } else {
                        // For example, an empty language table gives an empty list, so the server
                        // is asked instead of reporting an empty success.
                        requestAvailableLanguages(callback);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }


    /**
     * When MQTT is already connected, "OK" is reported at once on the calling thread and the
     * callback is not stored. Otherwise the callback is stored and a connect runs in the
     * background; its success comes later through onSuccessfullyConnect.
     */
    public void connect(final MqttConnectCallback mqttConnectCallback) {
        if (checkInitializationWithCallback(mqttConnectCallback)) {
            //Are already connected
            if (MqttManager.getInstance().isMqttConnected()) {
                if (mqttConnectCallback != null) {
                    Response<String> responseOK = new Response<>();
                    responseOK.setBody("OK");
                    mqttConnectCallback.onSuccess(responseOK);
                }
            } else {
                this.mqttConnectCallback = mqttConnectCallback;

                new BluePostBoxTask("action_mqtt_connect", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

                    @Override
                    public Object executeInBackground() {

                        try {
                            // If the connection check throws, a scheduled reconnect is started and
                            // the exception is rethrown, so the task ends with an error that the
                            // receiver passes to onFailureConnect.
                            ConnectionChecker.ensureConnected();
                        } catch (Exception ex) {
                            // No connection: schedule a reconnect attempt
                            MqttManager.getInstance().startScheduledReconnect();
                            throw ex;
                        }

                        // Try connect, also with the client of an earlier failed attempt
                        MqttManager.getInstance().connect();

                        // Nothing is returned on success; the success report comes from
                        // onSuccessfullyConnect.
                        return null;
                    }
                }, new IDataReceiver() {
                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse responseError) {
                        // Only an error is forwarded here; a null response or one without an error
                        // causes no callback.
                        if (responseError != null && responseError.getError() != null) {
                            onFailureConnect(responseError.getError());
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


            }
        }
    }


    /**
     * Uses the callback stored by the last getLanguageFile call. If none was stored, the download
     * still runs, but the receiver neither saves the content nor reports anything, because both
     * steps sit inside its callback check.
     */
    public synchronized void downloadLanguageFile(final String languageCode) {
        downloadLanguageFile(languageCode, languageFileCallback);
    }


    /**
     * A null or empty languageCode starts no task and calls no callback.
     */
    private synchronized void downloadLanguageFile(final String languageCode, final LanguageFileCallback languageFileCallback) {
        if (!StrUtils.isNullOrEmpty(languageCode)) {
            new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

                private String fetchLanguageFile() throws MqttException, InterruptedException, Exception {
                    String langFileContentUrl = null;
                    if (checkInitialization()
                            && checkNetworkAndMqttConnected()
                            && !throwIfUpgradeRequired()) {
                        // The string the GET request returns is later saved as the file content;
                        // it stays null when any of the three checks fails.
                        langFileContentUrl = RequestHandler.getInstance().sendGETRequest(LanguageUtils.getLanguageFileUrl(languageCode));
                    }
                    return langFileContentUrl;
                }

                @Override
                public Object executeInBackground() throws Exception {
                    return fetchLanguageFile();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse langFileContentUrl) {
                    // Uses the callback passed in, so the result goes to the caller that
                    // started this download.
                    if (languageFileCallback != null) {
                        // A null or empty body, from a failed check or an empty server reply, is
                        // reported as missingLanguageFileError.
                        if (StrUtils.isNullOrEmpty((String) langFileContentUrl.getBody())) {
                            LoggingUtil.error(logTag, ".getLanguage() Could not retrieve language file from server");
                            languageFileCallback.onFailure(BluePostBoxError.missingLanguageFileError());
                        } else {

                            Response<String> response = new Response<>();
                            // The content is written to storage, and the path returned by
                            // saveLanguageFileContent is what the caller receives.
                            String savedOnStoragePath = LanguageUtils.saveLanguageFileContent(languageCode, (String) langFileContentUrl.getBody());
                            response.setBody(savedOnStoragePath);
                            languageFileCallback.onSuccess(response);
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }


    /**
     * Returns the local file path when present; otherwise downloads the file and reports through
     * the given callback.
     */
    public synchronized void getLanguageFile(final String languageCode, final LanguageFileCallback languageFileCallback) {
        LoggingUtil.debug(logTag, ".getLanguageFile()");

        // Assigned before validation, so a rejected call still replaces the stored callback.
        this.languageFileCallback = languageFileCallback;

        // The language code is passed to the validator together with the callback; when validation
        // fails, no task starts.
        String params[] = new String[]{languageCode};
        if (SecurityValidator.checkNotEmptyStrings(languageFileCallback, params)) {
            new BluePostBoxTask("action_get_language_file", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

                private String getLanguageFilePath() throws MqttException, InterruptedException {
                    String languageFilePath = null;
                    if (checkInitialization()) {
                        // A null or empty path means the file is not stored locally, which sends
                        // the receiver to the download.
                        languageFilePath = LanguageUtils.getLanguageFilePath(languageCode);
                    }
                    return languageFilePath;
                }

                @Override
                public Object executeInBackground() throws Exception {
                    return getLanguageFilePath();
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse response) {
                    String languageFilePath = (String) response.getBody();
                    // For example, a code already saved by an earlier download returns its stored
                    // path here without any network request.
                    if (!StrUtils.isNullOrEmpty(languageFilePath)) {
                        if (languageFileCallback != null) {
                            Response<String> responseFilePath = new Response<>();
                            responseFilePath.setBody(languageFilePath);
                            languageFileCallback.onSuccess(responseFilePath);
                        }
                    } else {
                        // The download reports to this call's callback, not the stored one.
                        downloadLanguageFile(languageCode, languageFileCallback);
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }


    /**
     * Initialize the singleton instance
     *
     * @param application Application context
     * @param cfg         parameters to configure the SDK
     */
    public boolean initialize(Application application, BluePostBoxParameters cfg) {
        // The configuration is set up first; success comes from the initialization check that
        // follows, and the later steps run whether or not it passed.
        BluePostBoxConfig.init(application, cfg);
        registerForegroundStatus(application);
        // The null callback is cast to pick the overload, and it means the check's result is
        // returned without any callback being called.
        boolean success = checkInitializationWithCallback((BaseBluePostBoxCallback) null);
        SharedPreferencesUtil.getInstance().init();
        // Called only so the MQTT manager singleton is created during initialization.
        MqttManager.getInstance();
        DeviceUtils.setEnvironment();


        // Try to init security after preparing basic initialization
        SecurityManager.getInstance().initSecurity();

        return success;
    }


    /**
     * After this, connection results are dropped until a later connect call stores a new callback.
     */
    public void clearConnectCallback() {
        mqttConnectCallback = null;
    }

    /**
     * A fixed string.
     */
    public String getVersion() {
        return "2.8";
    }


    /**
     * Fire and forget: the ping is skipped when not initialized or not connected, and the empty
     * receiver ignores every result, errors included.
     */
    public void ping() {
        LoggingUtil.debug(logTag, ".ping()");

        new BluePostBoxTask("action_ping_request", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() throws MqttException, InterruptedException {
                if (checkInitialization()
                        && checkNetworkAndMqttConnected()) {
                    SDKManager.getInstance().requestPing();
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }


    public void refreshLanguagesIfNeeded() {

        LoggingUtil.debug(logTag, ".refreshLanguagesIfNeeded() entered");

        // A stored time of zero means no update time was recorded, and then no refresh happens.
        long languageDatabaseUpdateTime = SharedPreferencesUtil.getInstance().getLanguagesLastUpdateTime();
        // refresh once a day
        if (languageDatabaseUpdateTime != 0 && languageDatabaseUpdateTime + 86400000L <= System.currentTimeMillis()) {
            // Set before the request so that its response is not delivered to a client's
            // languagesCallback.
            refreshingLanguages = true;
            requestAvailableLanguages(null);
        }
    }


    @Override
    public void onLanguagesListReceived(BluePostBoxTaskResponse threadResponse) {
        // The list reaches the client only when a callback is stored and no refresh is pending;
        // otherwise the response is dropped and the refresh flag is cleared.
        if (languagesCallback != null && !refreshingLanguages) {
            if (threadResponse.getError() != null) {
                LoggingUtil.error(logTag, ".processLanguagesResponse() Exception occurred when processing languages response. Message: " + threadResponse.getError().getMessage());
                languagesCallback.onFailure(threadResponse.getError());
            } else {
                Response<List<Language>> response = new Response<>();
                // Unchecked cast; the body is taken to be the language list sent by the server.
                response.setBody((List<Language>) threadResponse.getBody());
                languagesCallback.onSuccess(response);
            }
        } else {
            refreshingLanguages = false;
        }
    }


    @Override
    public void onSuccessfullyConnect() {
        LoggingUtil.error(logTag, ".onSuccessfullyConnect() ");

        // The ping runs in its own background task, so the success callback below does not wait
        // for it.
        ping();

        if (mqttConnectCallback != null) {
            LoggingUtil.error(logTag, ".onSuccessfullyConnect() sent ");

            Response<String> responseOK = new Response<>();
            responseOK.setBody("OK");
            mqttConnectCallback.onSuccess(responseOK);
        }
    }


    @Override
    public void onFailureConnect(BluePostBoxError error) {
        LoggingUtil.error(logTag, ".onFailureConnect() ");

        // Errors from the background connect task in connect and failures reported to this
        // interface both end here.
        if (mqttConnectCallback != null) {
            mqttConnectCallback.onFailure(error);
        }
    }

}
