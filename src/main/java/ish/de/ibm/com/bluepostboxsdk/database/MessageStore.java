/*
 * Stores incoming encrypted message batches in the local SQLite database and reads them back as
 * pages of messages. Each batch's session key is RSA-decrypted with the client's private key. That
 * key then decrypts message descriptions, attachment titles, contents and types, and additional
 * info values before their rows are written, and attachment payloads go to files through
 * FileUtils. Insert paths return an InsertDataStatus where INCOMPLETE outranks
 * COMPLETE_WITH_ERRORS, which outranks SUCCESS, with FAIL when the batch row or key step fails.
 * Reads build one SQL string that pages messages and left-joins attachments and open follow-ons,
 * then fold the joined rows back into one Message each. Each public instance method calls open()
 * on the shared database handle before using it.
 */
package ish.de.ibm.com.bluepostboxsdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.SortTerm;
import ish.de.ibm.com.bluepostboxsdk.client.query.TimeInterval;
import ish.de.ibm.com.bluepostboxsdk.database2.DatabaseController;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Confirmation;
import ish.de.ibm.com.bluepostboxsdk.model.MessageStatus;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.ReceivedData;
import ish.de.ibm.com.bluepostboxsdk.model.document.ServerData;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRestoreArchivedDataResponse;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertDataStatus;
import ish.de.ibm.com.bluepostboxsdk.network.manager.InsertReceivedDataResponse;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FileUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FollowOnUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton data layer over the database handle inherited from DatabaseController. Its instance
 * methods are synchronized on the one instance, so inserts and queries from different threads run
 * one at a time.
 */
public class MessageStore extends DatabaseController {

	/**
	 * Created lazily by getInstance and not reassigned anywhere else in this class.
	 */
	private static MessageStore instance;
	private static final String TAG = MessageStore.class.getName();

	/**
	 * No single table backs this store; every write below names its table through a DAO's
	 * getTableName or a literal.
	 */
	@Override
	protected String getTableName() {
		return null;
	}

	/**
	 * Private so getInstance is the only way to obtain a store.
	 */
	private MessageStore()
	{

	}
	public static MessageStore getInstance() {

		// The class lock makes the null check and the creation one step, so two first callers
		// cannot build two stores.
		synchronized (MessageStore.class) {
			if (instance == null) {
				instance = new MessageStore();
			}
		}
		return instance;
	}

	/**
	 * Decrypts and stores each additional info of one batch, updating a matching row found by
	 * AdditionalInfoDao.findExisting or inserting a new one. A failure on one item is logged and
	 * the loop moves on to the next. A password-required error makes the result INCOMPLETE; any
	 * other error makes it COMPLETE_WITH_ERRORS unless INCOMPLETE was also seen. Example: three
	 * items where only the second throws a decryption error give COMPLETE_WITH_ERRORS. A null list
	 * returns SUCCESS.
	 */
	private synchronized InsertDataStatus insertAdditionalInfos(long receivedId,String providerId, String clientId,ArrayList<AdditionalInfo> additionalInfos, byte[] key) throws SQLException
	{

		InsertDataStatus dataInsertionStatus = InsertDataStatus.SUCCESS;

		// Set by any non-password error and folded into the status only after the loop, so
		// INCOMPLETE keeps priority whatever the order of the items.
		boolean caugthtExceptionWithDecryption = false;
		if (additionalInfos != null) {
			for (AdditionalInfo additionalInfo : additionalInfos) {
				try {
					// Values whose key FollowOnUtils reports as decrypted are only Base64 text;
					// all other values are Base64 of ciphertext under the batch session key.
					if (!FollowOnUtils.isValueDecrypted(additionalInfo.getKey())) {
						String value = additionalInfo.getValue();
						byte[] valueBytes = CryptoUtil.base64Decode(value);
						byte[] decryptedBytes = CryptoFacade.getInstance().decryptBytesWithKey(key,valueBytes);
						String decryptedValue =  null;
						// A null decryption result is stored as a null value instead of throwing.
						if (decryptedBytes != null)
						{
							decryptedValue = new String(decryptedBytes,Charset.forName("UTF-8"));
						}
						additionalInfo.setValue(decryptedValue);
					}
					else
					{
						byte [] valuebytes = CryptoUtil.base64Decode(additionalInfo.getValue());
						additionalInfo.setValue(new String(valuebytes, Charset.forName("UTF-8")));
					}

					// Items without their own provider or client id take the batch's ids, so both
					// the lookup and the stored row carry them.
					if (StrUtils.isNullOrEmpty(additionalInfo.getProviderID()))
					{
						additionalInfo.setProviderID(providerId);
					}

					if (StrUtils.isNullOrEmpty(additionalInfo.getClientID()))
					{
						additionalInfo.setClientID(clientId);
					}

					// A match is updated under its own row id but relinked to this batch;
					// otherwise a new row and its captions are inserted.
					AdditionalInfo existingAdditionalInfo = AdditionalInfoDao.getInstance().findExisting(additionalInfo);

					if (existingAdditionalInfo == null) {
						insertAdditionalInfo(receivedId,additionalInfo);
					}
					else {
						additionalInfo.setReceivedDataID((int)receivedId);
						additionalInfo.setId(existingAdditionalInfo.getId());
						updateAdditionalInfo(additionalInfo);
					}


				} catch (Exception error) {
					LoggingUtil.debug(TAG, "Exception occurred when inserting additional info ; exception: " + error.getMessage());
					if (BluePostBoxError.isPasswordRequiredError(error))
					{
						dataInsertionStatus = InsertDataStatus.INCOMPLETE;
					}
					else {
						caugthtExceptionWithDecryption = true;
					}

				}
			}
		}

		if (caugthtExceptionWithDecryption && dataInsertionStatus != InsertDataStatus.INCOMPLETE)
		{
			dataInsertionStatus = InsertDataStatus.COMPLETE_WITH_ERRORS;
		}
		return dataInsertionStatus;

	}

