/*
 * Requests the language list and a ping from the server over MQTT, and processes the string
 * replies that come back. requestAvailableLanguages and requestPing each build a JSON body through
 * NetworkUtils, require an open MQTT connection, and publish to the topic that TopicFactory names.
 * processLanguagesResponse and processPingResponse run the matching process...Message method on a
 * BluePostBoxTask off the calling thread. The languages path stores every language and a
 * last-update time, then passes the task response to BluePostBoxManager. Both paths can change the
 * shared upgrade-required flag in SharedPreferencesUtil.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.service.BluePostBoxManager;
import ish.de.ibm.com.bluepostboxsdk.database.LanguageTable;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Language;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoLanguagesResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoPingResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class SDKManager extends BaseManager {

    public static final String TAG = SDKManager.class.getName();

    private static SDKManager instance;

    /**
     * Lazily creates the single shared instance; synchronized so that two threads calling at once
     * cannot each build their own.
     */
    public static synchronized SDKManager getInstance() {
        if (instance == null)
            instance = new SDKManager();
        return instance;
    }

    /**
     * @param boLanguagesResponse
     * @return List<Language>
     */
    private List<Language> saveLanguagesToDb(final BoLanguagesResponse boLanguagesResponse) {
        LoggingUtil.debug(TAG, ".saveLanguagesToDb()");
        // Stores each language one by one through LanguageTable and returns the very list it read,
        // so a null or empty list comes back as it is with nothing stored.
        List<Language> languages = boLanguagesResponse.getLanguages();
        if (languages != null && !languages.isEmpty()) {
            for (Language language : languages) {
                LanguageTable.getInstance().saveLanguage(language);
            }
        }
        return languages;
    }

    /**
     * @param message
     * @return List<Language>
     */
    public List<Language> processLanguagesMessage(String message) {
        BoLanguagesResponse boLanguagesResponse = new Gson().fromJson(message, BoLanguagesResponse.class);
        // Any return code other than RETURN_CODE_OK aborts before anything is saved, so neither
        // the language table nor the last-update time changes.
        if (boLanguagesResponse.getReturnCode() != RETURN_CODE_OK) {

            // Only codes that isUpgradeRequired accepts raise the flag, and it is set before the
            // throw so it stays set after the error.
            if (BoLanguagesResponse.isUpgradeRequired(boLanguagesResponse.getReturnCode())) {
                SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
            }
            throw BluePostBoxError.serverError(boLanguagesResponse.getReturnMessage(),
                    boLanguagesResponse.getReturnCode());
        }

        List<Language> languageList = saveLanguagesToDb(boLanguagesResponse);
        // The time is written only after every language has been saved, so it marks the last list
        // that was stored in full.
        SharedPreferencesUtil.getInstance().setLanguagesLastUpdateTime(System.currentTimeMillis());

        LoggingUtil.debug(TAG, ".processLanguagesResponse() success");
        return languageList;
    }

    /**
     * @param message
     */
    public void processLanguagesResponse(final String message) {

        // Parsing, saving and the getLanguagesListClose step all run inside the task; the task's
        // response is then handed to BluePostBoxManager.onLanguagesListReceived.
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

            @Override
            public Object executeInBackground() throws Exception {
                return fetchLanguagesList();
            }

            public List<Language> fetchLanguagesList() throws Exception {
                return BluePostBoxSdkUtils.getLanguagesListClose(processLanguagesMessage(message));
            }

        }, new IDataReceiver() {

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse receivedData) {
                BluePostBoxManager.getInstance().onLanguagesListReceived(receivedData);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * @param message
     * @return BoPingResponse
     */
    public BoPingResponse processPingMessage(String message) {

        LoggingUtil.debug(TAG, ".processPingResponse() enetered");

        BoPingResponse boPingResponse = new Gson().fromJson(message, BoPingResponse.class);
        // The flag is overwritten with whatever mustUpdate holds, so a ping can clear an upgrade
        // flag that an earlier languages error had set.
        SharedPreferencesUtil.getInstance().setUpgradeRequired(boPingResponse.getMustUpdate());

        LoggingUtil.debug(TAG, ".processPingResponse() success");

        return boPingResponse;
    }

    /**
     * @param message
     */
    public void processPingResponse(final String message) {

        // Runs the ping parsing only for its effect on the upgrade flag; the parsed response is
        // dropped and the receiver does nothing with the result.
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                processPingMessage(message);

                return null;
            }
        }, new IDataReceiver() {

            @Override
            public void onReceiveResult(BluePostBoxTaskResponse receivedData) {
                // nothing
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @throws MqttException
     * @throws InterruptedException
     */
    public void requestAvailableLanguages() throws MqttException, InterruptedException {

        // The body is built and logged before the connection check, so it is created even when the
        // call then ends in networkConnectError.
        JSONObject root = NetworkUtils.getInstance().getBodyParamsForGetLanguagesCall();

        LoggingUtil.debug(TAG, ".requestAvailableLanguages() .json :" + root.toString());

        // Without a live MQTT connection the call fails at once and nothing is published.
        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.networkConnectError();
        }

        // A false result from publishToTopic is handed to throwExceptionWhenPublishFailed from
        // BaseManager.
        if (!PublishManager.getInstance().publishToTopic(TopicFactory.getLanguagesTopic_Publish(), root.toString(), 1)) {
            throwExceptionWhenPublishFailed();
        }
    }

    /**
     * @throws MqttException
     * @throws InterruptedException
     */
    public void requestPing() throws MqttException, InterruptedException {
        // Follows the same steps as requestAvailableLanguages: build and log the ping body,
        // require a connection, then publish to the ping topic.
        JSONObject root = NetworkUtils.getInstance().getBodyParamsForPingCall();

        LoggingUtil.debug(TAG, ".requestPing() .json :" + root.toString());

        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.networkConnectError();
        }

        if (!PublishManager.getInstance()
                .publishToTopic(TopicFactory.getPingTopic_Publish(), root.toString(), 1)) {
            throwExceptionWhenPublishFailed();
        }
    }
}
