/*
 * Carries one reply from HttpPoster: the text body and, only for zipped replies, the attachments
 * keyed by zip entry name; entries stays null otherwise.
 */
package com.ibm.de.ish.photo.sdk.network;

import java.util.HashMap;

public class ResponseData {
	private String body;
	private HashMap<String,byte[]> entries;

	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setEntries(HashMap<String, byte[]> entries) {
		this.entries = entries;
	}
	public HashMap<String, byte[]> getEntries() {
		return entries;
	}

}