	/**
	 * Decrypts and inserts each message of a received batch, each in its own transaction together
	 * with its attachments, and appends one Confirmation per message to confirmationList. Messages
	 * already in the database are dropped from the batch without a confirmation. On a
	 * password-required error the message stays in the list and gets no confirmation; any other
	 * error nulls its slot and adds a confirmation with return code -1. The status is folded the
	 * same way as in insertAdditionalInfos.
	 */
	private synchronized InsertDataStatus insertMessages(ReceivedData receivedData,ArrayList<Message> inMessages, byte[] key,List<Confirmation> confirmationList) throws SQLException
	{
		InsertDataStatus dataInsertionStatus = InsertDataStatus.SUCCESS;
		if (inMessages != null)
		{
			boolean caugthtExceptionWithDecryption = false;
			for (int i=0; i< inMessages.size(); i++ )
			{
				Message message = inMessages.get(i);
				// The batch fields are copied onto the message before the exists check and the
				// insert, so both see the batch's ids and dates.
				message.setReceivedDataID(receivedData.getId());
				message.setClientID(receivedData.getClientID());
				message.setProviderID(receivedData.getProviderID());
				message.setSentDate(DateUtils.getTimeFromISO8601(receivedData.getSentDate()));
				message.setReceivedDate(DateUtils.getNowDateTime());

				// insertReceivedData passes receivedData.getMessages() as inMessages, so removing
				// an item shifts the later ones down by one place, and i-- makes the next pass
				// read the item that moved into slot i. Example: with messages A, B and C where B
				// is already stored, B is removed, i goes back to 1, and C is read next.
				if (MessageDao.getInstance().exists(message))
				{
					LoggingUtil.debug(TAG,".insertMessages() message already exists in the database;skipping it");
					receivedData.getMessages().remove(message);
					i--;
					continue;
				}


				// Built before the transaction from the values just set, marking the message as
				// received now. Read state and read date are copied only when the message is
				// already read.
				Confirmation confirmation = new Confirmation();
				confirmation.setProviderId(message.getProviderID());
				confirmation.setClientId(message.getClientID());
				confirmation.setMessageId(message.getMessageID());
				confirmation.setIsReceived(true);
				confirmation.setReceivedDate(DateUtils.getISO8601StringFromMilliseconds(message.getReceivedDate()));
				if (message.getIsRead())
				{
					confirmation.setIsRead(true);
					if (message.getReadDate() != null)
					{
						confirmation.setReadDate(DateUtils.getISO8601ForString(message.getReadDate()));
					}
				}
				confirmation.setReturnCode(0);
				confirmation.setReturnMessage("OK");
				// Each message gets its own transaction, so a failure rolls back that message's
				// row and its attachment rows while earlier messages stay committed.
				database.beginTransaction();

				try
				{
					String base64EncryptedDescription = message.getLongDescription();
					byte [] base64DecodedbytesB = CryptoUtil.base64Decode(base64EncryptedDescription);
					byte [] decryptedBytes = CryptoFacade.getInstance().decryptBytesWithKey(key,base64DecodedbytesB);
					String descriptionIS8601 = null;
					if (decryptedBytes != null)
					{
						descriptionIS8601 = new String(decryptedBytes,Charset.forName("UTF-8"));
					}

					message.setLongDescription(descriptionIS8601);

					// insertOrThrow raises an exception instead of returning -1, so every insert
					// failure reaches the catch below.
					long idValue = database.insertOrThrow(MessageDao.getInstance().getTableName(), null,MessageDao.getInstance().toContentValues(message));
					message.setId((int)idValue);
					// Attachments are written under the new message row id inside the same
					// transaction.
					insertAttachments(idValue, message.getAttachments(), key);
					// endTransaction in the finally block commits once this flag is set.
					database.setTransactionSuccessful();
					confirmationList.add(confirmation);

					// The RECEIVED history entry is keyed by the local row id and dated with the
					// batch's sent date.
					MessageStatus statusMessage = new MessageStatus();
					statusMessage.setCorrelationId(StrUtils.getString(message.getId()));
					statusMessage.setMessageAction("RECEIVED");
					statusMessage.setDate(message.getSentDate());
					HistoryTable.getInstance().insertMessageStatus(statusMessage);

					LoggingUtil.debug(TAG,".insertMessages() success with id "+ idValue);

				} catch (Exception error) {
					confirmation.setReturnCode(-1);
					confirmation.setReturnMessage("Error");

					if (BluePostBoxError.isPasswordRequiredError(error))
					{
						dataInsertionStatus = InsertDataStatus.INCOMPLETE;
					}
					else {
						caugthtExceptionWithDecryption = true;
						// Nulling the slot keeps list positions intact for this loop and tells the
						// caller's to-do pass to skip the message.
						inMessages.set(i,null);
						confirmationList.add(confirmation);
					}
					LoggingUtil.debug(TAG,".insertMessages exception occurred when inserting message; exception: " + error.getMessage());
					error.printStackTrace();
				} finally {
					database.endTransaction();
				}
			}

			if (caugthtExceptionWithDecryption && dataInsertionStatus != InsertDataStatus.INCOMPLETE)
			{
				dataInsertionStatus = InsertDataStatus.COMPLETE_WITH_ERRORS;
			}
		}

		return dataInsertionStatus;
	}

