/*
 * Singleton that turns MQTT-delivered payloads into background tasks and sends outgoing requests
 * as MQTT publishes. Each of the four process* methods builds a task id from a fixed prefix and
 * the messageId. It returns early if processing is blocked or a task with that id already exists.
 * Otherwise it runs a ReceivedDataHelper call on BluePostBoxTask.BACKGROUND_EXECUTOR and passes
 * the BluePostBoxTaskResponse to MessageOperations. The request* methods build a JSON body through
 * NetworkUtils and publish it to a TopicFactory topic with PublishManager. Archive, delete and
 * restore requests also change local database state, so the publish step comes before or gates
 * those changes.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.database.AttachmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.database.MessageDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Confirmation;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.service.MessageOperations;
import ish.de.ibm.com.bluepostboxsdk.status.ProcessingStatus;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

/**
 * This class is handling the data from MQTT in background thread
 */
public class ReceivedDataManager extends BaseManager {
    /**
     * Log tag used by every LoggingUtil.debug call in this class.
     */
    private static final String TAG = ReceivedDataManager.class.getName();

    /**
     * Lazily created by getInstance; the process* methods depend on all callers sharing this one
     * object so that their synchronized checks exclude each other.
     */
    private static ReceivedDataManager instance;

    /**
     * Synchronized so that two threads calling at the same time cannot each see null and create
     * separate managers.
     */
    public static synchronized ReceivedDataManager getInstance() {

        if (instance == null) {
            instance = new ReceivedDataManager();
        }

        return instance;
    }

