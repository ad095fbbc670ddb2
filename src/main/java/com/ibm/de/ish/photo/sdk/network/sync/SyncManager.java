/*
 * Pulls server messages and submission updates and mirrors them into the local database.
 * syncMessages posts a protocol query, checks the return code and hands the messages and the
 * response's byte entries on for processing. Messages are decrypted when flagged, skipped if their
 * message ID is already stored, saved with their attachments, and the newly stored IDs are
 * acknowledged to the server in one request whose size is returned. Submission infos then have
 * their AES keys decrypted into a per-submission map. They are matched to a local submission by
 * batch correlation ID or recreated from their initial items, and their meta infos and
 * restructured folders are replaced.
 */
package com.ibm.de.ish.photo.sdk.network.sync;

import com.google.gson.Gson;
import com.ibm.de.ish.photo.sdk.database.AttachmentDao;
import com.ibm.de.ish.photo.sdk.database.BarcodeDao;
import com.ibm.de.ish.photo.sdk.database.FolderDao;
import com.ibm.de.ish.photo.sdk.database.ItemDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueGroupDao;
import com.ibm.de.ish.photo.sdk.database.MessageDao;
import com.ibm.de.ish.photo.sdk.database.MetaInfoDao;
import com.ibm.de.ish.photo.sdk.database.PageDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.database.SupportingDocumentDao;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Barcode;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.PhotoGroup;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.HttpPoster;
import com.ibm.de.ish.photo.sdk.network.ResponseData;
import com.ibm.de.ish.photo.sdk.network.bo.BoAttachment;
import com.ibm.de.ish.photo.sdk.network.bo.BoBaseResponse;
import com.ibm.de.ish.photo.sdk.network.bo.BoEncryptedKey;
import com.ibm.de.ish.photo.sdk.network.bo.BoFolder;
import com.ibm.de.ish.photo.sdk.network.bo.BoItemDocInfo;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessage;
import com.ibm.de.ish.photo.sdk.network.bo.BoMessagesResponse;
import com.ibm.de.ish.photo.sdk.network.bo.BoMetaInfo;
import com.ibm.de.ish.photo.sdk.network.bo.BoPage;
import com.ibm.de.ish.photo.sdk.network.bo.BoSubmissionInfo;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingItem;
import com.ibm.de.ish.photo.sdk.utils.Constants;
import com.ibm.de.ish.photo.sdk.utils.DateUtils;
import com.ibm.de.ish.photo.sdk.utils.FileUtils;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class SyncManager {

	/* Implement as singleton */
	private static SyncManager instance;
	private static final String TAG = SyncManager.class.getName();

	/**
	 * Messages are stored and acknowledged before submission infos are processed; the returned
	 * count covers only newly stored messages.
	 */
	private int processSyncResponse(BoMessagesResponse response, HashMap<String, byte[]> entries) {
		int count = storeMessages(response.getMessages(), entries);
		processSubmissions(response.getSubmissionInfos());
		return count;
	}

	/************************************************
	 getInstance
	*************************************************/
	public static synchronized SyncManager getInstance(){
		if (instance == null){
			instance = new SyncManager();
		}
		return instance;
	}

	/************************************************
	 saveAttachments
	*************************************************/
	private void saveAttachments(BoMessage message, HashMap<String, byte[]> entries, byte[] aesKey, byte[] iv) {
		// Content is looked up in entries by the attachment's content ID; attachments with no
		// content ID are skipped entirely.
		for (BoAttachment attachment : message.getAttachments()) {
			if (!StrUtils.isNullOrEmpty(attachment.getContentId())) {
                if (message.isEncrypted()){
                    try {
                        // A decryption failure is logged and skips only this attachment, so the
                        // remaining attachments of the message are still stored.
                        attachment.setContent(Security.decryptWithAES(entries.get(attachment.getContentId()), aesKey, iv));
                    } catch (Exception e){
                    	LoggingUtil.debug(TAG, e.getMessage());
                        continue;
                    }
                }
                else {
                    attachment.setContent(entries.get(attachment.getContentId()));
                }
                // The row is inserted first so the attachment carries its database ID before its
                // content is written to a file.
                attachment.setMessageID(message.getId());
                attachment.setId(AttachmentDao.getInstance().insert(attachment));
                FileUtils.saveAttachmentContent(attachment, attachment.getContent());
			}
		}
	}

	/************************************************
	 processSubmissions
	*************************************************/
	private void processSubmissions(ArrayList<BoSubmissionInfo> submissionInfos) {
		if (submissionInfos == null || submissionInfos.size() == 0) {
			/* There is nothing to process. */
		} else {
			for (BoSubmissionInfo submissionInfo : submissionInfos) {
				this.storeSubmission(submissionInfo);
			}
		}
	}

	/************************************************
	 storeFolder
	*************************************************/
	private boolean storeFolder(BoFolder folder, HashMap<Integer, BoEncryptedKey> encryptedKeys, int submissionID) {
		boolean success = false;
		if (folder == null) {
			return success;
		}
		try {
			byte[] aesKey = new byte[0];
			byte[] iv = new byte[0];

			if (folder.isEncrypted()){

				// Key and IV come from the map built in storeSubmission, looked up by the folder's
				// encrypted key ID. The same pair decrypts the folder name and every document name
				// below it.
				aesKey = encryptedKeys.get(folder.getEncryptedKeyID()).getKeyBytes();
				iv = encryptedKeys.get(folder.getEncryptedKeyID()).getIvBytes();

				folder.setName(Security.decryptDataFromServer(folder.getName(), aesKey, iv));
			}

			folder.setSubmissionID(submissionID);


			// A result of -1 means the insert failed. Documents, items and pages are then skipped,
			// but success is still set to true because no exception was thrown.
			int folderID = FolderDao.getInstance().insert(folder);

			if (folderID != -1) {
				if (folder.getSupportingDocuments() != null && folder.getSupportingDocuments().size() > 0) {
					for (BoSupportingDocument supportingDocument : folder.getSupportingDocuments()) {
						if (folder.isEncrypted()){
							supportingDocument.setName(Security.decryptDataFromServer(supportingDocument.getName(), aesKey, iv));
						}
						supportingDocument.setFolderID(folderID);

						// Items and pages need the new document ID, so they are inserted only
						// after the document row exists and only when that ID is not -1.
						int docID = SupportingDocumentDao.getInstance().insert(supportingDocument);

						if (docID != -1) {
							if (supportingDocument.getItems() != null && supportingDocument.getItems().size() > 0) {
								for (BoSupportingItem item : supportingDocument.getItems()){
									item.setDocumentId(docID);
									ItemDao.getInstance().insertItem(item, submissionID);
								}
							}
						}

						if (docID != -1) {
							if (supportingDocument.getPages() != null && supportingDocument.getPages().size() > 0) {
								for (BoPage page : supportingDocument.getPages()){
									page.setDocumentId(docID);
									PageDao.getInstance().insertPage(page, submissionID);
								}
							}
						}
					}
				}
			}
			success = true;
		} catch (Exception e){
			LoggingUtil.error(TAG, ".storeFolder() exception " + e.getMessage());
		}
		return success;
	}

	/************************************************
	 storeMessage
	*************************************************/
	private boolean storeMessage(BoMessage message, HashMap<String, byte[]> entries) {
		boolean success = false;
		if (message == null) {
			return success;
		}
		try {
			// Unencrypted messages keep empty key and IV arrays; these reach saveAttachments but
			// are used there only on the encrypted branch.
			byte[] aesKey = new byte[0];
			byte[] iv = new byte[0];

			if (message.isEncrypted()){
				// Each message carries its own encrypted AES key and IV, whereas folders and meta
				// infos draw on the keys shared by their submission.
				aesKey = Security.decryptAESKey(message.getEncryptedKey());
				iv = Security.decodeIv(message.getInitializationVector());
				message.setSubject(Security.decryptDataFromServer(message.getSubject(), aesKey, iv));
				message.setDetailedMsg(Security.decryptDataFromServer(message.getDetailedMsg(), aesKey, iv));
			}

            // The sent timestamp is converted from the DE-format string to a local timestamp and
            // stored back as a decimal string.
            message.setSentTS(String.valueOf(DateUtils.getLocalTimestampFromDEString(message.getSentTS())));
			// A message whose ID is already stored leaves success false, so it is neither inserted
			// again nor acknowledged again.
			if (!MessageDao.getInstance().hasMessageWithId(message.getMessageID())) {
				int messageID = MessageDao.getInstance().insert(message);
				// success is set as soon as the insert returns, even when the returned ID is not
				// positive; attachments are saved only for a positive ID.
				success = true;
				if (messageID > 0) {
					if (message.getAttachments() != null && message.getAttachments().size() > 0) {
						message.setId(messageID);
						this.saveAttachments(message, entries, aesKey, iv);
					}
				}
			}
		} catch (Exception e){
			LoggingUtil.error(TAG, ".storeMessage() exception " + e.getMessage());
		}
		return success;
	}

	/************************************************
	 storeMessages
	*************************************************/
	private int storeMessages(ArrayList<BoMessage> messages, HashMap<String, byte[]> entries) {
		int countNewMessages = 0;
		if (messages == null || messages.size() == 0) {
			/* There are no messages. */
		} else {
			ArrayList<String> messageIds = new ArrayList<String>();
			/* Foreach message create object, decrypt, store and request acknowledgment. */
			for (BoMessage message : messages) {
				// Only messages that storeMessage reports as stored are collected. For example,
				// three messages of which one is already stored give two IDs, one acknowledge call
				// and a result of 2.
				if (this.storeMessage(message, entries)) {
					messageIds.add(String.valueOf(message.getMessageID()));
				}
			}
			if (!messageIds.isEmpty()) {
				// Errors are caught inside requestAcknowledgeMessages, so a failed acknowledgement
				// does not change the returned count.
				requestAcknowledgeMessages(messageIds);
			}

			countNewMessages = messageIds.size();

		}
		return countNewMessages;
	}

	/************************************************
	 storeMetaInfo
	*************************************************/
	private boolean storeMetaInfo(BoMetaInfo metaInfo, HashMap<Integer, BoEncryptedKey> encryptedKeys) {
		boolean success = false;
		if (metaInfo == null) {
			return success;
		}
		try {

			// Value and description are both decrypted with the key pair that the submission's map
			// holds under this meta info's key ID.
			if (metaInfo.isEncrypted()){

				byte[] aesKey = encryptedKeys.get(metaInfo.getEncryptedKeyID()).getKeyBytes();
				byte[] iv = encryptedKeys.get(metaInfo.getEncryptedKeyID()).getIvBytes();

				metaInfo.setValue(Security.decryptDataFromServer(metaInfo.getValue(), aesKey, iv));
				metaInfo.setDescription(Security.decryptDataFromServer(metaInfo.getDescription(), aesKey, iv));

			}

			MetaInfoDao.getInstance().insertMetaInfo(metaInfo);
			success = true;
		} catch (Exception e){
			// Failures are printed and reported as false; storeSubmission ignores the result and
			// goes on with the next meta info.
			e.printStackTrace();
		}
		return success;
	}

	/************************************************
	 storeSubmission
	*************************************************/
	private boolean storeSubmission(BoSubmissionInfo submissionInfo) {
		boolean success = false;
		if (submissionInfo == null) {
			return success;
		}

		// Keys are indexed by key ID, and when several share an ID the first one is kept. Every
		// key is still decrypted before the duplicate check.
		HashMap<Integer, BoEncryptedKey> keys = new HashMap<Integer, BoEncryptedKey>();

		if (submissionInfo.getEncryptedKeys() != null && submissionInfo.getEncryptedKeys().size() > 0){
			for (BoEncryptedKey key : submissionInfo.getEncryptedKeys()){
				key.setKeyBytes(Security.decryptAESKey(key.getValue()));
				key.setIvBytes(Security.decodeIv(key.getInitializationVector()));
				if (!keys.containsKey(key.getKeyId())){
					keys.put(key.getKeyId(), key);
				}
			}
		}


		// A submission missing locally is rebuilt from the initial items, so meta infos and
		// folders have a submission ID to attach to.
		Submission submission = SubmissionDao.getInstance().getSubmissionByCorrelationId(submissionInfo.getBatchCorrelationId());

		// if submission is null then we do not have matching submission in the database, we need to recreate details
		if (submission == null){
			submission = this.recreateSubmission(submissionInfo, submissionInfo.getInitialItems());
		}

		if (submission != null) {
			if (submissionInfo.getMetaInfos() != null && submissionInfo.getMetaInfos().size() > 0) {
				// Stored meta infos are deleted only when the server sends at least one, so an
				// empty or absent list keeps the existing ones.
				MetaInfoDao.getInstance().deleteMetaInfosForSubmission(submission.getId());
				for (BoMetaInfo metaInfo : submissionInfo.getMetaInfos()){
					metaInfo.setSubmissionID(submission.getId());
					this.storeMetaInfo(metaInfo, keys);
				}
			}
		}

		if (submission != null) {
			if (submissionInfo.getRestructureInfo() != null && submissionInfo.getRestructureInfo().getFolders() != null &&
				submissionInfo.getRestructureInfo().getFolders().size() > 0) {

				// Folders are likewise replaced as a whole, and only when the restructure info
				// carries at least one folder.
				FolderDao.getInstance().deleteBySubmissionId(submission.getId());
				for (BoFolder folder : submissionInfo.getRestructureInfo().getFolders()) {
					this.storeFolder(folder, keys, submission.getId());
				}
			}
		}

		// Returns true whenever submissionInfo is not null; processSubmissions does not use the
		// result.
		success = true;

		return success;
	}
	/************************************************
	 requestAcknowledgeMessages
	*************************************************/
	private void requestAcknowledgeMessages(ArrayList<String> messageIds) {
		try {
			// All IDs go into a single acknowledge query; server error codes and exceptions are
			// only logged and never reach the caller.
			String query = RequestBuilder.getInstance().buildMessageIdsQuery(messageIds);
			// Post request to endpoint
			String resp = HttpPoster.postAcknowledge(query);
			Gson gson = new Gson();
			BoBaseResponse response = gson.fromJson(resp, BoBaseResponse.class);
			if (response.getReturnCode() != Constants.RETURN_CODE_OK) {
				LoggingUtil.error(TAG, ".requestAcknowledgeMessages() return code : " + response.getReturnCode() + " message " + response.getReturnMessage());
			}
		} catch (Exception e) {
			LoggingUtil.error(TAG, ".requestAcknowledgeMessages() exception " + e.getMessage());
			e.printStackTrace();
		}
	}

	/************************************************
	 syncMessages
	*************************************************/
	public int syncMessages() throws IOException, JSONException {
		String query = RequestBuilder.getInstance().buildProtocolQuery();

		// Post request to endpoint
		ResponseData responseData = HttpPoster.postGetMessages(query);
		// The body holds the JSON, while the entries map content IDs to the raw attachment bytes
		// that saveAttachments later reads.
		String responseString = responseData.getBody();

		Gson gson = new Gson();
		BoMessagesResponse response = gson.fromJson(responseString, BoMessagesResponse.class);
		// A non-OK code throws before any message or submission is stored.
		if (response.getReturnCode() != Constants.RETURN_CODE_OK) {
			throw PhotoSdkException.serverError(response.getReturnMessage(), response.getReturnCode());
		}
		return processSyncResponse(response, responseData.getEntries());
	}

	/************************************************
	 recreateSubmission
	*************************************************/
	private Submission recreateSubmission(BoSubmissionInfo submissionInfo, ArrayList<BoItemDocInfo> items){
		// Rebuilds a local sent submission from server data. It is inserted with type Unknown to
		// obtain an ID, then child rows are created for each initial item, and finally the type is
		// recomputed and the row updated.
		Submission recreatedSubmission = new Submission();

		recreatedSubmission.setStatus(SentStatus.Sent);
		recreatedSubmission.setType(SubmissionType.Unknown);
        // The sent time comes from the server's batch timestamp, while the creation time is the
        // moment of recreation.
        recreatedSubmission.setSentTime(DateUtils.getLocalTimestampFromDEString(submissionInfo.getBatchTs()));
        recreatedSubmission.setCreationTime(System.currentTimeMillis());
		recreatedSubmission.setRestructured(false);
		recreatedSubmission.setCorrelationID(submissionInfo.getBatchCorrelationId());

		int sid = SubmissionDao.getInstance().insertSubmission(recreatedSubmission);
		recreatedSubmission.setId(sid);

		/* Create dummy message */
		MessageDao.getInstance().insertDummyMessage(recreatedSubmission.getId(), recreatedSubmission.getCorrelationID(), recreatedSubmission.getSentTime());

		// These flags record which item kinds appear, so the submission type can be chosen after
		// the loop.
		boolean hasPhoto = false;
		boolean hasCode = false;
		boolean hasKeyValue = false;
		for (BoItemDocInfo item : items){
			// Type 2 creates a key-value group. Any docInfoType other than NOTE_INFO_TYPE becomes
			// the submission's info type, with the last such item winning, while a note adds one
			// key-value with key "note" and no value set.
			if (item.getType() == 2){
				KeyValueGroup keyValueGroup = new KeyValueGroup();
				keyValueGroup.setSubmissionID(recreatedSubmission.getId());
				keyValueGroup.setItemID(item.getItemId());
				keyValueGroup.setCreationTime(System.currentTimeMillis());
				keyValueGroup.setType(item.getDocInfoType());
				int id = KeyValueGroupDao.getInstance().insert(keyValueGroup);
				keyValueGroup.setId(id);

                hasKeyValue = true;
				if (item.getDocInfoType() != Constants.NOTE_INFO_TYPE){
                    recreatedSubmission.setInfoType(item.getDocInfoType());
				}

				if (item.getDocInfoType() == Constants.NOTE_INFO_TYPE){
					KeyValue keyValue = new KeyValue();
					keyValue.setKeyValueGroupID(keyValueGroup.getId());
					keyValue.setKey("note");
					KeyValueDao.getInstance().insert(keyValue);
				}
			}
			// Type 1 creates a photo group and one sent photo per part ID, each with the item's
			// ID.
			if (item.getType() == 1){
				PhotoGroup photoGroup = new PhotoGroup();
				photoGroup.setSubmissionID(recreatedSubmission.getId());
				photoGroup.setItemID(item.getItemId());
				photoGroup.setCreationTime(System.currentTimeMillis());

				int pgID = PhotoGroupDao.getInstance().insertPhotoGroup(photoGroup);
				photoGroup.setId(pgID);

				for (String partId : item.getPartIds()){
					Photo photo = new Photo();
					photo.setPhotoGroupID(photoGroup.getId());
					photo.setItemID(item.getItemId());
					photo.setPartID(partId);
					photo.setCreationTime(System.currentTimeMillis());
					photo.setRestructured(false);
					photo.setSentStatus(SentStatus.Sent);
					PhotoDao.getInstance().insertPhoto(photo);
				}

				hasPhoto = true;
			}
			// Type 0 creates a single sent barcode; items of any other type add nothing.
			if (item.getType() == 0){
				Barcode barcode = new Barcode();
				barcode.setSubmissionID(recreatedSubmission.getId());
				barcode.setItemID(item.getItemId());
				barcode.setIsRestructured(false);
				barcode.setSentStatus(SentStatus.Sent);
				BarcodeDao.getInstance().insert(barcode);
				hasCode = true;
			}

		}
        // Key-values alone give KeyValuePair, and key-values with photos or barcodes give
        // InvoiceWithKeyValues. Everything else, including an empty item list, gives Invoice; for
        // example, items of types 1 and 2 give InvoiceWithKeyValues.
        SubmissionType newType = SubmissionType.Invoice;
        if (hasKeyValue && !hasCode && !hasPhoto){
        	newType = SubmissionType.KeyValuePair;
        } else if (hasKeyValue && (hasCode || hasPhoto)){
        	newType = SubmissionType.InvoiceWithKeyValues;
        }
        recreatedSubmission.setType(newType);
		// Writes the final type and info type onto the row that was inserted earlier with type
		// Unknown.
		SubmissionDao.getInstance().updateSubmission(recreatedSubmission);

		LoggingUtil.debug(TAG, " recreateSubmission completed with status " + newType.toString());

		return recreatedSubmission;
	}
}