	/**
	 * Same flow as insertMessages for server data, with these differences: messages are marked
	 * not new, read and archived dates are converted from ISO 8601 to local strings, and no
	 * confirmations or history entries are written. Attachments go through
	 * insertServerAttachments.
	 */
	private synchronized InsertDataStatus insertServerMessages(ServerData serverData,ArrayList<Message> inMessages, byte[] key) throws SQLException
	{
		InsertDataStatus dataInsertionStatus = InsertDataStatus.SUCCESS;
		if (inMessages != null)
		{
			boolean caugthtExceptionWithDecryption = false;

			for (int i=0; i< inMessages.size(); i++ )
			{
				Message message = inMessages.get(i);
				message.setReceivedDataID(serverData.getId());
				message.setClientID(serverData.getClientID());
				message.setProviderID(serverData.getProviderID());
				message.setSentDate(DateUtils.getTimeFromISO8601(serverData.getSentDate()));
				message.setReceivedDate(DateUtils.getNowDateTime());
				message.setIsNewMessage(false);

				if (message.getReadDate() != null)
				{
					message.setReadDate(DateUtils.convertISO8601ToLocalDateString(message.getReadDate()));
				}

				if (message.getArchivedDate() != null)
				{
					message.setArchivedDate(DateUtils.convertISO8601ToLocalDateString(message.getArchivedDate()));
				}

				// As in insertMessages, insertServerData passes serverData.getMessages() as
				// inMessages, so the removal and i-- keep the index on the next message.
				if (MessageDao.getInstance().exists(message))
				{
					LoggingUtil.debug(TAG,".insertServerMessages() message already exists in the database; skipping it");
					serverData.getMessages().remove(message);
					i--;
					continue;
				}

				database.beginTransaction();

				try
				{
					String base64EncryptedDescription = message.getLongDescription();
					byte [] base64DecodedbytesB = CryptoUtil.base64Decode(base64EncryptedDescription);
					byte [] decryptedBytes = CryptoFacade.getInstance().decryptBytesWithKey(key,base64DecodedbytesB);
					String descriptionIS8601 = null;
					if (decryptedBytes != null)
					{
						descriptionIS8601 = new String(decryptedBytes,Charset.forName("UTF-8"));
					}

					message.setLongDescription(descriptionIS8601);

					long idValue = database.insertOrThrow(MessageDao.getInstance().getTableName(), null,MessageDao.getInstance().toContentValues(message));
					message.setId((int)idValue);
					insertServerAttachments(idValue, message.getAttachments(), key);
					database.setTransactionSuccessful();
					LoggingUtil.debug(TAG,".insertServerMessages() success with id "+ idValue);

				} catch (Exception error) {
					if (BluePostBoxError.isPasswordRequiredError(error))
					{
						dataInsertionStatus = InsertDataStatus.INCOMPLETE;
					}
					else {
						caugthtExceptionWithDecryption = true;
						// Nulled slots are skipped by insertServerData's to-do pass; after a
						// password error the message stays in place.
						inMessages.set(i,null);
					}
					LoggingUtil.debug(TAG,".insertServerMessages() exception occurred when inserting server message; exception: " + error.getMessage());
					error.printStackTrace();
				} finally {
					database.endTransaction();
				}
			}

			if (caugthtExceptionWithDecryption && dataInsertionStatus != InsertDataStatus.INCOMPLETE)
			{
				dataInsertionStatus = InsertDataStatus.COMPLETE_WITH_ERRORS;

			}

		}

		return dataInsertionStatus;
	}

	/**
	 * Builds the single read query shared by getMessages and getMessagesCount. Filtering, sorting
	 * and paging run in a subquery over Message alone, so LIMIT and OFFSET count messages, not
	 * joined rows. The result has one row for each message and attachment pair, or one row with
	 * null attachment columns for a message without attachments, and more rows when several
	 * follow-on rows match. Aliased copies of key message columns keep them readable next to the
	 * columns that a.* adds.
	 */
	private synchronized String buildQuery(MessagesQueryParameters parameters,String msgIndexAlias, String attachmentIndexAlias)
	{
		String limitClause = buildLimitClause(parameters);
		String whereClause = buildWhereClause(parameters);
		// The follow-on join compares stored values with this freshly encrypted text, so a row
		// counts as open only where its stored value equals this text exactly.
		String encryptedFalseFlagValue = CryptoFacade.getInstance().encryptStringWithPassword("false");
		String orderBy = buildSortClause(parameters);

		StringBuilder sb = new StringBuilder();
		// msgIndexAlias and attachmentIndexAlias name the two _ID columns, which would otherwise
		// share one name across m.* and a.*. A non-null colAdditionalInfoId in a row means that an
		// open follow-on matched its message.
		sb.append("SELECT m.*,m._ID as ").append(msgIndexAlias)
				.append(",m.").append("isRead").append(" as msg_isRead")
				.append(",m.").append("messageID").append(" as msg_messageId")
				.append(",m.").append("providerID").append(" as msgProviderId")
				.append(",m.").append("receivedDate").append(" as msg_receivedDate")
				.append(",m.").append("readDate").append(" as msg_readDate").append(",").append("a.*,a._ID as ").append(attachmentIndexAlias)
				.append(",ai.").append("colAdditionalInfoId").append(" as ").append("colAdditionalInfoId")
				.append(" FROM ")
				// query for the list of messages
				.append(" (SELECT msg.* FROM ").append("Message").append(" msg")
				.append(whereClause).append(orderBy).append(limitClause).append(")")
				// finished query for the list of messages
				.append(" m")
				// join with the attachments (if any)
				.append(" LEFT JOIN ").append("Attachment").append(" a")
				.append(" on m.").append("_id")
				.append(" = a.").append("messageID")
				// join with the distinct open follow-on ids and their provider id;
				// the key is matched with 'like' against the follow-on prefix
				.append(" LEFT JOIN ")
				.append(" ( select distinct ").append("_id").append(" as ").append("colAdditionalInfoId")
				.append(",").append("contextRootID")
				.append(" ,").append("contextID")
				.append(" ,").append("providerID")
				.append(" from ").append("AdditionalInfo")
				.append(" WHERE ").append("key").append(" like '").append("BP_FOLLOW_ON_COMPLETED_").append("%' AND ")
				.append("value").append(" = '").append(encryptedFalseFlagValue).append("')").append(" ai")
				.append(" on (m.").append("messageID").append(" = ").append("ai.").append("contextRootID").append(" OR ")
				.append("m.").append("messageID").append(" = ").append("ai.").append("contextID").append(")")
				.append(" AND ")
				.append("m.").append("providerID").append(" = ").append("ai.").append("providerID");

		return sb.toString();
	}

