/*
 * Turns Paho action results into SDK broadcasts. Each instance is bound at construction to one
 * ServerConfig.ConnectionAction, so a separate listener is needed per kind of action; onSuccess
 * and onFailure switch on that action and call a private handler that logs and hands the result to
 * MqttResultNotifier. Failure handlers also print the throwable's stack trace when one is given.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

import android.content.Context;

import ish.de.ibm.com.bluepostboxsdk.config.ServerConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class MqttConnectionCallback implements IMqttActionListener {
    private static final String TAG = MqttConnectionCallback.class.getName();
    private Context context;
    private IMqttToken token;
    /**
     * Chooses which handler runs; it stays fixed for the listener's lifetime, as nothing here
     * reassigns it.
     */
    private ServerConfig.ConnectionAction callback;

    public MqttConnectionCallback(Context context, ServerConfig.ConnectionAction action) {
        super();
        this.context = context;
        this.callback = action;
    }

    private void handleConnectSuccess() {
        LoggingUtil.debug(TAG, ".handleConnectSuccess() entered");
        // The client manager learns of the connection before receivers get the success broadcast.
        MqttClientManager.getInstance().onConnected();
        MqttResultNotifier.notifyConnectSuccess();
    }

    private void handlePublishSuccess(int messageId) {
        LoggingUtil.debug(TAG, ".handlePublishSuccess() entered for messageId:" + messageId);
        // The message id is passed on in the broadcast so the result can be matched to its
        // publish.
        MqttResultNotifier.notifyPublishSuccess(messageId);
    }

    private void handlePublishFailure(Throwable exc, int messageId) {
        LoggingUtil.error(TAG, ".handlePublishFailure() entered for messageId:" + messageId);
        if (exc != null) {
            // Logs only the cause, which prints as null when the throwable has none; the full
            // trace follows.
            LoggingUtil.error(TAG, ".handlePublishFailure() - Failed with exception" + exc.getCause());
            exc.printStackTrace();
        }
        MqttResultNotifier.notifyPublishFailure(exc, messageId);
    }

    private void handleSubscribeSuccess() {
        LoggingUtil.debug(TAG, ".handleSubscribeSuccess() entered");
        MqttResultNotifier.notifySubscribeSuccess();
    }

    private void handleSubscribeFailure(Throwable exc) {
        LoggingUtil.error(TAG, ".handleSubscribeFailure() entered");
        if (exc != null) {
            LoggingUtil.error(TAG, ".handleSubscribeFailure() - Failed with exception" + exc.getCause());
            exc.printStackTrace();
        }
        MqttResultNotifier.notifySubscribeFailure(exc);
    }

    private void handleDisconnectSuccess() {
        LoggingUtil.debug(TAG, ".handleDisconnectSuccess() entered");
        MqttResultNotifier.notifyDisconnectSuccess();
    }

    private void handleDisconnectFailure(Throwable exc) {
        LoggingUtil.error(TAG, ".handleDisconnectFailure() entered");
        if (exc != null) {
            LoggingUtil.error(TAG, ".handleDisconnectFailure() - Failed with exception" + exc.getCause());
            exc.printStackTrace();
        }
        MqttResultNotifier.notifyDisconnectFailure(exc);
    }

    /**
     * Public, unlike the other handlers, so code outside this listener can report a connect
     * failure the same way.
     */
    public void handleConnectFailure(Throwable exc) {
        LoggingUtil.error(TAG, ".handleConnectFailure() entered");
        if (exc != null) {
            LoggingUtil.error(TAG, ".handleConnectFailure() - Failed with exception" + exc.getCause());
            exc.printStackTrace();
        }
        MqttResultNotifier.notifyConnectFailure(exc);
    }

    @Override
    public void onSuccess(IMqttToken token) {
        LoggingUtil.debug(TAG, ".onSuccess() entered");
        // Kept from the last success; onFailure does not store its token.
        this.token = token;
        switch (this.callback) {
            case CONNECTING:
                handleConnectSuccess();
                break;
            case SUBSCRIBE:
                handleSubscribeSuccess();
                break;
            case PUBLISH:
                handlePublishSuccess(token.getMessageId());
                break;
            case DISCONNECTING:
                handleDisconnectSuccess();
                break;
            // Any other action value is ignored, on success and on failure alike.
            default:
                break;
        }
    }

    @Override
    public void onFailure(IMqttToken token, Throwable thrwbl) {
        LoggingUtil.debug(TAG, ".onFailure() entered");
        // Same mapping as onSuccess, but each failure handler also gets the throwable, which may
        // be null.
        switch (this.callback) {
            case CONNECTING:
                handleConnectFailure(thrwbl);
                break;
            case SUBSCRIBE:
                handleSubscribeFailure(thrwbl);
                break;
            case PUBLISH:
                // Publish failures read the id from the failing token, so that token must not be
                // null here.
                LoggingUtil.debug(TAG, ".onFailure" + String.valueOf(token.getMessageId()));
                handlePublishFailure(thrwbl, token.getMessageId());
                break;
            case DISCONNECTING:
                handleDisconnectFailure(thrwbl);
                break;
            default:
                break;
        }
    }
}
