/*
 * Connects the SDK's managers to an MQTT client layer through local broadcasts. The constructor
 * registers five receivers, each built around this object, for the "connect", "disconnect",
 * "publish", "subscribe" and "mqtt_general" actions, and their results come back here as
 * callbacks. A connect request goes to MqttClientManager, and a successful connect then subscribes
 * to the server topics. BluePostBoxManager hears of success only after every subscription is
 * acknowledged, using the shared counters and the isAlreadySubscribed flag. Incoming messages are
 * routed by topic to the matching manager, and publish results go on to PublishManager by message
 * id.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttEventCallback;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.ConnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.DisconnectReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.GeneralReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.PublishReceiver;
import ish.de.ibm.com.bluepostboxsdk.mqtt.receiver.SubscribeReceiver;
import ish.de.ibm.com.bluepostboxsdk.service.BluePostBoxManager;
import ish.de.ibm.com.bluepostboxsdk.status.ConnectivityStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class MqttManager implements ConnectReceiver.ConnectCallback, DisconnectReceiver.DisconnectCallback, GeneralReceiver.GeneralCallback, SubscribeReceiver.SubscribeCallback, MqttEventCallback {
    private static final String TAG = MqttManager.class.getName();

    /**
     * Holds the object built by the first getInstance call; nothing in this class sets it back to
     * null.
     */
    private static MqttManager instance = null;

    private Context context;

    private ConnectReceiver connectBroadcastReceiver;
    private DisconnectReceiver disconnectBroadcastReceiver;
    private PublishReceiver publishBroadcastReceiver;
    private SubscribeReceiver subscribeBroadcastReceiver;
    private GeneralReceiver generalBroadcastReceiver;
    /**
     * The first counter counts subscribe acknowledgements in the current round and the second
     * holds the expected total; subscribeToTopics resets both before sending any request.
     */
    private int nrSubscriptionsSuccessfully, nrTopicsToSubscribe;
    /**
     * Only onSubscribeSuccess sets this to true, once the counters match, and no method here sets
     * it back to false.
     */
    private boolean isAlreadySubscribed = false;

    public MqttManager(){
        // Every receiver below is registered against this context, so BluePostBoxConfig must
        // already hold it when the manager is first built.
        this.context = BluePostBoxConfig.getContext();
        this.connectBroadcastReceiver = new ConnectReceiver(this);
        this.disconnectBroadcastReceiver = new DisconnectReceiver(this);

        this.publishBroadcastReceiver = new PublishReceiver(this);
        this.subscribeBroadcastReceiver = new SubscribeReceiver(this);
        this.generalBroadcastReceiver = new GeneralReceiver(this);

        // Each receiver hears only local broadcasts whose action matches its filter string
        // exactly, so these strings must match the actions the broadcasting side uses.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.connectBroadcastReceiver, new IntentFilter("connect"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.disconnectBroadcastReceiver, new IntentFilter("disconnect"));

        LocalBroadcastManager.getInstance(context).registerReceiver(this.publishBroadcastReceiver, new IntentFilter("publish"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.subscribeBroadcastReceiver, new IntentFilter("subscribe"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this.generalBroadcastReceiver, new IntentFilter("mqtt_general"));
    }

    /**
     * @return the single instance of MqttManager
     */
    public static MqttManager getInstance() {
        // The manager, with its receivers, is created before MqttClientManager.getInstance is
        // first touched, so its receivers are already registered when the client manager is first
        // created.
        if (instance == null) {
            instance = new MqttManager();
            MqttClientManager.getInstance();
        }
        return instance;
    }

    /**
     * Both connect failures and subscribe failures end here. The generic network connect error is
     * reported unless ConnectivityStatus says no internet is available, in which case the
     * no-internet variant goes to BluePostBoxManager.onFailureConnect instead.
     */
    private synchronized void handleConnectFail() {
        final BluePostBoxError connectError = BluePostBoxError.networkConnectError();
        BluePostBoxError errorToReport = connectError;
        if (!ConnectivityStatus.getInstance().isInternetAvailable()) {
            errorToReport = BluePostBoxError.networkConnectErrorNoInternet();
        }

        BluePostBoxManager.getInstance().onFailureConnect(errorToReport);
    }

    private boolean isSubscribeCompleted(){
        // Worked case: subscribeToTopics sets 0 of 21, and only the 21st successful
        // acknowledgement makes this true. A failed subscription never increments the counter, so
        // that round never completes.
        return (nrSubscriptionsSuccessfully == nrTopicsToSubscribe);
    }


    /**
     * Establish the connection with the MQTT server
     */
    public synchronized void connect(){
        // When already connected, success is reported at once without touching the client.
        // Otherwise the outcome arrives later through onConnectSuccess or onConnectFailure.
        if (!isMqttConnected()) {
            MqttClientManager.getInstance().connect();
        } else {
            BluePostBoxManager.getInstance().onSuccessfullyConnect();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        LoggingUtil.error(TAG, ".connectionLost()");
        // Reconnecting is left to MqttClientManager; this class only passes the loss on.
        startScheduledReconnect();
    }

    @Override
    public void deliveryComplete() {
        LoggingUtil.debug(TAG, "deliveryComplete()");
    }

    /**
     * Indicates whether the connection with the MQTT server is alive or not
     *
     * @return true, if the connection is ok. Otherwise, false
     */
    public synchronized boolean isMqttConnected() {
        // Delegates wholly to MqttClientManager; this class keeps no connection state of its own.
        return MqttClientManager.getInstance().isMqttConnected();
    }

    @Override
    public void messageArrived(String topic, String payload){
        LoggingUtil.debug(TAG, "messageArrived() , topic: "+topic);

        // The checks run in order and the first matching predicate wins, so a topic matching
        // several is handled only by the earliest branch. A topic matching none is dropped after
        // the debug log. Both recover-password topics share one handler,
        // saveAndProcessRecoverPasswordMessage.
        if(TopicFactory.isProvidersTopic(topic))
            ProviderManager.getInstance().processProvidersResponse(payload);

        else if(TopicFactory.isProviderInfoTopic(topic))
            ProviderManager.getInstance().processProviderInfoResponse(payload);

        else if(TopicFactory.isRegisterTopic(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessRegisterMessage(topic, payload);

        else if(TopicFactory.isVerifyRegistrationTopic(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessVerifyRegistrationMessage(topic, payload);

        else if(TopicFactory.isProviderKeysTopic(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessProviderKeysMessage(topic, payload);

        else if(TopicFactory.isDataTopic(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessReceivedDataMessage(topic, payload);

        else if(TopicFactory.isDeregisterTopic_Subscribe(topic))
            RegisterManager.getInstance().processDeregistrationResponse(payload);

        else if(TopicFactory.isRestoreArchivedDataTopic_Subscribe(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessArchivedDataMessage(topic, payload);

        else if(TopicFactory.isChangePasswordTopic(topic))
            PasswordManager.getInstance().processChangePasswordResponse(payload);

        else if(TopicFactory.isRecoverPasswordTopic(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessRecoverPasswordMessage(topic, payload);

        else if(TopicFactory.isRecoverPasswordVerifyTopic(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessRecoverPasswordMessage(topic, payload);

        else if(TopicFactory.isSyncDataTopic_Subscribe(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessSyncDataFromServerMessage(topic, payload);

        else if(TopicFactory.isGetLanguagesTopic_Subscribe(topic))
            SDKManager.getInstance().processLanguagesResponse(payload);

        else if(TopicFactory.isResendVerificationCodeTopic_Subscribe(topic))
            CommonsManager.getInstance().processResendVerificationCodeResponse(payload);

        else if(TopicFactory.isPingTopic_Subscribe(topic))
            SDKManager.getInstance().processPingResponse(payload);

        else if(TopicFactory.isGetAttachmentTopic_Subscribe(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessAttachmentMessage(topic, payload);

        else if(TopicFactory.isServerDataTopic_Subscribe(topic))
            UnprocessedMessagesManager.getInstance().saveAndProcessServerDataMessage(topic, payload);

        else if(TopicFactory.isAuthTopic_Subscribe(topic))
            AuthenticationManager.getInstance().processRefreshTokenResponse(payload);

        else if(TopicFactory.isWebAuthorizationTopic_Subscribe(topic))
            AuthorizationManager.getInstance().processWebAuthorizationResponse(payload);

        else if(TopicFactory.isGetAccessTokenResponseTopic(topic))
            AuthenticationManager.getInstance().processAccessTokenResponse(payload);

        else if(TopicFactory.isChangeAppIdentifier_Subscribe(topic))
            RegisterManager.getInstance().processChangeAppIdentifierResponse(payload);
    }

    @Override
    public void onConnectFailure(Throwable cause) {
        LoggingUtil.error(TAG, "onConnectFailure()");

        // Reported through the same path as a subscribe failure, so BluePostBoxManager cannot tell
        // the two apart.
        handleConnectFail();
    }

    @Override
    public void onConnectSuccess() {
        LoggingUtil.debug(TAG, "onConnectSuccess()");

        // Once every topic has been acknowledged, this flag stays true. Later connect successes
        // then do not resubscribe and report onSuccessfullyConnect directly.
        if (!isAlreadySubscribed) {
            subscribeToTopics();
        } else {
            BluePostBoxManager.getInstance().onSuccessfullyConnect();
        }
    }


    @Override
    public void onDisconnectFailure(Throwable cause) {
        LoggingUtil.error(TAG, "onDisconnectFailure()");
    }

    @Override
    public void onDisconnectSuccess() {
        LoggingUtil.debug(TAG, "onDisconnectSuccess()");
    }

    @Override
    public void onPublishFailure(int messageId) {
        // The message id is passed through unchanged so PublishManager can match the result to the
        // publish that produced it.
        PublishManager.getInstance().onPublishFailure(messageId);
        LoggingUtil.error(TAG, "onPublishFailure() "+messageId);
    }

    @Override
    public void onPublishSuccess(int messageId) {
        PublishManager.getInstance().onPublishSuccess(messageId);
        LoggingUtil.debug(TAG, "onPublishSuccess();unlock" + messageId);
    }

    @Override
    public void onSubscribeFailure(Throwable cause) {
        LoggingUtil.error(TAG, "onSubscribeFailure()");

        // Each failed topic triggers its own failure report. The success counter is not advanced,
        // so isAlreadySubscribed stays false and the next onConnectSuccess subscribes to all 21
        // topics again.
        handleConnectFail();
    }

    @Override
    public void onSubscribeSuccess() {
        LoggingUtil.debug(TAG, "onSubscribeSuccess()");
        // This increments without resetting, so acknowledgements that arrive after a later
        // subscribeToTopics reset are counted toward the new round.
        nrSubscriptionsSuccessfully++;
        if(isSubscribeCompleted()){
            isAlreadySubscribed = true;
            // Runs once per completed round, because the counter equals the total at only one
            // increment.
            BluePostBoxManager.getInstance().onSuccessfullyConnect();
        }

    }

    public void startScheduledReconnect(){
        // Called by connectionLost; all reconnect timing lives in
        // MqttClientManager.onConnectionLost.
        MqttClientManager.getInstance().onConnectionLost();
    }

    /**
     * Establish the subscription to the topics of server.
     */
    public void subscribeToTopics(){

        // The reset must come before any subscribe call, or acknowledgements from a previous round
        // would count toward this one. The total of 21 equals the number of subscribe calls below,
        // so adding or removing a topic means changing this number, the routing in messageArrived
        // and unsubscribeToTopics together.
        nrSubscriptionsSuccessfully = 0;
        nrTopicsToSubscribe = 21;
        // Each call sends one request to the client manager, and its acknowledgement arrives later
        // through onSubscribeSuccess or onSubscribeFailure.
        MqttClientManager.getInstance().subscribe(TopicFactory.getProvidersTopic_Subscribe(), 1);
        MqttClientManager.getInstance().subscribe(TopicFactory.getProviderInfoTopic_Subscribe(), 1);

        MqttClientManager.getInstance().subscribe(TopicFactory.getRegisterTopic_Subscribe(), 2);
        MqttClientManager.getInstance().subscribe(TopicFactory.getVerifyRegistrationTopic_Subscribe(), 2);
        MqttClientManager.getInstance().subscribe(TopicFactory.getProviderKeysTopic_Subscribe(), 2);
        MqttClientManager.getInstance().subscribe(TopicFactory.getDataTopic_Subscribe(), 2);

        MqttClientManager.getInstance().subscribe(TopicFactory.getDeregisterTopic_Subscribe(), 2);
        MqttClientManager.getInstance().subscribe(TopicFactory.getRestoreArchivedDataTopic_Subscribe(), 1);
        MqttClientManager.getInstance().subscribe(TopicFactory.getChangePasswordTopic_Subscribe(), 2);

        MqttClientManager.getInstance().subscribe(TopicFactory.getRecoverPasswordTopic_Subscribe(), 2);
        MqttClientManager.getInstance().subscribe(TopicFactory.getSyncDataTopic_Subscribe(), 1);
        MqttClientManager.getInstance().subscribe(TopicFactory.getRecoverPasswordVerify_Subscribe(), 2);

        MqttClientManager.getInstance().subscribe(TopicFactory.getLanguagesTopic_Subscribe(), 1);
        MqttClientManager.getInstance().subscribe(TopicFactory.getResendVerificationCodeTopic_Subscribe(), 2);

        MqttClientManager.getInstance().subscribe(TopicFactory.getPingTopic_Subscribe(), 1);
        MqttClientManager.getInstance().subscribe(TopicFactory.getGetAttachmentTopic_Subscribe(), 2);
        MqttClientManager.getInstance().subscribe(TopicFactory.getServerDataTopic_Subscribe(), 2);

        MqttClientManager.getInstance().subscribe(TopicFactory.getAuthTopic_Subscribe(), 2);

        MqttClientManager.getInstance().subscribe(TopicFactory.getAccessTokenResponse(), 2);
        MqttClientManager.getInstance().subscribe(TopicFactory.getWebAuthorizationTopic_Subscribe(), 2);

        MqttClientManager.getInstance().subscribe(TopicFactory.getChangeAppIdentifierTopic_Subscribe(), 2);


    }

    public void unsubscribeToTopics(){

        // Removes the same 21 topics that subscribeToTopics adds. It leaves isAlreadySubscribed
        // and the counters untouched, so after this call a later onConnectSuccess reports success
        // directly without subscribing again.
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getProvidersTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getProviderInfoTopic_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getRegisterTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getVerifyRegistrationTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getProviderKeysTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getDataTopic_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getDeregisterTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getRestoreArchivedDataTopic_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getChangePasswordTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getRecoverPasswordTopic_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getSyncDataTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getRecoverPasswordVerify_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getLanguagesTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getResendVerificationCodeTopic_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getPingTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getGetAttachmentTopic_Subscribe());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getServerDataTopic_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getAuthTopic_Subscribe());

        MqttClientManager.getInstance().unsubscribe(TopicFactory.getAccessTokenResponse());
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getWebAuthorizationTopic_Subscribe());

        // The topic getters are called again here rather than cached, so each one must return the
        // same string it returned when subscribing for the unsubscribe to match.
        MqttClientManager.getInstance().unsubscribe(TopicFactory.getChangeAppIdentifierTopic_Subscribe());


    }
}
