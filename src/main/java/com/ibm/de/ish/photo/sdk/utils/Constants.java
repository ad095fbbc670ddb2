/*
 * Central table of fixed values shared by the SDK. It holds map keys, on-device directory names
 * and file-name prefixes, and numeric reference, context, meta-info and message type codes. It
 * also holds action keys and the layout of "eA" and "eP" barcodes. BarCodeUtils reads the version
 * digit at BARCODE_VERSION_INDEX and cuts reference, invoice and page fields with
 * String.substring, using the start and end indices here, where the end index is exclusive.
 * FileUtils joins the directory names and prefixes into storage paths.
 */
package com.ibm.de.ish.photo.sdk.utils;

import java.util.ArrayList;

public class Constants {

	public static final String BIRTHDAY_Key = "birthday";
	public static final String FIRST_NAME_Key = "firstName";
	public static final String LAST_NAME_Key = "lastName";
	public static final String NOTE_KEY = "note";
	public static final String VSNR_Key = "vsnr";

	/**
	 * FileUtils combines these into paths such as filesDir/photos/group_7/photo_<id> or
	 * thumb_<id>, and filesDir/attachments/content/message_<messageID>/attachment_<id>.
	 */
	public static final String LOCAL_DIRECTORY_PHOTOS = "photos";
	public static final String LOCAL_DIRECTORY_ATTACHMENTS = "attachments";
	public static final String LOCAL_DIRECTORY_ATTACHMENTS_CONTENT = "content";
	public static final String PHOTO_GROUP_PREFIX = "group_";
	public static final String PHOTO_PREFIX = "photo_";
	public static final String ATTACHMENT_PREFIX = "attachment_";
	public static final String MESSAGE_PREFIX = "message_";
	public static final String THUMBNAIL_PREFIX = "thumb_";

	/**
	 * MessageUtils pairs these type codes with an identifier in MessageContextPair, and it uses
	 * itemID, partID, supportingDocumentID and pageID. Each value equals the matching CONTEXT_TYPE
	 * code below.
	 */
	public static final int REFERENCE_TYPE_itemID = 1;
	public static final int REFERENCE_TYPE_batchCorrelationID = 3;
	public static final int REFERENCE_TYPE_partID = 4;
	public static final int REFERENCE_TYPE_folderID = 5;
	public static final int REFERENCE_TYPE_supportingDocumentID = 6;
	public static final int REFERENCE_TYPE_pageID = 7;

	public static final String SP_PREFIX_BARCODE_ID = "#_";
	public static final String SP_PREFIX_PHOTO_GROUP_ID = "##_";
	public static final String SP_PREFIX_KEY_VALUE_GROUP_ID = "###_";
	public static final String SP_PREFIX_KEY_VALUE_SP_ID = "####_";

	public static final String EP_BARCODE_START_VALUE = "eP";
	public static final String EA_BARCODE_START_VALUE = "eA";
	/**
	 * Index 2 is the character right after the two-letter prefix, so "eA3..." has version 3.
	 */
	public static final int BARCODE_VERSION_INDEX = 2;
	// eA barcode versions and their field positions
	public static final int eAv1 = 1;
	public static final int eAv2 = 2;
	/**
	 * Field ranges are half-open, so the eA v2 reference is chars 6 to 9, four characters.
	 */
	public static final int EAV2_REF_NUMBER_INDEX_START = 6;
	public static final int EAV2_REF_NUMBER_INDEX_END = 10;
	public static final int eAv3 = 3;
	/**
	 * The eA v3 invoice number spans chars 6 to 11, six characters. That is the same width as the
	 * eP v4 invoice number it is compared with.
	 */
	public static final int EAV3_INVOICE_NUMBER_INDEX_START = 6;
	public static final int EAV3_INVOICE_NUMBER_INDEX_END = 12;

	// eP barcode versions, their lengths and field positions
	public static final int ePv2 = 2;
	public static final int epV2Length = 83;
	public static final int ePv3 = 3;
	public static final int epV3Length = 97;
	/**
	 * The eP v3 reference spans chars 3 to 6, four characters, which matches the width of the eA
	 * v2 reference.
	 */
	public static final int EPV3_REF_NUMBER_INDEX_START = 3;
	public static final int EPV3_REF_NUMBER_INDEX_END = 7;
	/**
	 * The range ends at 97, exactly epV3Length, so the ten-character invoice number is the tail of
	 * a v3 barcode. The page field at 84 to 86 sits just before it.
	 */
	public static final int EPV3_INVOICE_NUMBER_INDEX_START = 87;
	public static final int EPV3_INVOICE_NUMBER_INDEX_END = 97;
	public static final int BARCODEV3_PAGE_NUMBER_INDEX_START = 84;
	public static final int BARCODEV3_PAGE_NUMBER_INDEX_END = 87;
	public static final int ePv4 = 4;
	public static final int epV4Length = 89;
	/**
	 * This range likewise ends at 89, which is epV4Length, so the six-character invoice number is
	 * the tail. The page field at 80 to 82 sits just before it.
	 */
	public static final int EPV4_INVOICE_NUMBER_INDEX_START = 83;
	public static final int EPV4_INVOICE_NUMBER_INDEX_END = 89;
	public static final int BARCODEV4_PAGE_NUMBER_INDEX_START = 80;
	public static final int BARCODEV4_PAGE_NUMBER_INDEX_END = 83;

