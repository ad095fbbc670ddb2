package ish.de.ibm.com.bluepostboxsdk.model;

/**
 * An object to hold the message status
 */
public class MessageStatus {

	/**
	 * These are the wire values of messageAction. The isX checks compare against them exactly and
	 * case-sensitively, so "archived" does not match.
	 */
	public static final String ARCHIVED = "ARCHIVED";

	public static final String BILL_PAID = "BILL_PAID";

	public static final String RECEIVED = "RECEIVED";

	private String correlationId;

	private long date;

	private String messageAction;

	/**
	 * Get the correlationId
	 * 
	 * @return
	 */
	public String getCorrelationId() {
		return correlationId;
	}

	/**
	 * Get the date
	 * 
	 * @return
	 */
	public long getDate() {
		return date;
	}

	/**
	 * Get the messageAction
	 * 
	 * @return
	 */
	public String getMessageAction() {
		return messageAction;
	}

	/**
	 * Each check calls equals on messageAction, so messageAction must be set first or a
	 * NullPointerException follows.
	 */
	public boolean isArchived() {
		return this.getMessageAction().equals(ARCHIVED);
	}

	public boolean isBillPaid() {
		return this.getMessageAction().equals(BILL_PAID);
	}

	public boolean isReceived() {
		return this.getMessageAction().equals(RECEIVED);
	}

	/**
	 * Set the correlationId
	 * 
	 * @param correlationId
	 */
	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	/**
	 * Set the date
	 * 
	 * @param date
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Set the message action
	 * 
	 * @param messageAction
	 */
	public void setMessageAction(String messageAction) {
		this.messageAction = messageAction;
	}

}
