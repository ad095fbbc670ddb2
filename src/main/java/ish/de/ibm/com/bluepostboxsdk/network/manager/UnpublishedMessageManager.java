/*
 * Saves outgoing messages with their topic and QoS in a local store and publishes them again
 * later. saveUnpublishedMessage adds a row and markMessageAsPublished removes one by id, both on
 * the caller's thread. tryToPublishUnpublishedMessages sends every stored row through
 * PublishManager on a single named background task, pausing between sends.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.database.UnpublishedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnpublishedMessage;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

public class UnpublishedMessageManager {
    /**
     * Pause after each replayed publish, in milliseconds.
     */
    private static final int WAIT_TIME_FOR_PUBLISH = 2000;//miliseconds;
    private static String TAG = UnpublishedMessageManager.class.getName();
    private static UnpublishedMessageManager instance;

    public static synchronized UnpublishedMessageManager getInstance(){
        if (instance == null) {
            instance = new UnpublishedMessageManager();
        }
        return instance;
    }

    /**
     * Runs synchronously on the calling thread.
     */
    public void markMessageAsPublished(final long messageId) {
        UnpublishedMessageDao.getInstance().deleteMessage(messageId);
    }

    /**
     * Each call adds a new row with the given QoS. Unlike the incoming store, there is no lookup
     * for an existing match, so the same message saved twice gives two rows.
     */
    public void saveUnpublishedMessage(String topic, String message, int qos) {
        LoggingUtil.debug(TAG, ".saveUnpublishedMessage() entered");
        UnpublishedMessage messageObj = new UnpublishedMessage();
        messageObj.setTopic(topic);
        messageObj.setMessage(message);
        messageObj.setQos(qos);
        UnpublishedMessageDao.getInstance().addMessage(messageObj);

    }


    public void tryToPublishUnpublishedMessages() {
        LoggingUtil.debug(TAG, ".tryToPublishUnpublishedMessages() entered");
        // The replay only starts when the SDK is configured, containsTask finds no task named
        // "a_publish_unpublished_m", MQTT is connected, and internal task creation is allowed.
        if (BluePostBoxConfig.isConfigured() && !BluePostBoxTask.containsTask("a_publish_unpublished_m")
                && MqttManager.getInstance().isMqttConnected() && BluePostBoxTask.allowNewTaskCreationForInternalProcessing()) {
            new BluePostBoxTask("a_publish_unpublished_m", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {

                    // The connection is checked again because it may drop between scheduling and
                    // running. If it has dropped, the task ends without touching the store.
                    if (MqttManager.getInstance().isMqttConnected()) {
                        List<UnpublishedMessage> messages = UnpublishedMessageDao.getInstance().getAllMessages();
                        LoggingUtil.debug(TAG, ".tryToPublishUnpublishedMessages() try to publish nr of messages:" + messages.size());
                        for (UnpublishedMessage messageObj : messages) {
                            LoggingUtil.debug(TAG, ".messages() start processing messageId :" + messageObj.getId() + " on topic: " + messageObj.getTopic());
                            // Rows are not deleted here; each stays until markMessageAsPublished
                            // is called with its id.
                            PublishManager.getInstance().publishToTopic(messageObj);
                            try {
                                // The pause also follows the last message, so five stored messages
                                // keep this task busy for at least 5 × 2000 ms = 10 s.
                                Thread.sleep(WAIT_TIME_FOR_PUBLISH);
                            } catch (Exception e) {
                            }
                        }
                    }
                    return null;
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse response) {

                }
            }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }

}
