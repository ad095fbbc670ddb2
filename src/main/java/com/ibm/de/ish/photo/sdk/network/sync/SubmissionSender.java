/*
 * Sends submissions and key-value lists to the server and records the outcome locally. Each send
 * generates a fresh AES key, has RequestBuilder build the JSON body, posts it through HttpPoster
 * and checks the return code, throwing PhotoSdkException when it is not RETURN_CODE_OK. On
 * success, sendSubmission writes the returned correlation ID, key and item and part IDs onto the
 * submission's barcodes, photos and groups. sendKeyValues instead inserts a new sent submission, a
 * key-value group and one row per pair. Both paths insert a dummy message tied to the correlation
 * ID.
 */
package com.ibm.de.ish.photo.sdk.network.sync;

import com.google.gson.Gson;
import com.ibm.de.ish.photo.sdk.database.BarcodeDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueDao;
import com.ibm.de.ish.photo.sdk.database.KeyValueGroupDao;
import com.ibm.de.ish.photo.sdk.database.MessageDao;
import com.ibm.de.ish.photo.sdk.database.PhotoDao;
import com.ibm.de.ish.photo.sdk.database.PhotoGroupDao;
import com.ibm.de.ish.photo.sdk.database.SubmissionDao;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.KeyValueGroup;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.HttpPoster;
import com.ibm.de.ish.photo.sdk.network.bo.BoCorrelatedResponse;
import com.ibm.de.ish.photo.sdk.network.bo.BoItemParts;
import com.ibm.de.ish.photo.sdk.network.bo.BoRawResponse;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.Constants;
import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;
import com.ibm.de.ish.photo.sdk.utils.NrUtils;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SentStatus;
import com.ibm.de.ish.photo.sdk.utils.SubmissionType;

import org.json.JSONObject;

import java.util.List;

public class SubmissionSender {

	/* Implement as singleton */
	private static SubmissionSender instance;
	private static final String TAG = SubmissionSender.class.getName();

	public static synchronized SubmissionSender getInstance(){
		if (instance == null){
			instance = new SubmissionSender();
		}
		return instance;
	}

	/************************************************
	 linkSubmissionItems
	*************************************************/
	private void linkSubmissionItems(Submission submission, BoRawResponse rawResponse, byte[] aesKey){
		// Marks the submission sent with the server correlation ID and the AES key. It then walks
		// the first folder's supporting documents in order, matching them by position against the
		// response lists.
		SubmissionDao.getInstance().markSent(submission.getId(), rawResponse.getCorrelationId(), aesKey);

		submission.setCorrelationID(rawResponse.getCorrelationId());
		submission.setEncryptedKey(aesKey);

		// pg indexes getItemsWithParts and b indexes getItemIds, and each advances only when a
		// document of its kind is consumed, so the server lists must follow the document order.
		// For example, documents [barcode, photos, barcode] use itemIds[0], itemsWithParts[0] and
		// itemIds[1].
		int pg = 0;
		int b = 0;

		for (BoSupportingDocument supportingDocument : submission.getFolders().get(0).getSupportingDocuments()) {
			if (supportingDocument.getBarcode() != null){

				BarcodeDao.getInstance().setItemIdAndMarkSent(supportingDocument.getBarcode().getId(), rawResponse.getItemIds().get(b));
				supportingDocument.getBarcode().setItemID(rawResponse.getItemIds().get(b));
				b++;

			} else if (supportingDocument.getPhotos() != null && supportingDocument.getPhotos().size() > 0) {

				BoItemParts ip = rawResponse.getItemsWithParts().get(pg);

				int ii = 0;

				// Every photo in the document shares the group's item ID, and the ii-th photo
				// takes the ii-th part ID.
				for (Photo photo : supportingDocument.getPhotos()){
					PhotoDao.getInstance().updateItemIdAndPartId(photo.getId(), ip.getItemId(), ip.getPartIds().get(ii));
					photo.setItemID(ip.getItemId());
					photo.setPartID(ip.getPartIds().get(ii));
					ii++;
				}

				// The local photo group ID is recovered from the reference ID by removing "##_"
				// and parsing the rest as an int.
				int pgID = NrUtils.getIntFromString(supportingDocument.getReferenceID().replace("##_", ""));

				PhotoGroupDao.getInstance().updateItemId(pgID, ip.getItemId());
				pg++;

			} else if (supportingDocument.getNote() != null){
				// A note document links the submission's key-value group to the response's first
				// item ID and advances neither counter.
				KeyValueGroupDao.getInstance().updateItemId(submission.getId(), rawResponse.getFirstItemId());
			}
		}

	}