	/**
	 * Returns the cached display name of the message's provider, or an empty string when the
	 * message, the map or the provider entry is missing. The comparator then places such messages
	 * before those with named providers.
	 */
	private String getProviderName(Message aMessage, LinkedHashMap<String,Provider> dictionary)
	{
		String displayName = "";

		if (aMessage != null && dictionary != null)
		{
			Provider provider = dictionary.get(aMessage.getProviderID());
			if (provider != null)
			{
				displayName = provider.getDisplayName();
			}
		}

		return displayName;
	}

	/**
	 * Inserts one additional info linked to the batch row, then inserts its captions under the new
	 * row id. A missing client id is filled from the stored ReceivedData row, which must exist for
	 * receivedDataID.
	 */
	private synchronized void insertAdditionalInfo(long receivedDataID,AdditionalInfo additionalInfo) throws SQLException {

		if (additionalInfo !=null) {
			additionalInfo.setReceivedDataID((int)receivedDataID);

			if (additionalInfo.getClientID() == null)
			{

				ReceivedData receivedData = ReceivedDataDao.getInstance().findById((int)receivedDataID);

				additionalInfo.setClientID(receivedData.getClientID());
			}

			ContentValues contentValues = AdditionalInfoDao.getInstance().toContentValues(additionalInfo);
			long recordId = database.insertOrThrow(AdditionalInfoDao.getInstance().getTableName(), null, contentValues);
			insertCaptions(recordId, additionalInfo.getCaptions());
		}
	}

	/**
	 * Links each caption to its additional info row and inserts it. A failed insert throws and
	 * stops the loop.
	 */
	private synchronized void insertCaptions (long additionalInfoID, ArrayList<Caption> captions)  throws SQLException
	{
		if (captions != null)
		{
			for (Caption caption : captions)
			{
				caption.setAdditionalInfoID((int) additionalInfoID);
				ContentValues contentValues = CaptionDao.getInstance().toContentValues(caption);
				database.insertOrThrow("Caption", null, contentValues);
			}
		}
	}

	/**
	 * Decrypts each attachment's title, content and content type with the batch key, unzips zipped
	 * content, inserts the row and writes the content to a file. The attachment passed to
	 * FileUtils.saveContent already carries its stored row id. The content field is then cleared
	 * so the Base64 payload is not kept on the object. Any exception here propagates to
	 * insertMessages and aborts that message's transaction.
	 */
	private synchronized void insertAttachments(long messageRecordID,ArrayList<Attachment> attachments, byte [] encryptionDecryptionKey) throws SQLException {

		if (attachments != null) {

			for (Attachment nextAttachment : attachments) {
				nextAttachment.setMessageID((int) messageRecordID);
				nextAttachment.setReceivedDate(DateUtils.getNowDateTime());

				String base64EncryptedTitle = nextAttachment.getTitle();
				byte[] base64DecodedDecryptedTitle = CryptoUtil.base64Decode(base64EncryptedTitle);
				byte[] decryptedTitle = CryptoFacade.getInstance().decryptBytesWithKey(encryptionDecryptionKey, base64DecodedDecryptedTitle);
				String decodedValueTitle = null;
				if (decryptedTitle != null) {
					decodedValueTitle = new String(decryptedTitle, Charset.forName("UTF-8"));
				}
				nextAttachment.setTitle(decodedValueTitle);

				String base64EncryptedContent = nextAttachment.getContent();
				byte[] base64DecodedDecryptedContent = CryptoUtil.base64Decode(base64EncryptedContent);
				byte[] contentBytes = CryptoFacade.getInstance().decryptBytesWithKey(encryptionDecryptionKey, base64DecodedDecryptedContent);
				// Decrypted bytes of a zip-flagged attachment are still compressed, so they are
				// unzipped before saving.
				if (nextAttachment.getZipFlag()) {
					contentBytes = StrUtils.unzip(contentBytes);
				}
				String base64EncryptedContentType = nextAttachment.getContentType();
				byte[] base64DecodedDecryptedContentType = CryptoUtil.base64Decode(base64EncryptedContentType);
				byte[] decryptedContentType = CryptoFacade.getInstance().decryptBytesWithKey(encryptionDecryptionKey, base64DecodedDecryptedContentType);
				String contentType = null;
				if (decryptedContentType != null) {
					contentType = new String(decryptedContentType, Charset.forName("UTF-8"));
				}
				nextAttachment.setContentType(contentType);

				ContentValues contentValues = AttachmentDao.getInstance().toContentValues(nextAttachment);
				long recordId = database.insertOrThrow(AttachmentDao.getInstance().getTableName(), null, contentValues);
				nextAttachment.setId((int) recordId);
				FileUtils.saveContent(nextAttachment, contentBytes);
				nextAttachment.setContent(null);

				LoggingUtil.debug(TAG, ".insertAttachment() success with id" + nextAttachment.getAttachmentId() + " message " + nextAttachment.getMessageID());
			}
		}

	}

	/**
	 * Overwrites all mapped columns of the row whose _id is the info's id; the caller sets that id
	 * from the matching existing row. Captions are not touched here.
	 */
	private synchronized void updateAdditionalInfo(AdditionalInfo additionalInfo)
	{
		if (additionalInfo !=null)
		{
			ContentValues contentValues = AdditionalInfoDao.getInstance().toContentValues(additionalInfo);
			database.update(AdditionalInfoDao.getInstance().getTableName(),contentValues, "_id=" + additionalInfo.getId(),null);
		}
	}

