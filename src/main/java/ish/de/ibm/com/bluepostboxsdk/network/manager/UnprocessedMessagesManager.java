/*
 * Keeps incoming messages in a local store and hands each one to the manager that handles its
 * topic. Every saveAndProcess method first saves the message on a background task, which yields a
 * row id, and then may pass the text and that id to the handler. Some of these methods skip the
 * handler when a gate fails, but the row stays stored. tryToProcessUnprocessedMessages later
 * replays all stored rows through the same handlers, chosen by topic. markMessageAsProcessed
 * deletes a row by that id. The class is a lazily created singleton with no instance state, so all
 * shared state lives in the DAO and task registry.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.database.UnprocessedMessageDao;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.status.ProcessingStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.util.List;

public class UnprocessedMessagesManager {
    /**
     * Used as the log tag for the debug messages below.
     */
    private static String TAG = UnprocessedMessagesManager.class.getName();
    private static UnprocessedMessagesManager instance;

    private UnprocessedMessagesManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * build their own.
     */
    public static synchronized UnprocessedMessagesManager getInstance() {
        if (instance == null) {
            instance = new UnprocessedMessagesManager();
        }
        return instance;
    }

    /**
     * Runs on a background thread inside the saveAndProcess tasks. If the DAO already reports a
     * stored row for this topic and message, that row's id is reused and nothing new is added.
     * Otherwise a fresh row is added and its id returned. For example, a message that arrives
     * twice gets the same id both times, rather than two rows.
     */
    private long saveUnprocessedMessage(String topic, String message) {
        LoggingUtil.debug(TAG, ".saveUnprocessedMessage() entered");
        UnprocessedMessage messageObj = new UnprocessedMessage();
        messageObj.setTopic(topic);
        messageObj.setMessage(message);
        long messageId = UnprocessedMessageDao.getInstance().findMessageId(messageObj);
        // -1 is the DAO's result when no matching row exists.
        if (messageId == -1) {
            messageId = UnprocessedMessageDao.getInstance().addMessage(messageObj);
        }
        return messageId;

    }

    /**
     * The secret's value is ignored; the call only tests whether it can be fetched. Any exception
     * it throws means false, so processing waits until the secret is available.
     */
    public boolean canProcessMessage() {
        try {
            PasswordSecretManager.getInstance().getSecret();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the row asynchronously on AsyncTask.THREAD_POOL_EXECUTOR, so this method returns
     * before the row is gone. The lock only covers building and submitting the task.
     */
    public synchronized  void markMessageAsProcessed(final long messageId) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                UnprocessedMessageDao.getInstance().deleteMessage(messageId);
                return null;
            }
        }, new IDataReceiver() {
            // Nothing is reported back; a failure inside the delete surfaces only through
            // BluePostBoxTask's own handling.
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * The pattern for all saveAndProcess methods: persist first, then process. If the gate fails
     * or the handler throws, the row is still stored for a later replay. These tasks run on
     * MESSAGE_ARRIVED_EXECUTOR, and synchronized only serializes task creation, not the background
     * work.
     */
    public synchronized void saveAndProcessArchivedDataMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                long messageId = saveUnprocessedMessage(topic, message);
                // Gated on the secret being available, like the provider-keys, register and
                // verify-registration paths.
                if (canProcessMessage()) {
                    ReceivedDataManager.getInstance().processRestoreArchivedDataResponse(message, messageId, topic);
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    public synchronized void saveAndProcessAttachmentMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                long messageId = saveUnprocessedMessage(topic, message);
                // This path and the server-data and sync-data paths are gated on
                // BluePostBoxTask.allowNewTaskCreationForInternalProcessing instead of the secret
                // check.
                if (BluePostBoxTask.allowNewTaskCreationForInternalProcessing()) {
                    ReceivedDataManager.getInstance().processAttachmentResponse(message, messageId, topic);
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    public synchronized void saveAndProcessProviderKeysMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {


                long messageId = saveUnprocessedMessage(topic, message);
                if (canProcessMessage()) {
                    // The id is passed along so the handler can refer to the stored row.
                    RegisterManager.getInstance().processProviderKeysResponse(message, messageId);
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    /**
     * No gate here: the handler is always called right after the save.
     */
    public synchronized void saveAndProcessReceivedDataMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                long messageId = saveUnprocessedMessage(topic, message);
                ReceivedDataManager.getInstance().processReceivedDataMessage(message, messageId, topic);
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    /**
     * Also ungated, like the received-data path.
     */
    public synchronized void saveAndProcessRecoverPasswordMessage(final String topic, final  String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                long messageId = saveUnprocessedMessage(topic, message);
                RecoverPasswordManager.getInstance().processRecoverPasswordResponse(message, messageId);
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }



    public synchronized void saveAndProcessRegisterMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {


                long messageId = saveUnprocessedMessage(topic, message);
                if (canProcessMessage()) {
                    // The message is passed to RegisterManager.processReqisterResponse together
                    // with its stored id.
                    RegisterManager.getInstance().processReqisterResponse(message, messageId);
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    public synchronized void saveAndProcessServerDataMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                long messageId = saveUnprocessedMessage(topic, message);
                if (BluePostBoxTask.allowNewTaskCreationForInternalProcessing()) {
                    ServerDataManager.getInstance().processServerDataMessage(message, messageId, topic);
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    public synchronized void saveAndProcessSyncDataFromServerMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                long messageId = saveUnprocessedMessage(topic, message);
                if (BluePostBoxTask.allowNewTaskCreationForInternalProcessing()) {
                    ReceivedDataManager.getInstance().processSyncDataFromServerMessage(message, messageId);
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }

    public synchronized void saveAndProcessVerifyRegistrationMessage(final String topic, final String message) {
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {

                long messageId = saveUnprocessedMessage(topic, message);
                if (canProcessMessage()) {
                    RegisterManager.getInstance().processVerifyRegistration(message, messageId);
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {

            }
        }).executeOnExecutor(BluePostBoxTask.MESSAGE_ARRIVED_EXECUTOR);
    }


    /**
     * Replays every stored message. It only starts when the SDK is configured, ProcessingStatus
     * reports no active processing, and containsTask finds no task named "a_p_unprocessed_m", so
     * two replays under that name do not overlap. Internal task creation must also be allowed. The
     * work runs on BACKGROUND_EXECUTOR.
     */
    public void tryToProcessUnprocessedMessages() {
        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() entered");
        if (BluePostBoxConfig.isConfigured() && !ProcessingStatus.getInstance().isProcessing() && !BluePostBoxTask.containsTask("a_p_unprocessed_m")
                && BluePostBoxTask.allowNewTaskCreationForInternalProcessing()) {
            new BluePostBoxTask("a_p_unprocessed_m", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    // The secret is checked here, inside the task, rather than in the outer guard.
                    // If it is missing, nothing is read and every row stays stored.
                    if (canProcessMessage()) {
                        List<UnprocessedMessage> messages = UnprocessedMessageDao.getInstance().getAllMessages();
                        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() try to process nr of messages:" + messages.size());
                        // Rows are not deleted in this loop; removal happens only through
                        // markMessageAsProcessed. Repeated replays therefore see the same rows
                        // until something marks them processed.
                        for (UnprocessedMessage messageObj : messages) {
                            LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() start processing messageId :" + messageObj.getId() + " on topic: " + messageObj.getTopic());
                            // The first topic test that matches picks the handler, so the order of
                            // these branches matters if a topic satisfies more than one. A row
                            // whose topic matches none of them is skipped and left in the store.
                            if (TopicFactory.isRegisterTopic(messageObj.getTopic())) {
                                RegisterManager.getInstance().processReqisterResponse(messageObj.getMessage(), messageObj.getId());
                            } else if (TopicFactory.isProviderKeysTopic(messageObj.getTopic())){
                                RegisterManager.getInstance().processProviderKeysResponse(messageObj.getMessage(), messageObj.getId());
                            } else if (TopicFactory.isVerifyRegistrationTopic(messageObj.getTopic())) {
                                RegisterManager.getInstance().processVerifyRegistration(messageObj.getMessage(),messageObj.getId());
                            } else if (TopicFactory.isDataTopic(messageObj.getTopic())) {
                                ReceivedDataManager.getInstance().processReceivedDataMessage(messageObj.getMessage(), messageObj.getId(), messageObj.getTopic());
                            } else if (TopicFactory.isSyncDataTopic_Subscribe(messageObj.getTopic())) {
                                ReceivedDataManager.getInstance().processSyncDataFromServerMessage(messageObj.getMessage(), messageObj.getId());
                            } else if (TopicFactory.isRestoreArchivedDataTopic_Subscribe(messageObj.getTopic())) {
                                ReceivedDataManager.getInstance().processRestoreArchivedDataResponse(messageObj.getMessage(),messageObj.getId(), messageObj.getTopic());
                            } else if (TopicFactory.isGetAttachmentTopic_Subscribe(messageObj.getTopic())) {
                                ReceivedDataManager.getInstance().processAttachmentResponse(messageObj.getMessage(), messageObj.getId(), messageObj.getTopic());
                            } else if (TopicFactory.isServerDataTopic_Subscribe(messageObj.getTopic())) {
                                ServerDataManager.getInstance().processServerDataMessage(messageObj.getMessage(), messageObj.getId(), messageObj.getTopic());
                            }
                        }
                    } else {
                        LoggingUtil.debug(TAG, ".tryToProcessUnprocessedMessages() processing conditions not met");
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
