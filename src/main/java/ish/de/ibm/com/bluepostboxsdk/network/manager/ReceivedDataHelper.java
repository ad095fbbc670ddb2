/*
 * Turns incoming MQTT JSON payloads into local state: received messages, attachment content,
 * restored archived messages and server-side sync changes. A payload whose text contains
 * "segmented" is stored as a Segment row. Once its group is complete, the group is unified and
 * processed as one payload. After processing, the related unprocessed-message entry is marked
 * processed and the segment group is cleaned up, except on password-required errors or an
 * INCOMPLETE insert, where only the last segment is dropped. Most entry points are static
 * synchronized on the class, so they do not run concurrently with each other. deleteData and
 * processSyncDataFromServerResponse are not synchronized.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.database.AdditionalInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.AttachmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.database.MessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.MessageStore;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.database.SegmentDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.Segment;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAttachmentResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregistration;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRestoreArchivedDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoSyncDataFromServer;
import ish.de.ibm.com.bluepostboxsdk.network.bo.SyncType;
import ish.de.ibm.com.bluepostboxsdk.network.bo.UnprocessedMessage;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ReceivedDataHelper {

    private static final String TAG = ReceivedDataHelper.class.getName();


    /**
     * Method for deleting message and its attachment file from memory.
     */
    public static void deleteData(List<Message> messageList) {
        // Null entries are skipped. Each remaining message goes through deleteMessage, and an
        // empty list does nothing.
        for (Message message : messageList) {
            if (message != null) {
                ReceivedDataHelper.deleteMessage(message);
            }
        }
    }

    /**
     * Removes dependents before the message row: attachment files and their additional info, the
     * attachment directory if it is now empty, history rows, message-level additional info, and
     * finally the message itself.
     */
    private static void deleteMessage(Message message) {
        //delete file from memory
        String dirPath = null;
        // Attachments are looked up by the message's local id, while additional info below is
        // keyed by the message's messageID.
        List<Attachment> attachmentList = AttachmentDao.getInstance().getByMessageId(message.getId(), false);
        if (attachmentList != null && attachmentList.size() > 0) {
            for (int i = 0; i < attachmentList.size(); i++) {
                // delete attachment file from memory
                if (!StrUtils.isNullOrEmpty(attachmentList.get(i).getContentPath())) {
                    FileUtils.deleteFile(attachmentList.get(i).getContentPath());
                    if (StrUtils.isNullOrEmpty(dirPath)) {
                        // Only the first attachment with a content path sets dirPath: the path up
                        // to its last separator, so "/files/42/a.pdf" gives "/files/42". Later
                        // attachments are assumed to share that directory.
                        dirPath = attachmentList.get(i).getContentPath().substring(0, attachmentList.get(i).getContentPath().lastIndexOf(File.separatorChar));
                    }
                }
                //find and delete additional info for current message attachment
                List<AdditionalInfo> infos = AdditionalInfoDao.getInstance().findByContextRoot(message.getMessageID(), attachmentList.get(i).getAttachmentId());
                if (infos != null && infos.size() > 0) {
                    for (AdditionalInfo info : infos) {
                        AdditionalInfoDao.getInstance().delete(info);
                    }
                }
            }
            // delete the attachment directory if it is empty
            if (!StrUtils.isNullOrEmpty(dirPath) && (new File(dirPath)).isDirectory() && (new File(dirPath)).listFiles().length == 0) {
                FileUtils.deleteFile(dirPath);
            }
        }
        //delete from HISTORY TABLE
        HistoryTable.getInstance().deleteHistory(StrUtils.getString(message.getId()));

        //delete additional info for the message
        List<AdditionalInfo> infos = AdditionalInfoDao.getInstance().findByContextId(StrUtils.getString(message.getMessageID()));
        if (infos != null && infos.size() > 0) {
            for (AdditionalInfo info : infos) {
                AdditionalInfoDao.getInstance().delete(info);
            }
        }
        // The message row goes last, so the lookups above can still use its ids.
        MessageDao.getInstance().delete(message);
    }


    /**
     * Method for generating message from segments with specified groupId.
     * Returns null if not all the segments with specified groupId have been received.
     */
    public static synchronized UnprocessedMessage generateMessageFromSegments(String groupId) {
        // Segments are not deleted here. The caller removes them once the unified payload has been
        // handled (see insertReceivedData).
        if (SegmentDao.getInstance().isSegmentComplete(groupId)) {
            // if all  segments are exist unify its message content
            return SegmentDao.getInstance().unifySegments(groupId);
        }
        return null;
    }

    /**
     * Returns null when any of the provider, message or client IDs is empty, or when no local
     * message matches them. The RSA-decrypted session key serves as the symmetric key for the
     * base64 content, which is then unzipped if flagged. Content is written only if a local
     * attachment row exists. With empty content, the row is returned unchanged.
     */
    private static synchronized Attachment insertAttachmentContent(BoAttachmentResponse response) throws BluePostBoxError {
        Attachment attachment = null;
        if (!StrUtils.isNullOrEmpty(response.getProviderID()) && !StrUtils.isNullOrEmpty(response.getMessageID()) && !StrUtils.isNullOrEmpty(response.getClientID())) {
            Message m = MessageDao.getInstance().findByIds(response.getProviderID(), response.getMessageID(), response.getClientID());
            if (m != null) {
                attachment = AttachmentDao.getInstance().findByMessageAndAttachmentId(m.getId(), response.getAttachmentID());
                String sessionKeyStr = response.getSessionKey();
                // The private key is chosen per provider and client pair, so the session key only
                // decrypts for the registration it was sent to.
                RSAPrivateKey key = KeyManager.getInstance().getPrivateKey(response.getProviderID(), response.getClientID(), null);
                byte[] signature = CryptoFacade.getInstance().decryptBytesRsa(sessionKeyStr, key);

                String cont = response.getContent();
                if (!StrUtils.isNullOrEmpty(cont)) {
                    byte[] content = CryptoUtil.base64Decode(cont);
                    byte[] attachmentContent = CryptoFacade.getInstance().decryptBytesWithKey(signature, content);
                    if (response.isZip()) {
                        attachmentContent = StrUtils.unzip(attachmentContent);
                    }

                    if (attachment != null) {
                        // With no stored path, or with an existing file that FileUtils can read,
                        // saveContent stores the bytes. Otherwise the bytes are encrypted with the
                        // password and written over the existing path. Both branches then call
                        // readContent on the attachment.
                        if (StrUtils.isNullOrEmpty(attachment.getContentPath()) || FileUtils.getContentFromFile(attachment.getContentPath()) != null) {
                            FileUtils.saveContent(attachment, attachmentContent);
                            attachment.readContent();
                        } else {
                            byte[] c = CryptoFacade.getInstance().encryptBytesWithPassword(attachmentContent);
                            FileUtils.writeContentToFile(attachment.getContentPath(), c);
                            attachment.readContent();
                        }
                    }
                }
            }
        }
        return attachment;
    }

    /**
     * Parses the payload into ReceivedData and lets MessageStore insert it; the returned status
     * decides the cleanup. SUCCESS, COMPLETE_WITH_ERRORS and FAIL mark messageId processed and
     * drop the whole segment group. INCOMPLETE leaves messageId unmarked and drops only the last
     * segment, so the group becomes incomplete again and is rebuilt when that segment returns.
     * FAIL and INCOMPLETE return null.
     */
    private static synchronized ArrayList<Message> insertReceivedData(String message, long messageId, boolean isSegment, String groupId) throws MqttException, InterruptedException {
        ArrayList<Message> receivedMessagesList = null;
        Gson gson = new Gson();
        ReceivedData receivedData = gson.fromJson(message, ReceivedData.class);
        InsertReceivedDataResponse response = MessageStore.getInstance().insertReceivedData(receivedData);
        switch (response.getStatus()) {
            case SUCCESS:
                receivedMessagesList = receivedData.getMessages();
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                if (isSegment) {
                    SegmentDao.getInstance().deleteSegmentsByGroupId(groupId);
                }
                LoggingUtil.debug(TAG, ".insertReceivedData SUCCESS");
                break;
            case COMPLETE_WITH_ERRORS:
                // Every null entry is removed, so [m1, null, m2] is returned as [m1, m2].
                receivedData.getMessages().removeAll(Collections.singleton(null));
                receivedMessagesList = receivedData.getMessages();
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                if (isSegment) {
                    SegmentDao.getInstance().deleteSegmentsByGroupId(groupId);
                }
                LoggingUtil.debug(TAG, ".insertReceivedData COMPLETE_WITH_ERRORS");
                break;
            case FAIL:
                receivedMessagesList = null;
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                if (isSegment) {
                    SegmentDao.getInstance().deleteSegmentsByGroupId(groupId);
                }
                LoggingUtil.debug(TAG, ".insertReceivedData FAIL");
                break;
            case INCOMPLETE:
                //deleting last segment
                receivedMessagesList = null;
                if (isSegment) {
                    SegmentDao.getInstance().deleteLastSegmentFromGroup(groupId);
                }
                LoggingUtil.debug(TAG, ".insertReceivedData INCOMPLETE");
                break;
        }
        // Confirmations returned by the store are requested after every status, including FAIL and
        // INCOMPLETE.
        ReceivedDataManager.getInstance().requestConfirmData(response.getConfirmations());
        return receivedMessagesList;
    }

    /**
     * A plain substring test on the raw JSON. Any payload containing "segmented" anywhere, even
     * inside a value, takes the segment path. A null response throws NullPointerException.
     */
    public static synchronized boolean isSegment(String response) {
        LoggingUtil.debug(TAG, ".isSegment entered ");
        return response.contains("segmented");
    }


    /**
     * Returns the stored attachment, or null while a segment group is still incomplete. A non-zero
     * return code sets the upgrade flag when required and throws a server error before any
     * marking, so that message stays unprocessed.
     */
    public static synchronized Attachment processAttachmentMessage(String mqttMessage, String topic, long messageId) {
        Attachment receivedAttachment = null;
        Gson gson = new Gson();
        if (!isSegment(mqttMessage)) {
            BoAttachmentResponse attachmentResponse = gson.fromJson(mqttMessage, BoAttachmentResponse.class);
            if (attachmentResponse.getReturnCode() != 0) {
                if (BoAttachmentResponse.isUpgradeRequired(attachmentResponse.getReturnCode())) {
                    SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
                }
                throw BluePostBoxError.serverError(attachmentResponse.getReturnMessage(), attachmentResponse.getReturnCode());
            }
            try {
                receivedAttachment = ReceivedDataHelper.insertAttachmentContent(attachmentResponse);
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
            } catch (Exception e) {

                // A password-required error leaves the message unmarked. Any other failure marks
                // it processed before rethrowing, so it is not retried.
                if (!BluePostBoxError.isPasswordRequiredError(e)) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                }
                // The rethrow needs no throws clause because the try block only throws unchecked
                // exceptions.
                throw e;
            }
        } else {
            // The segment keeps the topic it arrived on before being stored.
            Segment segmentFromResponse = gson.fromJson(mqttMessage, Segment.class);
            segmentFromResponse.setTopic(topic);
            SegmentDao.getInstance().insertSegment(segmentFromResponse);
            if (SegmentDao.getInstance().isSegmentComplete(segmentFromResponse.getGroupID())) {
                // unifySegments is called only after the completeness check, so the group is
                // expected to be whole here.
                UnprocessedMessage uMessage = SegmentDao.getInstance().unifySegments(segmentFromResponse.getGroupID());
                LoggingUtil.info(TAG, "All segments from group id: " + segmentFromResponse.getGroupID() + " are received. Process message ");
                BoAttachmentResponse attachmentResponse = gson.fromJson(uMessage.getMessage(), BoAttachmentResponse.class);
                if (attachmentResponse.getReturnCode() != 0) {
                    if (BoAttachmentResponse.isUpgradeRequired(attachmentResponse.getReturnCode())) {
                        SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
                    }
                    throw BluePostBoxError.serverError(attachmentResponse.getReturnMessage(), attachmentResponse.getReturnCode());
                }
                try {
                    receivedAttachment = ReceivedDataHelper.insertAttachmentContent(attachmentResponse);
                    // The group is deleted only after the content is written, so a failure above
                    // leaves the segments for the catch block to handle.
                    SegmentDao.getInstance().deleteSegmentsByGroupId(segmentFromResponse.getGroupID());
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                } catch (Exception e) {
                    //on a "password required" error only the last segment is deleted,
                    // so the group is processed again later
                    if (BluePostBoxError.isPasswordRequiredError(e)) {
                        SegmentDao.getInstance().deleteLastSegmentFromGroup(segmentFromResponse.getGroupID());
                    } else {
                        // On other errors the whole group is dropped and the message marked
                        // processed, unlike the password case.
                        SegmentDao.getInstance().deleteSegmentsByGroupId(segmentFromResponse.getGroupID());
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                    }
                    throw e;
                }

            } else {
                // An incomplete group marks this segment's message processed, since the segment
                // itself is now held in SegmentDao. Null is returned.
                UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
            }
            // This line is also reached when the group is still incomplete.
            LoggingUtil.debug(TAG, ".processAttachmentResponse() success");
        }
        return receivedAttachment;
    }


    /**
     * The non-segmented path passes isSegment false and a null groupId, so insertReceivedData
     * touches no segments. Returns null while a group is incomplete or when the insert fails.
     */
    public static synchronized ArrayList<Message> processReceivedDataResponse(final String message, final long messageId, final String topic)
            throws MqttException, InterruptedException {
        ArrayList<Message> receivedMessagesList = null;
        LoggingUtil.info(TAG, ".processReceivedDataResponse() for messageID" + messageId);
        if (!isSegment(message)) {
            receivedMessagesList = insertReceivedData(message, messageId, false, null);
        } else {
            Segment segmentFromResponse = new Gson().fromJson(message, Segment.class);
            segmentFromResponse.setTopic(topic);
            SegmentDao.getInstance().insertSegment(segmentFromResponse);
            // The result is null unless every segment of the group is present.
            UnprocessedMessage uMessage = generateMessageFromSegments(segmentFromResponse.getGroupID());

            if (uMessage != null) {
                LoggingUtil.info(TAG, "All segments from group id: " + segmentFromResponse.getGroupID() + " are received. Process message ");
                // Passing true and the group id lets insertReceivedData delete the group or its
                // last segment according to the insert status.
                receivedMessagesList = insertReceivedData(uMessage.getMessage(), messageId, true, segmentFromResponse.getGroupID());
            } else {
                LoggingUtil.info(TAG, ".processReceivedDataResponse() message not generated for group id: " + segmentFromResponse.getGroupID());

                // This re-checks completeness. If the group reports complete even though no
                // message was produced, unifySegments returned null and the message is left
                // unmarked. Only a genuinely incomplete group is marked processed.
                if (!SegmentDao.getInstance().isSegmentComplete(segmentFromResponse.getGroupID())) {
                    UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
                }
            }
        }
        return receivedMessagesList;
    }


    /**
     * Returns the restored message, or null while a segment group is incomplete. No
     * unprocessed-message entry is marked on any path here. In the non-segmented path, exceptions
     * from restoreArchivedMessage propagate with no cleanup.
     */
    public static synchronized Message processRestoreArchivedDataMessage(String mqttMessage, String topic) {
        BoRestoreArchivedDataResponse response = null;
        Gson gson = new Gson();
        if (!isSegment(mqttMessage)) {
            response = gson.fromJson(mqttMessage, BoRestoreArchivedDataResponse.class);
            if (response.getReturnCode() != 0) {
                if (BoRestoreArchivedDataResponse.isUpgradeRequired(response.getReturnCode())) {
                    SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
                }
                throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
            }
            MessageStore.getInstance().restoreArchivedMessage(response);
        } else {
            Segment segment = gson.fromJson(mqttMessage, Segment.class);
            segment.setTopic(topic);
            SegmentDao.getInstance().insertSegment(segment);
            if (SegmentDao.getInstance().isSegmentComplete(segment.getGroupID())) {
                UnprocessedMessage uMessage = SegmentDao.getInstance().unifySegments(segment.getGroupID());
                LoggingUtil.info(TAG, "All segments from group id: " + segment.getGroupID() + " are received. Process message ");
                response = gson.fromJson(uMessage.getMessage(), BoRestoreArchivedDataResponse.class);
                if (response.getReturnCode() != 0) {
                    if (BoRestoreArchivedDataResponse.isUpgradeRequired(response.getReturnCode())) {
                        SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
                    }
                    throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
                }
                try {
                    MessageStore.getInstance().restoreArchivedMessage(response);
                    // Segments are removed only after a successful restore.
                    SegmentDao.getInstance().deleteSegmentsByGroupId(segment.getGroupID());
                } catch (Exception e) {
                    //on a "password required" error only the last segment is deleted,
                    // so the group is processed again later
                    if (BluePostBoxError.isPasswordRequiredError(e)) {
                        // On any other error the whole group is left in place before the rethrow.
                        SegmentDao.getInstance().deleteLastSegmentFromGroup(segment.getGroupID());
                    }

                    throw e;
                }
            }

        }

        LoggingUtil.debug(TAG, ".processRestoreArchivedDataMessage() success");
        // response stays null only when the group is not yet complete.
        return (response != null) ? response.getMessage() : null;
    }


    /**
     * Applies three passes in order: message and attachment states (DATA_SYNC), deregistrations
     * (DEREGISTER_SYNC), then additional info (FOLLOW_ON_SYNC). Each pass that finds changes
     * overwrites syncType and syncData. If messages and additional info both changed, the caller
     * sees only FOLLOW_ON_SYNC with the info list, although all local changes were applied.
     */
    public static BoSyncDataFromServer processSyncDataFromServerResponse(String message) {
        Gson gson = new Gson();
        BoSyncDataFromServer syncFromServer = gson.fromJson(message, BoSyncDataFromServer.class);
        syncMessagesFromServer(syncFromServer);
        //deregisterList
        List<BoDeregistration> deregList = syncFromServer.getDeregisterList();
        if (deregList != null && deregList.size() > 0) {
            List<RegistrationStatus> rsList = new ArrayList<RegistrationStatus>();
            for (int i = 0; i < deregList.size(); i++) {
                BoDeregistration item = deregList.get(i);
                // Deregistrations with no local registration status are skipped silently.
                RegistrationStatus status = RegistrationStatusDao.getInstance().getStatusForClient(item.getProviderID(), item.getClientID());
                if (status != null) {
                    // The registration and its history share the correlation id. The status object
                    // is then flagged deleted and reported back to the caller.
                    RegistrationStatusDao.getInstance().deleteByCorrelationId(status.getCorrelationId());
                    HistoryTable.getInstance().deleteHistory(status.getCorrelationId());
                    status.setIsDeleted(true);
                    rsList.add(status);
                }
            }
            if (rsList.size() > 0) {
                syncFromServer.setSyncType(SyncType.DEREGISTER_SYNC);
                syncFromServer.setSyncData(rsList);
            }
        }
        //additionalInfoList
        List<AdditionalInfo> additionalInfoList = syncFromServer.getAdditionalInfos();
        if (additionalInfoList != null && additionalInfoList.size() > 0) {
            List<AdditionalInfo> additionalInfoToSync = new ArrayList<AdditionalInfo>();
            for (int i = 0; i < additionalInfoList.size(); i++) {
                AdditionalInfo additionalInfo = additionalInfoList.get(i);
                // The value arrives base64-encoded and is replaced with its UTF-8 text before
                // comparison, so stored and reported values are plain text.
                additionalInfo.setValue(new String(CryptoUtil.base64Decode(additionalInfo.getValue()), Charset.forName("UTF-8")));
                // Only entries already stored locally are considered. Unknown entries, and entries
                // whose value did not change, are ignored.
                AdditionalInfo infoDatabase = AdditionalInfoDao.getInstance().findByFields(additionalInfo);
                if (infoDatabase != null) {
                    if (!infoDatabase.getValue().equals(additionalInfo.getValue())) {
                        AdditionalInfoDao.getInstance().updateValue(infoDatabase.getId(), additionalInfo.getValue());
                        // The database object, which carries the local id, is the one reported,
                        // updated to the new value.
                        infoDatabase.setValue(additionalInfo.getValue());
                        additionalInfoToSync.add(infoDatabase);

                        //set HistoryTable paid status
                        if (additionalInfo.getValue().equals("true")) {
                            MessageStatus messageStatus = new MessageStatus();
                            if (additionalInfo.getContextRootID() != null)
                                messageStatus.setCorrelationId(messageCorrelationId(MessageDao.getInstance().findByIds(additionalInfo.getProviderID(), additionalInfo.getContextRootID(), additionalInfo.getClientID())));
                            else
                                messageStatus.setCorrelationId(messageCorrelationId(MessageDao.getInstance().findByIds(additionalInfo.getProviderID(), additionalInfo.getContextID(), additionalInfo.getClientID())));
                            messageStatus.setMessageAction("BILL_PAID");
                            messageStatus.setDate(DateUtils.getNowDateTime());
                            HistoryTable.getInstance().insertMessageStatus(messageStatus);
                        }
                    }
                }
            }
            if (additionalInfoToSync.size() > 0) {
                syncFromServer.setSyncData(additionalInfoToSync);
                syncFromServer.setSyncType(SyncType.FOLLOW_ON_SYNC);
            }
        }
        LoggingUtil.debug(TAG, ".processSyncDataFromServerResponse() completed;sync type: " + syncFromServer.getSyncType().toString());
        return syncFromServer;
    }

    /**
     * Gives the string form of the local id. When no message was found, StrUtils.getString
     * receives null.
     */
    private static String messageCorrelationId(Message message) {
        return StrUtils.getString(message != null ? message.getId() : null);
    }

    /**
     * Entries missing any of the message, provider or client IDs, or with no matching local
     * message, are ignored. Whole-message entries either delete the message or apply read and
     * archived independently, so one message can be added to messageToSync twice. Entries with an
     * attachment ID only handle archiving.
     */
    private static void syncMessagesFromServer(BoSyncDataFromServer syncFromServer) {
        List<BoSyncData> list = syncFromServer.getSyncList();
        if (list != null && list.size() != 0) {
            List<Message> messageToSync = new ArrayList<>();
            List<Attachment> attachmentToSync = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                BoSyncData boSyncData = list.get(i);
                if (!StrUtils.isNullOrEmpty(boSyncData.getMessageID()) && !StrUtils.isNullOrEmpty(boSyncData.getProviderID()) && !StrUtils.isNullOrEmpty(boSyncData.getClientID())) {
                    Message m = MessageDao.getInstance().findByIds(boSyncData.getProviderID(), boSyncData.getMessageID(), boSyncData.getClientID());
                    if (m != null) {
                        //sync data for the whole message
                        if (boSyncData.getAttachmentID() == null) {
                            // A delete takes precedence: read and archived flags of the same entry
                            // are not applied.
                            if (boSyncData.isDeleted()) {
                                //deleting all message
                                ReceivedDataHelper.deleteMessage(m);
                                m.setIsDeleted(true);
                                messageToSync.add(m);
                            } else {
                                // Applied only when the server says read and the local copy is
                                // unread. The to-do flags are then recomputed from MessageDao
                                // queries before reporting.
                                if (boSyncData.isRead() && !m.getIsRead()) {
                                    MessageDao.getInstance().updateIsReadStatus(m, DateUtils.convertISO8601ToLocalDateString(boSyncData.getReadDate()));
                                    m.setIsRead(true);
                                    m.setHasOpenToDos(MessageDao.getInstance().hasFollowOnCompleted(m.getMessageID(), m.getProviderID()));
                                    m.setHasToDos(MessageDao.getInstance().hasFollowOnCompletedFlag(m.getMessageID(), m.getProviderID()));
                                    messageToSync.add(m);
                                }
                                //messageID is archived
                                if (boSyncData.isArchived() && !m.getIsArchived()) {
                                    // Archiving marks every attachment archived and deletes its
                                    // file. An ARCHIVED history entry is recorded using the
                                    // server's archive time.
                                    MessageDao.getInstance().updateIsArchivedStatus(m, true, DateUtils.convertISO8601ToLocalDateString(boSyncData.getArchivedDate()));
                                    List<Attachment> aList = AttachmentDao.getInstance().getByMessageId(m.getId(), false);
                                    for (Attachment attachment : aList) {
                                        AttachmentDao.getInstance().markArchived(attachment);
                                        FileUtils.deleteFile(attachment.getContentPath());
                                    }
                                    m.setIsArchived(true);
                                    messageToSync.add(m);
                                    //setting history table for archived messages
                                    MessageStatus messageStatus = new MessageStatus();
                                    messageStatus.setCorrelationId(StrUtils.getString(m.getId()));
                                    messageStatus.setMessageAction("ARCHIVED");
                                    messageStatus.setDate(DateUtils.getTimeFromISO8601(boSyncData.getArchivedDate()));
                                    HistoryTable.getInstance().insertMessageStatus(messageStatus);
                                }
                            }
                        } else {
                            // attachmentID is archived (delete attachment from memory)
                            List<Attachment> aList = AttachmentDao.getInstance().getByMessageId(m.getId(), false);
                            for (Attachment attachment : aList) {
                                // For attachment entries, only the archived flag is acted on. A
                                // matching attachment that is not archived on the server is left
                                // unchanged.
                                if (attachment.getAttachmentId().equals(boSyncData.getAttachmentID()) && boSyncData.isArchived()) {
                                    AttachmentDao.getInstance().markArchived(attachment);
                                    FileUtils.deleteFile(attachment.getContentPath());
                                    attachment.setIsArchived(true);
                                    attachmentToSync.add(attachment);
                                }
                            }
                        }
                    }
                }
            }
            // DATA_SYNC is set when at least one message or attachment changed. Both lists are
            // attached even if one of them is empty.
            if ((messageToSync != null && messageToSync.size() > 0) || (attachmentToSync != null && attachmentToSync.size() > 0)) {
                BoSyncData boSyncData = new BoSyncData();
                boSyncData.setAttachmentsToSync(attachmentToSync);
                boSyncData.setMessagesToSync(messageToSync);
                syncFromServer.setSyncType(SyncType.DATA_SYNC);
                syncFromServer.setSyncData(boSyncData);
            }
        }
    }
}