	/**
	 * Restores an archived message from a server response. The local message and each listed
	 * attachment must already exist; otherwise a BluePostBoxError is thrown, and steps already
	 * done stay done. Each attachment's content and content type are decrypted with the
	 * RSA-decrypted session key, unzipped when flagged, and stored through
	 * AttachmentDao.restoreArchived. The content is then written to the existing attachment's
	 * file. Last, the local message is marked not archived.
	 */
	public static synchronized void restoreArchivedMessage(BoRestoreArchivedDataResponse archivedDataResponse)
	{
		// A response without a message or provider id is ignored without error, and so is a
		// message without a message id.
		if (archivedDataResponse.getMessage() != null && archivedDataResponse.getProviderID() != null)
		{
			Message message = archivedDataResponse.getMessage();
			if (message.getMessageID() != null)
			{
				Message existingMessage = MessageDao.getInstance().findByIds(archivedDataResponse.getProviderID(),message.getMessageID(),archivedDataResponse.getClientID());

				if (existingMessage == null)
				{
					throw BluePostBoxError.missingDbMessageError();
				}

				message.setId(existingMessage.getId());
				message.setProviderID(archivedDataResponse.getProviderID());
				message.setClientID(archivedDataResponse.getClientID());
				message.setSentDate(existingMessage.getSentDate());

				if (!StrUtils.isNullOrEmpty(existingMessage.getReadDate()))
				{
					message.setReadDate(existingMessage.getReadDate());
				}

				boolean hasOpenToDos = MessageDao.getInstance().hasFollowOnCompleted(message.getMessageID(),message.getProviderID());
				message.setHasOpenToDos(hasOpenToDos);

				boolean hasToDos = MessageDao.getInstance().hasFollowOnCompletedFlag(message.getMessageID(),message.getProviderID());
				message.setHasToDos(hasToDos);

				// The restoring flag is cleared before the key and the attachments are handled, so
				// it stays cleared even when a later step throws.
				MessageDao.getInstance().updateIsRestoringFromArchive(existingMessage,false);

				RSAPrivateKey privateKey = KeyManager.getInstance().getPrivateKey(archivedDataResponse.getProviderID(), archivedDataResponse.getClientID(), null);
				byte [] key = CryptoFacade.getInstance().decryptBytesRsa(archivedDataResponse.getSessionKey(),privateKey);

				if (message.getAttachments() != null && message.getAttachments().size() > 0)
				{
					for (Attachment attachment : message.getAttachments())
					{
						Attachment existingAttachment = AttachmentDao.getInstance().findByMessageAndAttachmentId(existingMessage.getId(), attachment.getAttachmentId());

						if (existingAttachment == null)
						{
							throw BluePostBoxError.missingDbAttachmentError();
						}
						attachment.setId(existingAttachment.getId());

						String base64EncryptedContent = attachment.getContent();
						byte[] base64DecodedDecryptedContent = CryptoUtil.base64Decode(base64EncryptedContent);
						byte[] contentBytes = CryptoFacade.getInstance().decryptBytesWithKey(key, base64DecodedDecryptedContent);
						if (attachment.getZipFlag()) {
							contentBytes = StrUtils.unzip(contentBytes);
						}

						String base64ContentType = attachment.getContentType();
						byte[] contentTypeBytes = CryptoUtil.base64Decode(base64ContentType);
						byte[] decryptedContentTypeBytes = CryptoFacade.getInstance().decryptBytesWithKey(key, contentTypeBytes);
						String decryptedContentType = null;
						if (decryptedContentTypeBytes != null) {
							decryptedContentType = new String(decryptedContentTypeBytes, Charset.forName("UTF-8"));
						}

						attachment.setContentType(decryptedContentType);

						AttachmentDao.getInstance().restoreArchived(attachment);

						// No file is written when decryption yields null, but the row update above
						// has already run.
						if (contentBytes != null) {
							FileUtils.saveContent(existingAttachment, contentBytes);
						}

					}
				}

				// existingMessage is passed, so the update targets the local row found above.
				MessageDao.getInstance().updateIsArchivedStatus(existingMessage, false, null);

				LoggingUtil.debug(TAG, "successfully restored message with id " + existingMessage.getId());
			}
		}
	}

	/**
	 * Same steps as insertAttachments, with two differences: read and archived dates are converted
	 * from ISO 8601 to local strings, and content is saved as decrypted without checking the zip
	 * flag.
	 */
	private synchronized void insertServerAttachments(long messageRecordID, ArrayList<Attachment> attachments, byte [] encryptionDecryptionKey) throws SQLException {

		if (attachments != null) {

			for (Attachment nextAttachment : attachments) {
				nextAttachment.setMessageID((int) messageRecordID);
				nextAttachment.setReceivedDate(DateUtils.getNowDateTime());

				if (nextAttachment.getReadDate() != null)
				{
					nextAttachment.setReadDate(DateUtils.convertISO8601ToLocalDateString(nextAttachment.getReadDate()));
				}

				if (nextAttachment.getArchivedDate() != null)
				{
					nextAttachment.setArchivedDate(DateUtils.convertISO8601ToLocalDateString(nextAttachment.getArchivedDate()));
				}

				String base64EncryptedTitle = nextAttachment.getTitle();
				byte[] base64DecodedDecryptedTitle = CryptoUtil.base64Decode(base64EncryptedTitle);
				byte[] decryptedTitle = CryptoFacade.getInstance().decryptBytesWithKey(encryptionDecryptionKey, base64DecodedDecryptedTitle);
				String decodedValueTitle = null;
				if (decryptedTitle != null) {
					decodedValueTitle = new String(decryptedTitle, Charset.forName("UTF-8"));
				}
				nextAttachment.setTitle(decodedValueTitle);

				String base64EncryptedContent = nextAttachment.getContent();
				byte[] base64DecodedDecryptedContent = CryptoUtil.base64Decode(base64EncryptedContent);
				byte[] contentBytes = CryptoFacade.getInstance().decryptBytesWithKey(encryptionDecryptionKey, base64DecodedDecryptedContent);


				String base64EncryptedContentType = nextAttachment.getContentType();
				byte[] base64DecodedDecryptedContentType = CryptoUtil.base64Decode(base64EncryptedContentType);
				byte[] decryptedContentType = CryptoFacade.getInstance().decryptBytesWithKey(encryptionDecryptionKey, base64DecodedDecryptedContentType);
				String contentType = null;
				if (decryptedContentType != null) {
					contentType = new String(decryptedContentType, Charset.forName("UTF-8"));
				}

				nextAttachment.setContentType(contentType);

				ContentValues contentValues = AttachmentDao.getInstance().toContentValues(nextAttachment);
				long recordId = database.insertOrThrow(AttachmentDao.getInstance().getTableName(), null, contentValues);
				nextAttachment.setId((int) recordId);
				FileUtils.saveContent(nextAttachment, contentBytes);
				nextAttachment.setContent(null);

				LoggingUtil.debug(TAG, ".insertServerAttachment() success with id" + nextAttachment.getAttachmentId() + " message " + nextAttachment.getMessageID());
			}
		}

	}