    /**
     * Runs attachment processing once per messageId. Because the method is synchronized, the
     * containsTask check and the new task creation cannot interleave with another process* call on
     * this manager.
     */
    public synchronized void processAttachmentResponse(final String token,
                                                       final long messageId,
                                                       final String attachmentId) {

        // try to avoid repeating
        String taskId = StrUtils.getString("a_p_m_", messageId);
        // All four process* methods use the same "a_p_m_" prefix, so an attachment task and a data
        // task for the same messageId block each other. A blocked or duplicate call returns
        // silently, and the caller gets no result.
        if (ProcessingStatus.getInstance().isBlocked() || BluePostBoxTask.containsTask(taskId)) {
            return;
        }

        new BluePostBoxTask(
                taskId,
                BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING,
                new IBackgroundExecutor() {
                    // Whatever this returns becomes the result of executeInBackground, which
                    // BluePostBoxTask hands to the receiver below.
                    public Attachment processAttachment() throws Exception {

                        return ReceivedDataHelper.processAttachmentMessage(token, attachmentId, messageId);
                    }

                    @Override
                    public Object executeInBackground() throws Exception {

                        return processAttachment();
                    }
                },
                new IDataReceiver() {
                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse btr) {
                        if (btr != null && btr.getError() != null && !BluePostBoxError.isPasswordRequiredError(btr.getError())
                                || btr == null || btr.getError() == null) {

                        }
                        // The response is forwarded whatever the outcome, including error
                        // responses, and this path never marks the message as processed.
                        MessageOperations.getInstance().onAttachmentResponseReceived(btr);
                    }
                }
        ).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    /**
     * Handles a data notification payload; the helper parses data for this messageId and yields a
     * list of messages.
     */
    public synchronized void processReceivedDataMessage(final String token, final long messageId, final String data) {

        String taskId = StrUtils.getString("a_p_m_", messageId);
        if (ProcessingStatus.getInstance().isBlocked() || BluePostBoxTask.containsTask(taskId)) {
            return;
        }

        new BluePostBoxTask(
                taskId,
                BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING,
                new IBackgroundExecutor() {
                    public List<Message> processReceivedData() throws Exception {

                        // Any exception thrown here propagates out of executeInBackground, so the
                        // failure is left to BluePostBoxTask's handling.
                        return ReceivedDataHelper.processReceivedDataResponse(token, messageId, data);
                    }

                    @Override
                    public Object executeInBackground() throws Exception {

                        return processReceivedData();
                    }
                },
                new IDataReceiver() {
                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse btr) {
                        // Forwarded unconditionally; unlike the restore and sync paths, nothing
                        // here calls markMessageAsProcessed.
                        MessageOperations.getInstance().onNewMessageReceived(btr);
                    }
                }
        ).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }

    /**
     * Handles the server's answer to a restore request; the helper uses only token and data, while
     * messageId serves for deduplication and for marking the message processed.
     */
    public synchronized void processRestoreArchivedDataResponse(final String token, final long messageId, final String data) {
        String taskId = StrUtils.getString("a_p_m_", messageId);
        if (ProcessingStatus.getInstance().isBlocked() || BluePostBoxTask.containsTask(taskId)) {
            return;
        }

        new BluePostBoxTask(
                taskId,
                BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING,
                new IBackgroundExecutor() {

                    public Message restoreMessage() {
                        return ReceivedDataHelper.processRestoreArchivedDataMessage(token, data);
                    }

                    @Override
                    public Object executeInBackground() throws Exception {
                        return restoreMessage();
                    }
                },
                new IDataReceiver() {
                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse btr) {
                        // Marks the message as processed when btr is non-null and either has no
                        // error or has an error other than password-required. A password-required
                        // error, or a null btr, leaves the message unmarked.
                        if (btr != null && btr.getError() != null && !BluePostBoxError.isPasswordRequiredError(btr.getError()) ||
                                btr != null && btr.getError() == null) {
                            UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                        }
                        // processRestoreResponse runs before onRestoredMessageReceived; both
                        // receive the same response object.
                        MessageOperations.getInstance().processRestoreResponse(btr);
                        MessageOperations.getInstance().onRestoredMessageReceived(btr);
                    }
                }
        ).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }


    /**
     * Takes no payload; the helper fetches sync data using only the token, and messageId serves
     * only for the task id and for marking the message processed.
     */
    public synchronized void processSyncDataFromServerMessage(final String token, final long messageId) {

        String taskId = StrUtils.getString("a_p_m_", messageId);
        if (ProcessingStatus.getInstance().isBlocked() || BluePostBoxTask.containsTask(taskId)) {
            return;
        }

        new BluePostBoxTask(
                taskId,
                BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING,
                new IBackgroundExecutor() {

                    @Override
                    public Object executeInBackground() throws Exception {
                        return ReceivedDataHelper.processSyncDataFromServerResponse(token);
                    }
                },
                new IDataReceiver() {
                    @Override
                    public void onReceiveResult(BluePostBoxTaskResponse btr) {
                        // The message counts as processed only when there is no error and the body
                        // is non-null; an empty-body success leaves it unmarked.
                        if (btr.getError() == null && btr.getBody() != null) {
                            UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                        }
                        MessageOperations.getInstance().onSyncDataNotificationReceived(btr);
                    }
                }
        ).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void requestArchiveData(List<MessageToArchive> toArchiveList) throws MqttException, InterruptedException {
        // A null or empty list returns before any JSON is built or published.
        if (toArchiveList == null || toArchiveList.size() == 0) {
            LoggingUtil.debug(TAG, ".archiveData() empty archive list");
            return;
        }

        JSONObject ret = NetworkUtils.getInstance().
                getBodyParamsForArchiveDataCall(toArchiveList);

        LoggingUtil.debug(TAG, ".archiveData() .json :" + ret.toString());

        // Published with persistence at QoS 1, so this call does not check the MQTT connection
        // first, unlike the attachment and restore requests.
        PublishManager.getInstance().publishToTopicWithPersistence(
                TopicFactory.getArchiveTopic_Publish(),
                ret.toString(), 1);

        // Local archive state changes only after the publish call returns; if it throws, the
        // database and files are left untouched.
        updateArchiveData(toArchiveList);

        LoggingUtil.debug(TAG, ".archiveData() success");
    }

    /**
     * Asks the server for one attachment's content; the reply later arrives through
     * processAttachmentResponse.
     */
    public void requestAttachmentContent(int attachmentId) throws MqttException, InterruptedException {
        JSONObject ret = NetworkUtils.getInstance().
                getBodyParamsForGetAttachmentCall(
                        attachmentId);

        LoggingUtil.debug(TAG, ".getAttachment() .json" + ret.toString());

        // The JSON is built before this check, but nothing is sent while disconnected; the error
        // is thrown to the caller instead.
        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.networkConnectError();
        }

        // Uses QoS 2, unlike the other requests here. A false return from publishToTopic is turned
        // into an exception through the BaseManager helper.
        if (!PublishManager.getInstance().publishToTopic(TopicFactory.getGetAttachmentTopic_Publish(),
                ret.toString(), 2)) {
            throwExceptionWhenPublishFailed();
        }
    }

    /**
     * Only publishes the confirmations and changes no local state. It is the one request* method
     * that is synchronized.
     */
    public synchronized void requestConfirmData(List<Confirmation> list) throws MqttException, InterruptedException {
        if (list == null || list.size() == 0) {
            LoggingUtil.debug(TAG, ".confirmData() empty confirmation list");
            return;
        }

        JSONObject ret = NetworkUtils.getInstance().
                getBodyParamsForConfirmDataCall(list);

        LoggingUtil.debug(TAG, ".confirmData() .json :" + ret.toString());

        PublishManager.getInstance().publishToTopicWithPersistence(
                TopicFactory.getConfirmData_Publish(),
                ret.toString(), 1);
    }

    /**
     * Server deletion is published first and local deletion follows. If publishing throws, the
     * messages stay in the local database.
     */
    public void requestDeleteData(List<Message> toDeleteList) throws MqttException, InterruptedException {
        if (toDeleteList == null || toDeleteList.size() == 0) {
            LoggingUtil.debug(TAG, ".deleteData() empty delete list");
            return;
        }

        JSONObject ret = NetworkUtils.getInstance().
                getBodyParamsForDeleteDataCall(toDeleteList);

        LoggingUtil.debug(TAG, ".deleteData() .json :" + ret.toString());

        // delete message from server
        PublishManager.getInstance().publishToTopicWithPersistence(
                TopicFactory.getDeleteData_Publish(),
                ret.toString(), 1);

        // delete messages from local database
        ReceivedDataHelper.deleteData(toDeleteList);

        LoggingUtil.debug(TAG, ".deleteData() success");
    }

    /**
     * A null item returns without publishing or changing the database.
     */
    public void requestRestoreArchivedData(Message item) throws MqttException, InterruptedException {
        if (item == null) {
            LoggingUtil.debug(TAG, ".restoreArchiveData() empty archive list");
            return;
        }

        JSONObject ret = NetworkUtils.getInstance().
                getBodyParamsForRestoreArchivedDataCall(item);

        LoggingUtil.debug(TAG, ".restoreArchivedData() .json:" + ret.toString());


        // Checked after the body is built, so a disconnected client throws before anything is
        // sent.
        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.networkConnectError();
        }

        // The message is flagged as restoring only after publishToTopic reports success. A failed
        // publish throws and leaves the flag unchanged.
        if (PublishManager.getInstance().publishToTopic(TopicFactory.getRestoreArchivedDataTopic_Publish(),
                ret.toString(), 1)) {
            MessageDao.getInstance().markAsRestoringFromArchive(item, true);
        } else {
            throwExceptionWhenPublishFailed();
        }
    }

    /**
     * Sends additional info to the server with persistence at QoS 1; no local state is touched.
     */
    public void requestSyncDataToServer(List<AdditionalInfo> additionalInfoListList) throws MqttException, InterruptedException {
        if (additionalInfoListList == null || additionalInfoListList.size() == 0) {
            LoggingUtil.debug(TAG, ".syncData() empty sync list");
            return;
        }
        // build the request body
        JSONObject ret = NetworkUtils.getInstance().
                getBodyParamsForSyncDataCall(additionalInfoListList);

        LoggingUtil.debug(TAG, ".syncData().json " + ret.toString());

        PublishManager.getInstance().publishToTopicWithPersistence(
                TopicFactory.getSyncDataTopic_Publish(),
                ret.toString(), 1);
    }

    /**
     * Applies archiving locally for each entry. Null entries and ids with no stored message are
     * skipped, and the message's attachments are read from the database before any are marked.
     */
    public void updateArchiveData(List<MessageToArchive> toArchiveList) {

        // mark archived messages in the database
        for (MessageToArchive messageToArchive : toArchiveList) {
            if (messageToArchive == null) continue;

            // read the message to set isArchived
            Message msg = MessageDao.getInstance().getById(
                    messageToArchive.getId());

            if (msg == null) {
                continue;
            }

            List<Attachment> dbAttachmentList = AttachmentDao.getInstance().getByMessageId(
                    messageToArchive.getId(), false);

            // When the request names attachments, only those are archived and their files deleted.
            // The message itself is archived only if the stored count matches the requested count.
            if (messageToArchive.getAttachments() != null && messageToArchive.getAttachments().size() > 0) {
                for (Attachment attachment : messageToArchive.getAttachments()) {
                    AttachmentDao.getInstance().markArchived(
                            attachment);

                    FileUtils.deleteFile(attachment.getContentPath());
                }

                // mark as archived if the list of attachments is equal to the stored list
                if (dbAttachmentList.size() == messageToArchive.getAttachments().size()) {
                    MessageDao.getInstance().updateIsArchivedStatus(
                            msg,
                            true,
                            DateUtils.getNowDateAsString());
                    // Records an "ARCHIVED" history entry whose correlation id is the message id
                    // as a string, timestamped with the current date and time.
                    MessageStatus statusObj = new MessageStatus();
                    statusObj.setCorrelationId(StrUtils.getString(msg.getId()));
                    statusObj.setMessageAction("ARCHIVED");
                    statusObj.setDate(DateUtils.getNowDateTime());
                    HistoryTable.getInstance().insertMessageStatus(statusObj);
                }
            } else {
                // if no attachments - mark as archived
                MessageDao.getInstance().updateIsArchivedStatus(
                        msg,
                        true,
                        DateUtils.getNowDateAsString());
                // Same history entry as in the attachment branch, written before the stored
                // attachments are processed.
                MessageStatus statusObj = new MessageStatus();
                statusObj.setCorrelationId(StrUtils.getString(msg.getId()));
                statusObj.setMessageAction("ARCHIVED");
                statusObj.setDate(DateUtils.getNowDateTime());
                HistoryTable.getInstance().insertMessageStatus(statusObj);

                // delete the old attachments
                if (dbAttachmentList != null && dbAttachmentList.size() > 0) {
                    for (Attachment oldAtt : dbAttachmentList) {
                        AttachmentDao.getInstance().markArchived(oldAtt);

                        // delete the old attachment file
                        FileUtils.deleteFile(oldAtt.getContentPath());
                    }
                }
            }
        }
    }
}
