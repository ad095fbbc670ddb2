/*
 * Builds the request payloads for the server: URL-encoded query strings and JSON bodies. Every
 * builder starts from createBaseBundle, which holds the device and app identifiers, then adds its
 * own request fields. The bundle is then either URL-encoded by encodeBundle or turned into JSON by
 * JsonUtils.bundleToJson and extended with an invoices or documentPart array. Barcode eA codes are
 * RSA-encrypted, and note and key-value texts are AES-encrypted with the caller's key through
 * Security. The class is a lazily created singleton that keeps no other state.
 */
package com.ibm.de.ish.photo.sdk.network.sync;

import android.os.Bundle;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.Photo;
import com.ibm.de.ish.photo.sdk.model.Submission;
import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;
import com.ibm.de.ish.photo.sdk.utils.Constants;
import com.ibm.de.ish.photo.sdk.utils.Security;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import ish.de.ibm.com.bluepostboxsdk.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request builder class for server queries and network messages
 */

public class RequestBuilder {
	private static final String logTag = RequestBuilder.class.getName();
	private static RequestBuilder instance;
	
	/**
	 * Synchronized, so that concurrent first calls still create only one instance.
	 */
	public static synchronized RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}
	
	/**
	 * Converts a bundle to an URL-encoded query string, skipping empty values
	 * @param bundle
	 */
	public static String encodeBundle(Bundle bundle) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Only null values or values whose text is empty are skipped. Example: {a:"1", b:"x y", c:""} gives
		// "a=1&b=x+y".
		for (String key : bundle.keySet()) {
			// Non-string values are turned to text, so an int pushType of 1 becomes "1".
			String val = bundle.get(key) == null ? null : String.valueOf(bundle.get(key));
			if (!StrUtils.isNullOrEmpty(val)) {
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(
					URLEncoder.encode(val, "UTF-8"));
				sb.append("&");
			}
		}
		
		String retVal = sb.toString();
		
		// Drops the separator left after the last pair. An empty bundle, or one whose values are
		// all empty, gives "".
		if (retVal.endsWith("&")) {
			retVal = retVal.substring(0, retVal.length() - 1);
		}
		
		return retVal.toString();
	}
	
	/**
	 * Builds the document part for a single photo
	 * @param photo
	 */
	private static JSONArray buildPhotoParts(Photo photo) throws Exception {
		JSONArray documentPart = new JSONArray();
		
		JSONObject partJson = new JSONObject();
		// There is exactly one part per photo, with contentId "1", streamID 0 and content type
		// image/png whatever the file holds.
		partJson.put("itemID", photo.getItemID());
		partJson.put("partID", photo.getPartID());
		partJson.put("contentId", "1");
		partJson.put("eA", null);
		partJson.put("eP", null);
		partJson.put("streamID", 0);
		partJson.put("contentType", "image/png");
		documentPart.put(partJson);
		return documentPart;
	}
	
	/**
	 * Builds the json for supporting documents  (barcodes, photos, notes)
	 * @param submission
	 * @param encryptionKey
	 */
	private static JSONArray buildSubmissionParts(Submission submission, byte[] encryptionKey) throws Exception {
		// Adds one entry per supporting document of the first folder, chosen in order barcode,
		// then photos, then note. A document with none of these adds nothing. For example, the
		// documents [barcode, 3 photos, note] give three entries, and the photo entry has
		// noOfParts 3.
		JSONArray invoicesArray = new JSONArray();
		
		if (submission == null || submission.getFolders() == null || submission.getFolders().size() == 0) {
			return invoicesArray;
		}
		
		for (BoSupportingDocument doc : submission.getFolders().get(0).getSupportingDocuments()) {
			
			if (doc.getBarcode() != null) {
				JSONObject barcodeJson = new JSONObject();
				barcodeJson.put("directSettlement", false);
				// The eA code is RSA-encrypted for the server, while eP is sent as it is.
				barcodeJson.put("eA", Security.encryptRSAForServer(doc.getBarcode().getEaCode()));
				barcodeJson.put("eP", doc.getBarcode().getEpCode());
				invoicesArray.put(barcodeJson);
				continue;
			}
			
			if (doc.getPhotos() != null && doc.getPhotos().size() > 0) {
				// Only the photo count goes here. The images themselves are uploaded one by one by
				// PhotoUploadTask using buildDocumentJson.
				JSONObject noOPartsJson = new JSONObject();
				noOPartsJson.put("noOfStreams", 1);
				noOPartsJson.put("noOfParts", doc.getPhotos().size());
				invoicesArray.put(noOPartsJson);
				continue;
			}
			
			if (doc.getNote() != null) {
				try {
					JSONObject noteJsonValue = new JSONObject();
					noteJsonValue.put("key", "note");
					// The memo is encrypted with the submission's AES key, so the server needs the
					// matching encryptedKey sent in the same request.
					noteJsonValue.put("value", Security.encryptForServerWithAESAsString(doc.getNote().getMemo().getBytes(), encryptionKey));
					JSONObject noteJson = new JSONObject();
					noteJson.put("infoType", Constants.NOTE_INFO_TYPE);
					noteJson.put("kvPairs", new JSONArray().put(noteJsonValue));
					noteJson.put("noOfParts", 0);
					
					invoicesArray.put(noteJson);
				} catch (Exception e) {
					e.printStackTrace();
					// Logs the failure and rethrows it, so buildSubmissionJson fails as a whole
					// rather than sending a request without the note.
					throw e;
					
				}
			}
		}
		
		return invoicesArray;
	}
	
	/**
	 * Builds the json for key-value pairs
	 * @param encryptionKey
	 * @param keyValuesList
	 * @param keyType
	 */
	private static JSONArray buildKeyValueParts(byte[] encryptionKey, List<KeyValue> keyValuesList,int keyType) throws Exception {
		// a single invoice holds all key-value pairs
		JSONArray invoices = new JSONArray();
		// All pairs go into one invoice. For example, two KeyValues give one invoice whose kvPairs
		// holds two entries.
		JSONObject invoice = new JSONObject();
		
		invoice.put("infoType", keyType);
		invoice.put("noOfParts", 0);
		invoice.put("noOfStreams", 1);
		
		// values are AES-encrypted before being added to the array
		JSONArray keyValuesArray = new JSONArray();
		JSONObject jsKeyValue;
		for (KeyValue keyVal : keyValuesList) {
			jsKeyValue = new JSONObject();
			// Keys stay in plain text and only values are encrypted. An empty list gives an empty
			// kvPairs array.
			String val = Security.encryptForServerWithAESAsString(keyVal.getValue().getBytes(), encryptionKey);
			jsKeyValue.put("key", keyVal.getKey());
			jsKeyValue.put("value", val);
			keyValuesArray.put(jsKeyValue);
		}
		
		invoice.put("kvPairs", keyValuesArray);
		invoices.put(invoice);
		
		return invoices;
	}
	
	/**
	 * Builds bundle with basic parameters
	 */
	private Bundle createBaseBundle() {
		// These shared fields go into every query and JSON body. In query strings, null or empty
		// ones are dropped by encodeBundle.
		Bundle bundle = new Bundle();
		bundle.putString("deviceToken", SdkConfig.getDeviceToken());
		bundle.putString("OS", "Android " + SdkConfig.getOsVersion());
		bundle.putString("appVersion", SdkConfig.getAppVersion());
		bundle.putString("VSNR", SharedPreferencesManager.getInstance().getVsnr());
		bundle.putString("IKNR", SdkConfig.getIKNR());
		bundle.putString("APNSToken", SdkConfig.getApnsToken());
		
		return bundle;
	}
	
	/**
	 * Builds query with base parameters followed by one msgID parameter per message id
	 * @param messageIds
	 */
	protected String buildMessageIdsQuery(ArrayList<String> messageIds) throws UnsupportedEncodingException {
		Bundle bundle = createBaseBundle();
		bundle.putString("pushType", "1");
		bundle.putString("deviceType", SdkConfig.getDeviceType());
		
		// msgID is repeated, and a Bundle key can hold only one value, so these pairs are built as
		// a separate string. For example, the ids ["a","b"] give "&msgID=a&msgID=b", which is
		// appended to the encoded base query.
		String lastRequestGetUrl = "";
		for (String messageId : messageIds) {
			lastRequestGetUrl = StrUtils.getString(lastRequestGetUrl, URLEncoder.encode("msgID", "UTF-8"), "=", URLEncoder
				.encode(messageId, "UTF-8"), "&");
		}
		if (!StrUtils.isNullOrEmpty(lastRequestGetUrl)) {
			// Removes the trailing "&" and adds a leading one, so the string joins onto the
			// encoded bundle. An empty id list adds nothing.
			lastRequestGetUrl = lastRequestGetUrl.substring(0, lastRequestGetUrl.length() - 1);
			lastRequestGetUrl = StrUtils.getString("&", lastRequestGetUrl);
		}
		
		String encoded = encodeBundle(bundle);
		encoded = StrUtils.getString(encoded, lastRequestGetUrl);
		return encoded;
	}
	
	
	/**
	 * Builds JSONObject photo upload message, or null if the photo has no content
	 * @param submissionUUID
	 * @param photo
	 */
	protected JSONObject buildDocumentJson(String submissionUUID, Photo photo) throws Exception {
		JSONObject jsPhoto = null;
		// Returns null when the photo is null or has no content path.
		if (photo != null && !StrUtils.isNullOrEmpty(photo.getContentPath())) {
			Bundle bundle = createBaseBundle();
			bundle.putString("correlationID", submissionUUID);
			jsPhoto = JsonUtils.bundleToJson(bundle);
			jsPhoto.put("documentPart", buildPhotoParts(photo));
			// Added to the JSON after the bundle has been converted, next to documentPart.
			jsPhoto.put("eMail", SharedPreferencesManager.getInstance().getTestEmail());
		}
		return jsPhoto;
	}
	
	/**
	 * Builds JSONObject submission message
	 * @param base64key
	 * @param encryptionKey
	 * @param submission
	 * @param rescan
	 */
	protected JSONObject buildSubmissionJson(String base64key, byte[] encryptionKey, Submission submission,boolean rescan) throws Exception {
		Bundle bundle = createBaseBundle();
		// Here the values are ints rather than strings, unlike the pushType in
		// buildMessageIdsQuery.
		bundle.putInt("pushType", 1);
		bundle.putInt("supportedFeatures", 1);
	    // The boolean is sent as 1 for a rescan and 0 otherwise.
	    bundle.putInt("rescan", rescan ? 1 : 0); 
		bundle.putString("encryptedKey", base64key);
		
		JSONObject retVal = JsonUtils.bundleToJson(bundle);
		
		JSONArray invoices = buildSubmissionParts(submission, encryptionKey);
		retVal.put("invoices", invoices);
		
		return retVal;
	}

	/**
	 * Builds JSONObject key value pair message
	 * @param encryptionKey
	 * @param keyValuesList
	 * @param keyType
	 */
	protected JSONObject buildKeyValueJson(byte[] encryptionKey, List<KeyValue> keyValuesList, int keyType) throws Exception {
		// The server form of the key is computed here from the raw key, while buildSubmissionJson
		// receives it already computed as base64key.
		String base64key =Security.getEncryptedKeyForServer(encryptionKey);
		Bundle bundle = createBaseBundle();
		bundle.putInt("pushType", 1);
		bundle.putInt("supportedFeatures", 1);
		bundle.putInt("rescan", 0);
		bundle.putString("encryptedKey", base64key);
		bundle.putString("eMail", SharedPreferencesManager.getInstance().getTestEmail());
		
		JSONObject jsRequest = (JsonUtils.bundleToJson(bundle));
		JSONArray invoices = buildKeyValueParts(encryptionKey, keyValuesList, keyType);
		jsRequest.put("invoices", invoices);
		
		return jsRequest;
	}

	/**
	 * Builds protocol query
	 */
	protected String buildProtocolQuery() throws UnsupportedEncodingException {
		Bundle bundle = createBaseBundle();
		bundle.putInt("pushType", 1);
		// Requests protocol version "2" and sends the device type with it.
		bundle.putString ("protocolVersion", "2");
		bundle.putString ("deviceType", SdkConfig.getDeviceType());
		return encodeBundle(bundle);
	}
	
	/**
	 * Builds days query
	 */
	protected String buildDaysQuery() throws UnsupportedEncodingException {
		Bundle bundle = createBaseBundle();
		// Always asks for a fixed window of 6 days.
		bundle.putInt("numberOfDays", 6);
		return encodeBundle(bundle);
	}		
}
