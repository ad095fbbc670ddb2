package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * A Confirmation holds data about attachments of messages, for example if a
 * messages has been read
 */
public class Confirmation {
	private String attachmentId;

	private String clientId;

	/**
	 * Read and received are stored as primitives, so they default to false and can never be null.
	 */
	private boolean isRead;

	private boolean isReceived;

	private String messageId;

	private String providerId;

	/**
	 * Dates are kept as raw strings; nothing here parses or checks their format.
	 */
	private String readDate;

	private String receivedDate;

	/**
	 * Stays 0 until a value is set.
	 */
	private int returnCode;

	private String returnMessage;

	/**
	 * Return the attachmentId of the attachment that should be confirmed
	 * 
	 * @return
	 */
	public String getAttachmentId() {
		return attachmentId;
	}

	/**
	 * Return the clientId of the current attachment
	 * 
	 * @return
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Return if the message has been marked as read
	 * 
	 * @return
	 */
	public Boolean getIsRead() {
		// The primitive is boxed on return, so this never returns null even though the return type
		// allows it.
		return isRead;
	}

	/**
	 * Return if the message has been marked as received
	 * 
	 * @return
	 */
	public boolean getIsReceived() {
		return isReceived;
	}

	/**
	 * Get the id of the current message
	 * 
	 * @return
	 */
	public String getMessageId() {
		return messageId;
	}

	/**
	 * Get the id of the provider
	 * 
	 * @return
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * Get the date when the attachment has been read
	 * 
	 * @return
	 */
	public String getReadDate() {
		return readDate;
	}

	/**
	 * Get the date when the attachment has been received by the client
	 * 
	 * @return
	 */
	public String getReceivedDate() {
		return receivedDate;
	}

	/**
	 * Get the return code
	 * 
	 * @return
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * get the return message
	 * 
	 * @return
	 */
	public String getReturnMessage() {
		return returnMessage;
	}

	/**
	 * Set the id of the current attachment
	 * 
	 * @param aAttachmentId
	 */
	public void setAttachmentId(String aAttachmentId) {
		attachmentId = aAttachmentId;
	}

	/**
	 * Set the id of current attachment client
	 * 
	 * @param aClientId
	 */
	public void setClientId(String aClientId) {
		clientId = aClientId;
	}

	/**
	 * Set whether the message has been marked as read
	 * 
	 * @param aIsRead
	 */
	public void setIsRead(Boolean aIsRead) {
		// aIsRead is unboxed into a primitive field, so passing null throws a
		// NullPointerException.
		isRead = aIsRead;
	}

	/**
	 * Set whether the message has been marked as received
	 * 
	 * @param aIsReceived
	 */
	public void setIsReceived(boolean aIsReceived) {
		isReceived = aIsReceived;
	}

	/**
	 * Set the id of the current message
	 * 
	 * @param messageId
	 */
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * set Provider id of the current message
	 * 
	 * @param providerId
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * Set the date when the attachment has been read
	 * 
	 * @param readDate
	 */
	public void setReadDate(String readDate) {
		this.readDate = readDate;
	}

	/**
	 * Set receivedDate of the current message
	 * 
	 * @param receivedDate
	 */
	public void setReceivedDate(String receivedDate) {
		this.receivedDate = receivedDate;
	}

	/**
	 * Set the return code
	 * 
	 * @param returnCode
	 */
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * Set the return message
	 * 
	 * @param returnMessage
	 */
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

}