	/**
	 * Filled through an instance initializer of an anonymous ArrayList subclass.
	 * BarCodeUtils.isKnownEpVersion checks a barcode's version digit against it with contains.
	 */
	public static final ArrayList<Integer> knownEpVersions = new ArrayList<Integer>() {
		// Declared because the anonymous subclass inherits Serializable from ArrayList.
		private static final long serialVersionUID = -7021851267074250781L;

		{
			add(ePv2);
			add(ePv3);
			add(ePv4);
		}
	};
	/**
	 * The eA list holds versions 1 to 3, while the eP list holds 2 to 4.
	 */
	public static final ArrayList<Integer> knownEaVersions = new ArrayList<Integer>() {
		private static final long serialVersionUID = -1742921086303482842L;

		{
			add(eAv1);
			add(eAv2);
			add(eAv3);
		}
	};

	// the only page number accepted in eP barcodes
	public static final String acceptedEpPageNo = "001";

	/* context type numbers */
	public static final int CONTEXT_TYPE_submission = 0;
	public static final int CONTEXT_TYPE_itemID = 1;
	public static final int CONTEXT_TYPE_PKVgenCorrelationID = 2;
	public static final int CONTEXT_TYPE_batchCorrelationID = 3;
	public static final int CONTEXT_TYPE_partID = 4;
	public static final int CONTEXT_TYPE_folder = 5;
	public static final int CONTEXT_TYPE_supportingDocumentID = 6;
	public static final int CONTEXT_TYPE_pageID = 7;

	/* meta info types */
	public static final int META_INFO_TYPE_DELETE = -1;
	public static final int META_INFO_TYPE_string = 0;
	public static final int META_INFO_TYPE_number = 1;
	public static final int META_INFO_TYPE_date = 2;
	public static final int META_INFO_TYPE_amount = 3;
	public static final int META_INFO_TYPE_bool = 4;

	/* note info type */
	public static final int NOTE_INFO_TYPE = 240;

	/* importance of meta info */
	public static final int META_INFO_IMPORTANCE_null = 0;
	public static final int META_INFO_IMPORTANCE_yes = 1;
	public static final int META_INFO_IMPORTANCE_no = 2;
	public static final int META_INFO_IMPORTANCE_hidden = 3;

	/* message types */
	public static final int MESSAGE_TYPE_DUMMY = -1;
	public static final int MESSAGE_TYPE_RESCAN = 45;

	/* id to indicate a new item */
	public static final int NEW_ITEM_ID = -1;

	/* indices of the initial items */
	public static final int INITIAL_ITEM_BARCODE = 0;
	public static final int INITIAL_ITEM_PHOTO = 1;
	public static final int INITIAL_ITEM_KEY_VALUE = 2;

	public static final int RETURN_CODE_OK = 0;

	public static final String UNIQUE_ACTION_KEY = "unique_action_key";
	public static final String UNIQUE_ACTION_SAVE_BARCODE = "unique_action_save_barcode";
	public static final String UNIQUE_ACTION_SAVE_PHOTO = "unique_action_save_photo";
	public static final String UNIQUE_ACTION_SAVE_NOTE_TO_SUBMISSION = "unique_action_save_note_to_submission";
	public static final String UNIQUE_ACTION_GET_MESSAGES_FROM_SERVER = "unique_action_get_messages_from_server";
	public static final String UNIQUE_ACTION_GET_INFO_MESSAGES = "unique_action_get_info_messages";
	public static final String UNIQUE_ACTION_GET_UNREAD_MESSAGES_COUNT = "unique_action_get_unread_messages_count";
	public static final String UNIQUE_ACTION_GET_LETTER_MESSAGES = "unique_action_get_letter_messages_";
	public static final String UNIQUE_ACTION_GET_UNREAD_INFO_MESSAGES_COUNT = "unique_action_get_unread_info_messages_count";
	public static final String UNIQUE_ACTION_GET_UNREAD_MESSAGES_COUNT_WITHOUT_INFO_MESSAGES = "unique_action_get_unread_messages_count_without_infos";
	public static final String UNIQUE_ACTION_BACK_COMPAT_IMPORT = "unique_action_back_compat_import";
	public static final String UNIQUE_ACTION_CHECK_INTERNET_CONNECTION = "unique_action_check_internet_connection";
	public static final String UNIQUE_ACTION_GET_SENT_SUBMISSIONS = "unique_action_get_sent_submissions";
	public static final String UNIQUE_ACTION_GET_MESSAGES_FOR_DOCUMENT = "unique_action_get_messages_for_document_";
	public static final String UNIQUE_ACTION_GET_SENT_SUBMISSION = "unique_action_get_sent_submission_";
	public static final String UNIQUE_ACTION_GET_HISTORY = "unique_action_get_history";
	public static final String UNIQUE_ACTION_GET_UNSENT_SUBMISSION = "unique_action_get_unsent_submission";

	public static final int PHONECALL_NR_BUSINESS_DAYS = 6;

	public static final int PING_TIMEOUT = 4000;
}
