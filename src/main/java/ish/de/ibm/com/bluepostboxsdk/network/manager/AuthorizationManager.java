/*
 * Sends web authorization requests for a provider id and app id over MQTT, and turns the JSON
 * reply into a BoWebAuthorizationResponse for WebAuthorizationController. requestWebAuthorization
 * publishes the request. processWebAuthorizationResponse parses the reply on the AsyncTask thread
 * pool. A return code other than RETURN_CODE_OK becomes a thrown server error, and may first set
 * the upgrade-required flag.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.service.WebAuthorizationController;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoWebAuthorizationResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationManager extends BaseManager {
    private static final String TAG = AuthorizationManager.class.getName();

    private static AuthorizationManager instance;

    public static synchronized AuthorizationManager getInstance() {
        if (instance == null) {
            instance = new AuthorizationManager();
        }
        return instance;
    }

    /**
     * Runs on the caller's thread and either returns the parsed reply or throws. A return code
     * other than RETURN_CODE_OK never produces a return value.
     */
    public BoWebAuthorizationResponse processWebAuthorizationMessage(String message) {
        BoWebAuthorizationResponse response = new Gson().fromJson(message, BoWebAuthorizationResponse.class);
        if (response.getReturnCode() != RETURN_CODE_OK) {
            if (BoWebAuthorizationResponse.isUpgradeRequired(response.getReturnCode())) {
                SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
            }
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }
        LoggingUtil.debug(TAG, ".processWebAuthorizationResponse() success");
        return response;
    }

    public void processWebAuthorizationResponse(final String message) {
        IBackgroundExecutor executor = new IBackgroundExecutor() {
            // Gives the background step a typed result before it is handed back as Object.
            public BoWebAuthorizationResponse processMessage() throws Exception {
                return processWebAuthorizationMessage(message);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return processMessage();
            }
        };
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, executor, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                // A result with a body or an error reaches the controller.
                if (response.getBody() != null || response.getError() != null) {
                    WebAuthorizationController.getInstance().onWebAuthorizationResponseReceived(response);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * If either id is null or empty, the method returns without publishing and without raising an
     * error. Unlike the authentication requests, it publishes without first checking the MQTT
     * connection. A publish that returns false goes to throwExceptionWhenPublishFailed.
     */
    public void requestWebAuthorization(String providerId, String appId) throws JSONException, MqttException, InterruptedException {
        if (!(StrUtils.isNullOrEmpty(providerId) || StrUtils.isNullOrEmpty(appId))) {
            JSONObject json = NetworkUtils.getInstance().getBodyParamsForWebAuthorizationRequestCall(providerId, appId);

            LoggingUtil.debug(TAG, ".webAuthorization() .json " + json.toString());

            if (!PublishManager.getInstance().publishToTopic(TopicFactory.getWebAuthorizationTopic_Publish(), json.toString(), 2)) {
                throwExceptionWhenPublishFailed();
            }
        }
    }
}
