/*
 * Handles the authentication exchange over MQTT as a process-wide singleton. requestAccessToken
 * and requestRefreshToken publish request bodies, and the process methods parse the JSON replies
 * that come back. Each reply is parsed with Gson and its return code is compared with
 * RETURN_CODE_OK. A failing code may set the upgrade-required flag and is then thrown as a server
 * error. Tokens are kept in SharedPreferencesUtil: processRefreshTokenMessage writes them and
 * buildOAuthPassword reads them, so a refreshed token appears in the next password built. Reply
 * parsing runs through BluePostBoxTask on AsyncTask.THREAD_POOL_EXECUTOR.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.service.AccessTokenController;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AccessTokenResponse;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRefreshTokenResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationManager extends BaseManager {
    private static final String TAG = AuthenticationManager.class.getName();

    private static AuthenticationManager instance;

    /**
     * Lazily creates the single instance. The method is synchronized so that two threads calling
     * it for the first time cannot each create an instance.
     */
    public static synchronized AuthenticationManager getInstance() {
        if (instance == null) {
            instance = new AuthenticationManager();
        }
        return instance;
    }

    /**
     * Packs the stored access token, expiry time and refresh token into one JSON object and
     * returns its text as a char array. If a put throws, the exception is only logged and the
     * fields added so far are still returned, so callers always get a value.
     */
    public char[] buildOAuthPassword() {
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", SharedPreferencesUtil.getInstance().getAccessToken());
            json.put("expires_in", SharedPreferencesUtil.getInstance().getAccessTokenExpiryTime());
            json.put("refresh_token", SharedPreferencesUtil.getInstance().getRefreshToken());
        } catch (JSONException jsonException) {
            LoggingUtil.error(TAG, "Exception occurred when creating oauth password; exception: " + jsonException.getMessage());
        }
        return json.toString().toCharArray();
    }

    public void processAccessTokenResponse(final String accessTokenMessage) {
        IBackgroundExecutor accessTokenRunnable = new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                AccessTokenResponse response = new Gson().fromJson(accessTokenMessage, AccessTokenResponse.class);
                // Any code other than RETURN_CODE_OK fails the task. The parsed response is
                // returned only on success.
                if (response.getReturnCode() != RETURN_CODE_OK) {
                    // return code 13 means the client must be upgraded
                    if (response.getReturnCode() == 13) {
                        SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
                    }
                    throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
                } else {
                    return response;
                }
            }
        };

        // Parsing and the code check run on the shared AsyncTask thread pool. The receiver passes
        // every result on to onAccessTokenResponseReceived without checking it.
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, accessTokenRunnable, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                AccessTokenController.getInstance().onAccessTokenResponseReceived(response);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the caller's thread and throws on a failing return code, so callers must handle
     * BluePostBoxError. On success the tokens are stored only when the access token and refresh
     * token are both non-empty and expiresIn is positive. Otherwise the stored tokens stay as they
     * were and the method still returns normally.
     */
    public void processRefreshTokenMessage(String refreshTokenMessage) {
        BoRefreshTokenResponse response = new Gson().fromJson(refreshTokenMessage, BoRefreshTokenResponse.class);

        if (response.getReturnCode() != RETURN_CODE_OK) {
            // Here the upgrade decision is made by BoRefreshTokenResponse, whereas
            // processAccessTokenResponse checks for code 13 itself.
            if (BoRefreshTokenResponse.isUpgradeRequired(response.getReturnCode())) {
                SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
            }
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        } else {
            if (!StrUtils.isNullOrEmpty(response.getAuthenticationData().getAccessToken())
                    && !StrUtils.isNullOrEmpty(response.getAuthenticationData().getRefreshToken())
                    && response.getAuthenticationData().getExpiresIn() > 0) {
                SharedPreferencesUtil.getInstance().setAccessToken(response.getAuthenticationData().getAccessToken());
                // expiresIn is multiplied by 1000 before it is stored, so a value of 3600 is kept
                // as 3600000. The received date stored right after comes from
                // System.currentTimeMillis.
                SharedPreferencesUtil.getInstance().setAccessTokenExpiryTime(response.getAuthenticationData().getExpiresIn() * 1000);
                SharedPreferencesUtil.getInstance().setRefreshToken(response.getAuthenticationData().getRefreshToken());
                SharedPreferencesUtil.getInstance().setAccessTokenReceivedDate(System.currentTimeMillis());
            }
        }
        LoggingUtil.debug(TAG, ".processRefreshTokenResponse() success");
    }

    /**
     * Runs processRefreshTokenMessage off the calling thread. The receiver does nothing with the
     * task's result, so the stored tokens are the only outcome.
     */
    public void processRefreshTokenResponse(final String message) {
        IBackgroundExecutor refreshTokenRunnable = new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                processRefreshTokenMessage(message);
                return null;
            }
        };
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, refreshTokenRunnable, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs an active registration status, which supplies the request body. Without one it throws
     * before the MQTT connection is checked. The connection check comes after the body is built.
     * If publishToTopic returns false, the method calls throwExceptionWhenPublishFailed, which
     * does not return normally.
     */
    public void requestAccessToken() throws MqttException {
        RegistrationStatus validatedStatus = RegistrationStatusDao.getInstance().getActiveStatus();
        if (validatedStatus == null) {
            throw BluePostBoxError.noValidatedRegistrationError();
        }
        String json = NetworkUtils.getInstance().getBodyParamsForAccessTokenCall(validatedStatus);

        LoggingUtil.debug(TAG, ".requestAccessToken() json :" + json.toString());

        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.networkConnectError();
        }

        if (!PublishManager.getInstance().publishToTopic(TopicFactory.getAccessTokenRequest(), json.toString(), 2)) {
            throwExceptionWhenPublishFailed();
        }

    }

    /**
     * Follows the same steps as requestAccessToken, but with no registration lookup. The body
     * comes from NetworkUtils alone and is published to the auth topic.
     */
    public void requestRefreshToken() throws MqttException, InterruptedException {
        JSONObject json = NetworkUtils.getInstance().getBodyParamsForRefreshTokenCall();

        LoggingUtil.debug(TAG, ".refreshToken() json :" + json.toString());

        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.networkConnectError();
        }
        if (!PublishManager.getInstance().publishToTopic(TopicFactory.getAuthTopic_Publish(), json.toString(), 2)) {
            throwExceptionWhenPublishFailed();
        }
    }
}