	/************************************************
	 sendSubmission
	*************************************************/
	public Submission sendSubmission(boolean restructured, Submission submission) throws Exception {
		/* Generate a fresh AES key.*/
		byte[] aesKey = Security.generateAESKey();
		// encryptedKey is the form of the AES key prepared for the server; both forms go to the
		// request builder, and the raw key is kept for local storage.
		String encryptedKey = Security.getEncryptedKeyForServer(aesKey);

		JSONObject query = RequestBuilder.getInstance().buildSubmissionJson(encryptedKey, aesKey, submission, restructured);

		String responseString = HttpPoster.postJson(query);

		BoRawResponse rawResponse = new BoRawResponse();

		// BoRawResponse parses the body itself rather than through Gson, since it exposes item and
		// part ID lists used for linking.
		rawResponse.parseJson(responseString);

		if (rawResponse.getReturnCode() != Constants.RETURN_CODE_OK) {
			throw PhotoSdkException.serverError(rawResponse.getReturnMessage(), rawResponse.getReturnCode());
		} else {
			// Linking and the dummy message happen only after the server accepted the submission,
			// so a rejected send throws before this method writes anything to the database.
			this.linkSubmissionItems(submission, rawResponse, aesKey);
			MessageDao.getInstance().insertDummyMessage(submission.getId(), rawResponse.getCorrelationId(), System.currentTimeMillis());
		}

		return submission;
	}

	/************************************************
	 sendKeyValues
	*************************************************/
	public List<KeyValue> sendKeyValues(List<KeyValue> keyValues, int docInfoType) throws Exception {
		/* Generate a fresh AES key.*/
		byte[] aesKey = Security.generateAESKey();

		JSONObject query = RequestBuilder.getInstance().buildKeyValueJson(aesKey, keyValues, docInfoType);

		String responseString = HttpPoster.postJson(query);

		Gson gson = new Gson();

		BoCorrelatedResponse response = gson.fromJson(responseString, BoCorrelatedResponse.class);
		if (response.getReturnCode() != Constants.RETURN_CODE_OK) {
			throw PhotoSdkException.serverError(response.getReturnMessage(), response.getReturnCode());
		} else {
			LoggingUtil.debug(TAG, response.getReturnCode() + " " + response.getReturnMessage());
			storeKeyValueSubmission(keyValues, docInfoType, response, aesKey);
		}

		return keyValues;
	}

	/**
	 * Persists a key-value send as a new sent submission of type KeyValuePair, followed by a
	 * key-value group and one key-value row per input pair.
	 */
	public void storeKeyValueSubmission(List<KeyValue> keyValues, int docInfoType, BoCorrelatedResponse response, byte[] aesKey){
		String itemId = "";

		// The group's item ID is the first returned item ID, or stays empty when the response
		// lists none.
		if (response != null && response.getItemIds() != null && response.getItemIds().size() > 0) {
			itemId = response.getItemIds().get(0).getItemId();
		}

		Submission submission = new Submission();
		submission.setCorrelationID(response.getCorrelationId());
		submission.setEncryptedKey(aesKey);
		submission.setRestructured(false);
		submission.setCreationTime(System.currentTimeMillis());
		submission.setSentTime(System.currentTimeMillis());
		submission.setType(SubmissionType.KeyValuePair);
		submission.setStatus(SentStatus.Sent);
		submission.setInfoType(docInfoType);

		// The generated submission ID links both the dummy message and the key-value group; the
		// group ID from the next insert then links each stored pair.
		int sId = SubmissionDao.getInstance().insertSubmission(submission);

		MessageDao.getInstance().insertDummyMessage(sId, response.getCorrelationId(), System.currentTimeMillis());

		KeyValueGroup keyValueGroup = new KeyValueGroup();
		keyValueGroup.setItemID(itemId);
		keyValueGroup.setCreationTime(System.currentTimeMillis());
		keyValueGroup.setSubmissionID(sId);
		keyValueGroup.setType(docInfoType);

		int kvgID = KeyValueGroupDao.getInstance().insert(keyValueGroup);

		for (KeyValue keyValue : keyValues){
			// Only key and value are copied into a fresh object, so any other fields of the
			// caller's objects are not stored.
			KeyValue storedKeyValue = new KeyValue();
			storedKeyValue.setKeyValueGroupID(kvgID);
			storedKeyValue.setKey(keyValue.getKey());
			storedKeyValue.setValue(keyValue.getValue());
			KeyValueDao.getInstance().insert(storedKeyValue);
		}
	}

}
