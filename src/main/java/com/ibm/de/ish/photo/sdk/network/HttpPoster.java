/*
 * Sends the SDK's POST requests over pinned HTTPS connections from ConnectionFactory and turns the
 * replies into strings or ResponseData. Form and JSON calls share sendPost, which writes the body
 * as text. It then reads either a plain text reply or a zip archive whose json entry is the body
 * and whose other entries are attachments. Document uploads go through postMultipartRelated, which
 * builds a multipart/related body by hand from a JSON part and a binary part. Each call opens its
 * own connection, and only postMultipart is synchronized.
 */
package com.ibm.de.ish.photo.sdk.network;

import com.ibm.de.ish.photo.sdk.utils.LoggingUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPoster {

	private static final String TAG = HttpPoster.class.getName();

	private static String LINE_END = "\r\n";
	private static String BOUNDARY_PREFIX = "--";


	/**
	 * Shared by postForm, postJson, postGetMessages and postAcknowledge. getInputStream throws
	 * IOException for HTTP error codes, so such replies reach callers as exceptions rather than as
	 * a body.
	 */
	private static ResponseData sendPost(String uri, String content, String contentType) throws IOException, JSONException {

		LoggingUtil.debug(TAG, ".makePostRequest() to url: " + uri);
		LoggingUtil.debug(TAG, ".makePostRequest() request content : " + content);
		ResponseData response = new ResponseData();

		ConnectionFactory factory = new ConnectionFactory(uri, contentType);
		HttpsURLConnection pinnedConnection = factory.openPinnedConnection();

		OutputStreamWriter outputStreamWriter = new OutputStreamWriter(pinnedConnection.getOutputStream());
		try {
			outputStreamWriter.write(content);
			outputStreamWriter.flush();
		} finally {
			outputStreamWriter.close();
		}

		String responseType = pinnedConnection.getContentType();
		// A reply with no content type is read as text; only a type containing application/zip
		// takes the archive branch.
		if(responseType == null || responseType.indexOf("application/zip")<0) {
			BufferedReader input = new BufferedReader(new InputStreamReader(pinnedConnection.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String value = "";

			try {
				while ((value = input.readLine()) != null) {
					// readLine strips line endings and each line gets a \n back, so a reply "ok"
					// with no final newline becomes "ok\n".
					stringBuilder.append(value)
							.append("\n");
				}
			} finally {
				input.close();
			}
			response.setBody(stringBuilder.toString());
		} else {
			// Zipped response: the "json" entry is the body, the other entries are attachments
			HashMap<String,byte[]> zipEntries = readZipEntries(pinnedConnection.getInputStream());
			// The archive must contain an entry named json, since a missing one yields a null
			// array and the String constructor then throws.
			response.setBody(new String(zipEntries.get("json")));
			// Removing the body leaves only the attachments in the map handed to ResponseData.
			zipEntries.remove("json");
			response.setEntries(zipEntries);
		}
		LoggingUtil.debug(TAG, ".makePostRequest() response json: " + response.getBody());
		return response;
	}

	public static String postForm(String nameValuePairs) throws IOException, JSONException {

		return sendPost(ApiEndpoints.getCallbackConfigUrl(), nameValuePairs,
				"application/x-www-form-urlencoded;charset=UTF-8" ).getBody();

	}

	private static String postMultipartRelated(String uri,String request,byte[] document) throws IOException  {
		LoggingUtil.debug(TAG, ".makePostRequestMultipartRelated() to url: " + uri);
		LoggingUtil.debug(TAG, ".makePostRequestMultipartRelated() request content : " + request);
		LoggingUtil.debug(TAG, ".makePostRequestMultipartRelated() request content length: " + document.length);


		String boundary = UUID.randomUUID().toString();
		ConnectionFactory factory = new ConnectionFactory(uri, "application/json;charset=UTF-8");
		HttpsURLConnection pinnedConnection = factory.openPinnedConnection();

		// Set after the factory opened the connection but before getOutputStream connects it,
		// since request headers can no longer be set once connected. start="0" points to the part
		// with Content-Id 0, which is the JSON request.
		pinnedConnection.setRequestProperty("Content-Type","multipart/related; boundary=\""+boundary+"\"; start=\""+   String.valueOf(0)  +"\"; type=\"application/json\"");

		DataOutputStream request_stream = null;
		try {
			request_stream = new DataOutputStream(pinnedConnection.getOutputStream());
			// The body opens with CRLF and --boundary, and writePart follows each part with
			// another one. For boundary b the result is CRLF --b, the JSON part, CRLF --b, the
			// document part, CRLF --b.
			request_stream.writeBytes(LINE_END + BOUNDARY_PREFIX + boundary);
			writePart("0", boundary, "application/json", request.getBytes(), request_stream);
			writePart("1", boundary, "application/binary", document, request_stream);
			request_stream.flush();

		} finally {
			if(request_stream!=null)
				request_stream.close();
		}

		BufferedReader input = new BufferedReader(new InputStreamReader(pinnedConnection.getInputStream()));
		StringBuilder stringBuilder = new StringBuilder();
		String value = "";

		try {
			while ((value = input.readLine()) != null) {
				stringBuilder.append(value)
						.append("\n");
			}
		} finally {
			input.close();
		}
		LoggingUtil.debug(TAG, ".makePostRequestMultipartRelated() response: " + stringBuilder.toString());
		return stringBuilder.toString();
	}


	/**
	 * static synchronized locks on the HttpPoster class, so only one upload runs at a time; the
	 * other public methods are not synchronized and may run alongside it.
	 */
	public static  synchronized String postMultipart(String json,byte[] doc) throws IOException {

		return postMultipartRelated(ApiEndpoints.getUploadDocumentUrl(), json, doc);
	}

	public static String postJson(JSONObject request) throws IOException, JSONException {
		return sendPost(ApiEndpoints.getInvoiceUrl(), request.toString(), "application/json;charset=UTF-8").getBody();
	}
	/**
	 * Reads each entry in 1024-byte chunks until read returns -1 at the end of that entry, and
	 * keys the bytes by entry name, so a later entry with a duplicate name replaces an earlier
	 * one. Closing the zip stream also closes the connection's input stream.
	 */
	private static HashMap<String, byte[]> readZipEntries(InputStream inputStream) throws IOException, JSONException {
		ZipInputStream zipInput = null;
		try {
			zipInput = new ZipInputStream(inputStream);
			HashMap<String, byte[]> entries = new HashMap<String, byte[]>();
			ZipEntry zipEntry;
			byte[] bytes = new byte[1024];

			zipEntry = zipInput.getNextEntry();

			while (zipEntry != null) {
				String entryName = zipEntry.getName();
				int numBytes;

				ByteArrayOutputStream cout = new ByteArrayOutputStream(2048);

				while ((numBytes = zipInput.read(bytes, 0, 1024)) > -1) {
					cout.write(bytes, 0, numBytes);
				}
				cout.flush();
				cout.close();
				zipInput.closeEntry();
				entries.put(entryName, cout.toByteArray());
				zipEntry = zipInput.getNextEntry();
			}
			return entries;
		} finally {
			if(zipInput!=null) {
				zipInput.close();
			}
		}
	}
	private static void writePart(String contentId, String boundary, String contentType, byte[] content, DataOutputStream request_stream) throws IOException
	{
		// writeBytes keeps only the low byte of each char, so the header text here must be ASCII;
		// the content itself goes through write as raw bytes.
		request_stream.writeBytes(LINE_END);
		request_stream.writeBytes("Content-Type: "+ contentType);
		request_stream.writeBytes(LINE_END);
		request_stream.writeBytes("Content-Transfer-Encoding: binary");
		request_stream.writeBytes(LINE_END);
		request_stream.writeBytes("Content-Id: "+contentId);
		request_stream.writeBytes(LINE_END);
		request_stream.writeBytes(LINE_END);
		request_stream.write(content);
		request_stream.writeBytes(LINE_END + BOUNDARY_PREFIX+ boundary);
	}

	/**
	 * Fetches messages; a zipped response is split into its body and attachments.
	 */

	public static ResponseData postGetMessages(String nameValuePairs) throws IOException, JSONException {
		// Returns the whole ResponseData so callers can reach the attachments of a zipped reply;
		// entries stays null for a plain text reply.
		return sendPost(ApiEndpoints.getMessagesUrl(), nameValuePairs,"application/x-www-form-urlencoded;charset=UTF-8");
	}

	/**
	 * Acknowledges received messages.
	 */

	public static String postAcknowledge(String jsonRequest) throws IOException, JSONException {
		return sendPost(ApiEndpoints.getAcknowledgeMessagesUrl(), jsonRequest, "application/x-www-form-urlencoded;charset=UTF-8").getBody();
	}


}