	/**
	 * Returns an ORDER BY for the inner message subquery in descending order, or an empty string.
	 * ProviderName and None add no SQL ordering; provider sorting happens in getMessages after the
	 * rows are read. Example: SentDate gives " ORDER BY msg.sentDate DESC ".
	 */
	private String buildSortClause(MessagesQueryParameters parameters)
	{
		String orderBy = "";
		if (parameters != null && parameters.getSortTerm() != SortTerm.None) {
			StringBuilder sb = new StringBuilder();
			String fieldname = "";
			switch (parameters.getSortTerm()) {
				case SentDate:
					fieldname = "sentDate";
					break;
				case ProviderName:
					// sorted by provider display name after the query
					break;
				case DocumentType:
					fieldname = "messageType";
					break;
				default:
					break;

			}

			if (!StrUtils.isNullOrEmpty(fieldname)) {
				sb.append(" ORDER BY msg.").append(fieldname).append(" DESC ");
			}

			orderBy = sb.toString();

		}
		return orderBy;
	}

	/**
	 * Builds the WHERE clause for the inner subquery over alias msg. The archived filter is always
	 * present and uses 0 when parameters are null. Provider ids, read state and the time window
	 * are added only when set.
	 */
	private synchronized String buildWhereClause(MessagesQueryParameters parameters)
	{
		StringBuilder sb = new StringBuilder();

		int isArchived = parameters != null && parameters.getIsArhived() ? 1 :0;

		StringBuilder providers = new StringBuilder();
		if (parameters != null && parameters.getProvidersIds() != null && parameters.getProvidersIds().size() > 0)
		{
			providers.append("(");
			for (String providerId : parameters.getProvidersIds()) {
				// escape quotes so the id stays a string literal
				providers.append("'").append(String.valueOf(providerId).replace("'", "''")).append("',");
			}
			providers.deleteCharAt(providers.length()-1);
			providers.append(")");
		}
		sb.append(" where ").append("msg").append(".").append("isArchived").append(" = ").append(isArchived);

		if (!StrUtils.isNullOrEmpty(providers.toString()))
		{
			sb.append(" AND ").append("msg").append(".").append("providerID").append(" IN ").append(providers.toString());
		}

		if (parameters != null && parameters.getIsRead() != null) {
			int isRead = parameters.getIsRead() ? 1 : 0;
			sb.append(" AND ").append("msg").append(".").append("isRead").append(" = ").append(isRead);
		}

		// Keeps messages whose sentDate, read as milliseconds, is no older than the chosen span
		// counted back from now in seconds. Example: LAST30DAYS gives 2592000 s; with now at
		// 10000000 s, a message sent at 8000000 s gives 8000000 + 2592000 - 10000000 = 592000,
		// which passes. Months count as 30 days, so LAST6MONTHS is 15552000 s.
		if (parameters != null && parameters.getTimeInterval() != TimeInterval.None) {
			long seconds = 0;
			switch (parameters.getTimeInterval()) {
				case LAST30DAYS:
					seconds = 30*24*60*60;
					break;
				case LAST3MONTHS:
					seconds = 3 * 30 * 24 * 60 * 60;
					break;
				case LAST6MONTHS:
					seconds = 6 * 30 * 24 * 60 * 60;
					break;
			}
			long nowSeconds = System.currentTimeMillis() / 1000;
			sb.append(" AND (msg.").append("sentDate").append("/1000 + ").append(seconds).append("-").append(nowSeconds).append(")>=0 ");
		}

		return sb.toString();
	}

	/**
	 * Pages by pageSize, with the first page at pageIndex 0; a page size of -1 means no limit.
	 * Example: pageSize 20 and pageIndex 2 give " LIMIT 20 OFFSET 40".
	 */
	private String buildLimitClause(MessagesQueryParameters parameters)
	{
		StringBuilder sb = new StringBuilder();
		if (parameters != null && parameters.getPageSize() != -1) {
			sb.append(" LIMIT ").append(parameters.getPageSize()).append(" OFFSET ").append(parameters.getPageIndex() * parameters.getPageSize());
		}

		return sb.toString();

	}

