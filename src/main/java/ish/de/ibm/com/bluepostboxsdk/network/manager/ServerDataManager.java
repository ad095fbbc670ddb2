/*
 * Turns received server-data payloads into stored records and a list of Message objects for the
 * UI. processServerDataMessage starts one background task per unprocessed entry, and that task
 * calls processServerDataResponse. Plain payloads go straight to insertServerData. Segment
 * payloads are first stored in SegmentDao, and they are inserted only once ReceivedDataHelper can
 * rebuild their whole group. insertServerData stores each ServerData item through MessageStore,
 * and the outcome decides whether the unprocessed entry is marked processed and which segments are
 * deleted. The two static methods share the class lock, so these insertions run one at a time.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.service.MessageOperations;
import ish.de.ibm.com.bluepostboxsdk.database.MessageStore;
import ish.de.ibm.com.bluepostboxsdk.database.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.model.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.ServerData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoServerDataListResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ServerDataManager extends BaseManager {

    private static final String TAG = ServerDataManager.class.getName();

    private static ServerDataManager instance;

    /**
     * Lazily creates the single shared instance; synchronized so that concurrent first calls
     * cannot each build one.
     */
    public static synchronized ServerDataManager getInstance() {
        if (instance == null)
            instance = new ServerDataManager();
        return instance;
    }


    /**
     * @param message
     * @param unprocessedMessageID
     * @param isSegment
     * @param groupId
     * @return ArrayList<Message>
     * @throws MqttException
     * @throws InterruptedException
     */
    synchronized private static ArrayList<Message> insertServerData(String message, long unprocessedMessageID,
                                                               boolean isSegment, String groupId)
            throws MqttException, InterruptedException {

        Gson gson = new Gson();
        ArrayList<Message> messages = new ArrayList<Message>();

        // The whole payload is parsed as one BoServerDataListResponse; for segmented input this is
        // the rebuilt group text, not a single segment.
        final BoServerDataListResponse boMessageDetails = gson.fromJson(message, BoServerDataListResponse.class);

        List<ServerData> serverDataList = boMessageDetails.getServerDataList();

        // A null or empty list skips the loop and returns an empty, non-null list, and in that
        // case the unprocessed entry is not marked processed.
        if (serverDataList != null && serverDataList.size() > 0) {

            for (int j = 0; j < serverDataList.size(); j++) {
                ServerData serverData = serverDataList.get(j);

                // Each item is stored on its own and its outcome picks the branch; the same
                // unprocessedMessageID is marked once for every item that ends in SUCCESS,
                // COMPLETE_WITH_ERRORS or FAIL.
                switch (MessageStore.getInstance().insertServerData(serverData)) {
                    case SUCCESS:
                        if (serverData.getMessages() != null) {
                            messages.addAll(serverData.getMessages());
                        }
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageID);
                        if (isSegment) {
                            SegmentDao.getInstance().deleteSegmentsByGroupId(groupId);
                        }
                        LoggingUtil.debug(TAG, ".insertServerData SUCCESS");
                        break;
                    case COMPLETE_WITH_ERRORS:
                        if (serverData.getMessages() != null) {
                            // Null entries are removed in place from the item's own list before
                            // copying, so this outcome adds no null messages to the result.
                            serverData.getMessages().removeAll(Collections.singleton(null));
                            messages.addAll(serverData.getMessages());
                        }
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageID);
                        if (isSegment) {
                            SegmentDao.getInstance().deleteSegmentsByGroupId(groupId);
                        }
                        LoggingUtil.debug(TAG, ".insertServerData COMPLETE_WITH_ERRORS");
                        break;
                    // A failed item adds no messages, but like the two success outcomes it still
                    // marks the entry processed and deletes the group's segments.
                    case FAIL:
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageID);
                        if (isSegment) {
                            SegmentDao.getInstance().deleteSegmentsByGroupId(groupId);
                        }
                        LoggingUtil.debug(TAG, ".insertServerData FAIL");
                        break;
                    // INCOMPLETE leaves the unprocessed entry unmarked, and for a segmented group
                    // it removes only the newest segment, so the stored group is again one segment
                    // short.
                    case INCOMPLETE:
                        if (isSegment) {
                            SegmentDao.getInstance().deleteLastSegmentFromGroup(groupId);
                        }
                        LoggingUtil.debug(TAG, ".insertServerData INCOMPLETE");
                        break;
                    // Any other outcome adds no messages and changes nothing.
                    default:
                }
            }
        }
        return messages;
    }

    /**
     * @param receivedMessage
     * @param unprocessedMessageId
     * @param topic
     * @return ArrayList<Message>
     * @throws MqttException
     * @throws InterruptedException
     */
    synchronized public static ArrayList<Message> processServerDataResponse(String receivedMessage, long unprocessedMessageId, String topic)
            throws MqttException, InterruptedException {

        ArrayList<Message> messageArrayList = null;

        // Only segment payloads take the store-then-rebuild path; a plain payload is inserted with
        // no group id.
        if (!ReceivedDataHelper.isSegment(receivedMessage)) {
            messageArrayList = insertServerData(receivedMessage, unprocessedMessageId, false, null);
        } else {
            Segment segment = new Gson().fromJson(receivedMessage, Segment.class);
            // The segment is stored together with the topic it arrived on.
            segment.setTopic(topic);
            SegmentDao.getInstance().insertSegment(segment);
            // Example for a group of three segments: the first two each get null here and, while
            // isSegmentComplete reports false, are marked processed and return null. The third
            // lets the group be rebuilt, and its text is inserted under the third segment's
            // unprocessedMessageId.
            UnprocessedMessage unprocessedMessage = ReceivedDataHelper.generateMessageFromSegments(segment.getGroupID());
            if (unprocessedMessage != null) {
                LoggingUtil.info(TAG, "All segments from group id: " + segment.getGroupID() + " are received. Process message ");
                messageArrayList = insertServerData(unprocessedMessage.getMessage(), unprocessedMessageId, true, segment.getGroupID());
            } else {
                LoggingUtil.info(TAG, ".processServerDataResponse() message not generated for group id: "
                        + segment.getGroupID());
                // When the group already counts as complete but no message was rebuilt, the
                // unprocessed entry is left unmarked.
                if (!SegmentDao.getInstance().isSegmentComplete(segment.getGroupID())) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(unprocessedMessageId);
                }
            }

        }
        LoggingUtil.debug(TAG, ".processServerDataResponse() success");
        // Null is returned whenever a segment did not complete a rebuild, and that null is what
        // the task's receiver gets.
        return messageArrayList;
    }


    /**
     * parse message, save in database and send it to ui
     *
     * @param serverData
     */
    synchronized public void processServerDataMessage(final String serverData, final long unprocessedId, final String topic) {

        // There is one task id per unprocessed entry, and containsTask stops a second task for the
        // same entry from starting while BluePostBoxTask still knows the first. The instance lock
        // here covers only this check and the task creation; the background work takes the class
        // lock of the static methods.
        String taskId = StrUtils.getString("a_p_m_", unprocessedId);
        if (!BluePostBoxTask.containsTask(taskId)) {
            // Unlike the tasks in SDKManager, this one runs on
            // BluePostBoxTask.BACKGROUND_EXECUTOR, and its response goes to
            // MessageOperations.onNewMessageReceived.
            new BluePostBoxTask(taskId, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
                @Override
                public Object executeInBackground() throws Exception {
                    return processServerData();
                }

                public List<Message> processServerData() throws Exception {
                    return processServerDataResponse(serverData, unprocessedId, topic);
                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(BluePostBoxTaskResponse receivedData) {
                    MessageOperations.getInstance().onNewMessageReceived(receivedData);
                }
            }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }
}
