/*
 * Holds the string keys for a bill row id, a photos path and a photo button.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.utils;

public class ExtraKeys {
	public static String billRowIdKey = "bill_row_id_key";
	public static String photosPathKey = "photos_path";
	public static String photoButtonKey = "photo_button";
}