	/**
	 * Stores one server batch. It decrypts the session key, writes the batch row, then the
	 * messages and additional infos, and refreshes the follow-on flags on each stored message
	 * object. Returns FAIL when the batch row insert returns -1 or a non-password exception
	 * escapes, and INCOMPLETE on a password-required error. Otherwise it returns the worse of the
	 * two sub-statuses. A null batch returns SUCCESS without touching the database.
	 */
	public synchronized InsertDataStatus insertServerData(ServerData receivedData)
	{

		InsertDataStatus dataInsertionStatus = InsertDataStatus.SUCCESS;

		if (receivedData != null) {
			try {

				RSAPrivateKey privateKey = KeyManager.getInstance().getPrivateKey(receivedData.getProviderID(), receivedData.getClientID(), null);

				// The batch row stores the key Base64-encoded in place of the RSA-encrypted one,
				// while the raw bytes decrypt this batch's contents below.
				byte[] key = CryptoFacade.getInstance().decryptBytesRsa(receivedData.getSessionKey(), privateKey);
				String sessionKeyB64 = CryptoUtil.base64Encode(key);
				receivedData.setSessionKey(sessionKeyB64);

				open();
				long valueID = database.insert(ReceivedDataDao.getInstance().getTableName(), null, ReceivedDataDao.getInstance().toContentValues(receivedData));


				if (valueID == -1) {

					dataInsertionStatus = InsertDataStatus.FAIL;
				} else {
					receivedData.setId((int) valueID);
					// The batch id is set first so each message can link to it. The to-do loop
					// below runs after the additional infos are written, so the follow-on lookups
					// run against this batch's rows.
					InsertDataStatus messagesInsertionStatus = insertServerMessages(receivedData, receivedData.getMessages(), key);
					InsertDataStatus additionalInfosInsertionStatus = insertAdditionalInfos(valueID, receivedData.getProviderID(), receivedData.getClientID(), receivedData.getAdditionalInfos(), key);


					if (receivedData.getMessages() != null) {
					for (Message message : receivedData.getMessages())
					{
						// Slots nulled by insertServerMessages for failed messages are skipped.
						if (message == null) {
							continue;
						}
						boolean hasOpenToDos = MessageDao.getInstance().hasFollowOnCompleted(message.getMessageID(), message.getProviderID());
						message.setHasOpenToDos(hasOpenToDos);

						boolean hasToDos = MessageDao.getInstance().hasFollowOnCompletedFlag(message.getMessageID(), message.getProviderID());
						message.setHasToDos(hasToDos);
					}
					}

					// INCOMPLETE from either part outranks COMPLETE_WITH_ERRORS; with neither, the
					// status stays SUCCESS.
					if (messagesInsertionStatus == InsertDataStatus.INCOMPLETE || additionalInfosInsertionStatus == InsertDataStatus.INCOMPLETE) {
						dataInsertionStatus = InsertDataStatus.INCOMPLETE;
					} else if (messagesInsertionStatus == InsertDataStatus.COMPLETE_WITH_ERRORS|| additionalInfosInsertionStatus == InsertDataStatus.COMPLETE_WITH_ERRORS) {
						dataInsertionStatus = InsertDataStatus.COMPLETE_WITH_ERRORS;
					}
				}
			} catch (Exception error) {

				if (BluePostBoxError.isPasswordRequiredError(error))
				{
					dataInsertionStatus = InsertDataStatus.INCOMPLETE;
				}
				else {
					dataInsertionStatus = InsertDataStatus.FAIL;
				}
				LoggingUtil.error(TAG, ".insertServerData error " + error.getMessage());
				error.printStackTrace();
			}
		}
		return dataInsertionStatus;
	}

	/**
	 * Same flow as insertServerData, but messages go through insertMessages. The confirmations
	 * are collected in the returned response.
	 */
	public synchronized InsertReceivedDataResponse insertReceivedData(ReceivedData receivedData)
	{
		InsertReceivedDataResponse receivedDataResponse = new InsertReceivedDataResponse();
		receivedDataResponse.setStatus(InsertDataStatus.SUCCESS);

		if (receivedData != null) {
			try
			{

				RSAPrivateKey privateKey = KeyManager.getInstance().getPrivateKey(receivedData.getProviderID(), receivedData.getClientID(), null);

				byte [] key = CryptoFacade.getInstance().decryptBytesRsa(receivedData.getSessionKey(),privateKey);
				String sessionKeyB64 = CryptoUtil.base64Encode(key);
				receivedData.setSessionKey(sessionKeyB64);

				open();
				long valueID = database.insert(ReceivedDataDao.getInstance().getTableName(), null,ReceivedDataDao.getInstance().toContentValues(receivedData));

				if (valueID == -1) {

					receivedDataResponse.setStatus(InsertDataStatus.FAIL);
				} else {
					receivedData.setId((int) valueID);
					// The response's own confirmations list is passed in, so insertMessages fills
					// it directly.
					InsertDataStatus messagesInsertionStatus = insertMessages(receivedData, receivedData.getMessages(), key, receivedDataResponse.getConfirmations());
					InsertDataStatus additionalInfosInsertionStatus = insertAdditionalInfos(valueID, receivedData.getProviderID(), receivedData.getClientID(), receivedData.getAdditionalInfos(), key);

					if (receivedData.getMessages() != null &&receivedData.getMessages().size() > 0) {
						for (Message message : receivedData.getMessages())
						{
							if (message == null) {
								continue;
							}
							boolean hasOpenToDos = MessageDao.getInstance().hasFollowOnCompleted(message.getMessageID(), message.getProviderID());
							message.setHasOpenToDos(hasOpenToDos);

							boolean hasToDos = MessageDao.getInstance().hasFollowOnCompletedFlag(message.getMessageID(), message.getProviderID());
							message.setHasToDos(hasToDos);
						}

					}

					if (messagesInsertionStatus == InsertDataStatus.INCOMPLETE || additionalInfosInsertionStatus == InsertDataStatus.INCOMPLETE) {
						receivedDataResponse.setStatus(InsertDataStatus.INCOMPLETE);
					} else if (messagesInsertionStatus == InsertDataStatus.COMPLETE_WITH_ERRORS|| additionalInfosInsertionStatus == InsertDataStatus.COMPLETE_WITH_ERRORS) {
						receivedDataResponse.setStatus(InsertDataStatus.COMPLETE_WITH_ERRORS);
					}
				}

			}
			catch (Exception error)
			{
				// Confirmations added before the exception stay in the response along with the
				// failing status.
				if (BluePostBoxError.isPasswordRequiredError(error))
				{
					receivedDataResponse.setStatus(InsertDataStatus.INCOMPLETE);
				}
				else {
					receivedDataResponse.setStatus(InsertDataStatus.FAIL);
				}
				LoggingUtil.error(TAG,".insertReceivedData error " + error.getMessage());
				error.printStackTrace();
			}
		}

		return receivedDataResponse;
	}

