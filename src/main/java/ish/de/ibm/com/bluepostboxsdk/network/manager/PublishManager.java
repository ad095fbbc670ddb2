/*
 * Sends MQTT messages through MqttClientManager and routes each failed publish, by topic, to the
 * manager that handles that kind of request. The plain topic send only reports the result. The
 * persistence send hands an unsent message to UnpublishedMessageManager to keep for a later try.
 * The stored-message send marks a message published once it goes out. All sends are synchronized
 * on the one shared instance, so they run one at a time.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttPublishCallback;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.paho.client.mqttv3.MqttException;

public class PublishManager implements MqttPublishCallback {
    private static final String TAG = PublishManager.class.getName();
    private static PublishManager instance = null;
    private ConcurrentHashMap<Integer, String> messageMap = new ConcurrentHashMap<>();

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized PublishManager getInstance() {
        if (instance == null)
            instance = new PublishManager();
        return instance;
    }

    /**
     * Topic checks run in order and only the first match acts. A resend-verification-code topic
     * notifies both RegisterManager and RecoverPasswordManager. Auth and web-authorization topics,
     * and topics matching no check, notify no one.
     */
    public void notifyPublishFailed(String topic) {
        if (TopicFactory.isProvidersPublishTopic(topic))
            ProviderManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isProviderInfoPublishTopic(topic))
            ProviderManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isRegisterTopic_Publish(topic))
            RegisterManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isVerifyRegistrationTopic_Publish(topic))
            RegisterManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isProviderKeysTopic_Publish(topic))
            RegisterManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isDeregisterTopic_Publish(topic))
            RegisterManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isArchiveTopic_Publish(topic))
            ReceivedDataManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isRestoreArchivedDataTopic_Publish(topic))
            ReceivedDataManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isSyncDataTopic_Publish(topic))
            ReceivedDataManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isDeleteDataTopic_Publish(topic))
            ReceivedDataManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isConfirmDataTopic_Publish(topic))
            ReceivedDataManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isGetLanguagesTopic_Publish(topic))
            ProviderManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isRecoverPasswordTopic_Publish(topic))
            RecoverPasswordManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isRecoverdPasswordVerifyTopic_Publish(topic))
            RecoverPasswordManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isResendVerificationCodeTopic_Publish(topic)) {
            RegisterManager.getInstance().onPublishFailure(topic);
            RecoverPasswordManager.getInstance().onPublishFailure(topic);
        } else if (TopicFactory.isPingTopic_Publish(topic))
            SDKManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isChangePasswordTopic_Publish(topic))
            PasswordManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isGetAttachmentTopic_Publish(topic))
            ReceivedDataManager.getInstance().onPublishFailure(topic);
        else if (TopicFactory.isAuthTopic_Publish(topic)) {
            // auth topics are not notified
        } else if (TopicFactory.isWebAuthorizationTopic_Publish(topic)) {
            // web authorization topics are not notified
        }
    }

    @Override
    public void onPublishFailure(int messageId) {
        LoggingUtil.debug(TAG, "onPublishFailure() for message ID:" + messageId);
    }

    @Override
    public void onPublishSuccess(int messageId) {
        LoggingUtil.debug(TAG, "onPublishSuccess() for message ID:" + messageId);
    }

    /**
     * The stored message is marked published only when publish returns true. If it returns false
     * or throws, the message stays stored for another attempt.
     */
    public synchronized void publishToTopic(UnpublishedMessage message) throws MqttException {
        boolean sent = MqttClientManager.getInstance().publish(message.getTopic(), message.getMessage(), false, message.getQos());

        if (sent)
            UnpublishedMessageManager.getInstance().markMessageAsPublished(message.getId());
    }

    /**
     * Sends without storing anything. A false result or an MqttException goes straight to the
     * caller, who must handle it.
     */
    public synchronized boolean publishToTopic(String topic, String message, int qos) throws MqttException {
        return MqttClientManager.getInstance().publish(topic, message, false, qos);
    }

    /**
     * On a false result the message is saved through UnpublishedMessageManager for a later
     * attempt. If the publish throws, nothing is saved and the MqttException propagates.
     */
    public synchronized boolean publishToTopicWithPersistence(String topic, String message, int qos) throws MqttException {
        boolean sent = MqttClientManager.getInstance().publishWithPersistence(topic, message, true, qos);
        if (!sent) {
            UnpublishedMessageManager.getInstance().saveUnpublishedMessage(topic, message, qos);
            return false;
        }
        return true;
    }


}