	/**
	 * Runs the shared query and folds its rows into one Message per message row id, in query
	 * order, with the joined attachments attached. When hasOpenToDos is set, rows whose open
	 * follow-on match differs from it are dropped. This filter runs after the SQL LIMIT, so a page
	 * can hold fewer messages than the page size. For the provider name sort, display names are
	 * looked up once per provider, and the list is sorted after reading.
	 */
	public synchronized List<Message> getMessages(MessagesQueryParameters parameters)
	{

		Cursor inboxCursor = null;
		// The LinkedHashMap keeps the SQL order while merging the several rows that one message
		// spans.
		Map<Integer, Message> messages = new LinkedHashMap<Integer,Message>();
		String sql = buildQuery(parameters, "MsgRowID", "AttachmentRowID");
		final LinkedHashMap<String,Provider> providerDictionary = new LinkedHashMap<>();


		LoggingUtil.debug(TAG, " .getMessages() execute query " + sql.toString());
		open();
		try
		{

			inboxCursor = database.rawQuery(sql,null);

			LoggingUtil.debug(TAG,".getMessages() query result nr items:" + String.valueOf(inboxCursor.getCount()));
			if (inboxCursor != null  && inboxCursor.getCount() > 0)
			{
				inboxCursor.moveToFirst();
				do {
					// The aliased row ids are read by name because m.* and a.* both carry an _ID
					// column.
					int idMsg = inboxCursor.getInt(inboxCursor.getColumnIndexOrThrow("MsgRowID"));
					Integer idAttachment = getIntegerColumn(inboxCursor,"AttachmentRowID");
					// A non-null colAdditionalInfoId means the LEFT JOIN found an open follow-on
					// for this row's message.
					boolean hasOpenTodos = getIntegerColumn(inboxCursor,"colAdditionalInfoId") != null ? true : false;

					if ((parameters == null || parameters.getHasOpenToDos() == null ) || (hasOpenTodos == parameters.getHasOpenToDos()) ) {
						Message message = messages.get(idMsg);

						if (message == null) {
							// Built only from the first row seen for a message. The aliased
							// message columns are then read explicitly, so those values come from
							// the message and not from same-named attachment columns such as
							// messageID.
							message = MessageDao.getInstance().fromCursor(inboxCursor);
							message.setId(idMsg);
							message.setProviderID(inboxCursor.getString(inboxCursor.getColumnIndexOrThrow("msgProviderId")));
							message.setIsRead(inboxCursor.getInt(inboxCursor.getColumnIndexOrThrow("msg_isRead")) != 0);
							message.setMessageID(inboxCursor.getString(inboxCursor.getColumnIndexOrThrow("msg_messageId")));
							message.setHasOpenToDos(hasOpenTodos);
							// hasToDos needs its own lookup for each message; the query only tells
							// whether an open follow-on exists.
							boolean hasToDos = MessageDao.getInstance().hasFollowOnCompletedFlag(message.getMessageID(), message.getProviderID());
							message.setHasToDos(hasToDos);

							message.setReceivedDate(inboxCursor.getLong(inboxCursor.getColumnIndexOrThrow("msg_receivedDate")));
							String readDate = inboxCursor.getString(inboxCursor.getColumnIndexOrThrow("msg_readDate"));
							message.setReadDate(readDate);
							messages.put(idMsg, message);

							// Providers are looked up only for the ProviderName sort, once per
							// provider id.
							if (parameters != null && parameters.getSortTerm() == SortTerm.ProviderName && !providerDictionary.containsKey(message.getProviderID())) {
								Provider aProvider = ProviderDao.getInstance().findProvider(message.getProviderID());
								providerDictionary.put(message.getProviderID(), aProvider);
							}

						}
						if (idAttachment != null && (message.getAttachmentTableMap().get("AttachmentRowID") == null)) {
							// Attachment fields are read from the same joined row and stored under
							// the attachment row id.
							Attachment attachment = AttachmentDao.getInstance().cursorToAttachment(inboxCursor);
							attachment.setId(idAttachment);
							message.getAttachmentTableMap().put(idAttachment, attachment);
						}
					}

				} while (inboxCursor.moveToNext());
			}
		}
		catch (Exception error)
		{
			// Rethrown as is; the finally block closes the cursor in either case.
			throw error;
		}
		finally {
			if (inboxCursor != null)
			{
				inboxCursor.close();
			}
		}

		List<Message> msges = new ArrayList<Message>(messages.values());

		if (parameters != null && parameters.getSortTerm() == SortTerm.ProviderName && msges != null) {
			// Collections.sort is stable, so messages with equal provider names keep their SQL
			// order.
			Collections.sort(msges, new Comparator<Message>() {
				@Override
				public int compare(Message lhs, Message rhs) {
					String lProviderDisplayName = getProviderName(lhs, providerDictionary);
					String rProviderDisplayName = getProviderName(rhs, providerDictionary);
					return lProviderDisplayName.compareToIgnoreCase(rProviderDisplayName);
				}
			}

			);
		}

		return msges;
	}

	/**
	 * Counts each message once, whatever its attachments. Only hasOpenToDos == true filters, and
	 * only messages with an open follow-on are counted then. False or null counts every message.
	 */
	public synchronized int getMessagesCount(MessagesQueryParameters parameters)
	{

		Cursor inboxCursor = null;
		// Uses the same paged query as getMessages, so pageSize and pageIndex also cap the count.
		String sql = buildQuery(parameters, "MsgRowID", "AttachmentRowID");

		LoggingUtil.debug(TAG, " .getMessages() execute query " + sql.toString());
		open();
		int count = 0;
		try
		{

			inboxCursor = database.rawQuery(sql,null);

			if (inboxCursor != null  && inboxCursor.getCount() > 0)
			{
				boolean openToDosOnly = parameters != null && parameters.getHasOpenToDos() != null && parameters.getHasOpenToDos() == true;
				// A set of message row ids collapses the rows that one message spans into one
				// count. Example: a message with three attachments and another with none give four
				// rows and a count of 2.
				Set<Integer> counted = new HashSet<Integer>();
				inboxCursor.moveToFirst();
				do {
					boolean hasOpenTodos = getIntegerColumn(inboxCursor, "colAdditionalInfoId") != null ? true : false;
					if (hasOpenTodos || !openToDosOnly)
					{
						counted.add(getIntegerColumn(inboxCursor, "MsgRowID"));
					}
				} while (inboxCursor.moveToNext());
				count = counted.size();
			}
		}
		catch (Exception error)
		{
			throw error;
		}
		finally {
			if (inboxCursor != null)
			{
				inboxCursor.close();
			}
		}

		LoggingUtil.debug(TAG,".getMessagesCount() query result nr items:" + String.valueOf(count));

		return count;
	}


}
