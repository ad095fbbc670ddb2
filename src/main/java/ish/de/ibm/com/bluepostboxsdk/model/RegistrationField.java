package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This object that represents fields that need to be filled in when registering
 * to a provider. Each field has the necessary data to show in on the GUI for
 * the user to interact and validate its input.
 */
public class RegistrationField implements Serializable {		
	
	/**
	 * Gson maps the annotated fields by key. id and providerInfoID have no annotation, so they map
	 * by field name. Missing numbers default to 0 and mandatory defaults to false.
	 */
	@SerializedName("displayName")
	private String displayName;

	@SerializedName("format")
	private String format;

	private int id;

	@SerializedName("index")
	private int index;

	@SerializedName("key")
	private String key;
	
	@SerializedName("mandatory")
	private boolean mandatory;
	
	private int providerInfoID;
	
	@SerializedName("type")
	private int type;
	
	/**
	 * this field will be shown to the user describing the field
	 * @return
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * this field is used as a validation. the input of the user should match this format.
	 * @return
	 */
	public String getFormat() {
		// The format is stored as given; nothing in this class checks input against it.
		return format;
	}
	
	public int getId() {
		return id;
	}

	/**
	 * this fields represents the order of the field. this means that the fields that will be shown to the user<br>
	 * should follow the index order.
	 * @return
	 */
	public int getIndex() {
		// Nothing here sorts the fields, so callers must order them by this value themselves.
		return index;
	}
	
	/**
	 * this field represents the key of the field. this key will be the identifier of the param in a request when the user<br>
	 * will try to register.
	 * @return
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * this field represents if the field is mandatory or not. if this value is false, then it means that the user can leave<br>
	 * the field empty.
	 * @return
	 */
	public boolean getMandatory() {
		return mandatory;
	}
	
	public int getProviderInfoID() {
		return providerInfoID;
	}
	
	/**
	 * this field represents the type of the param that needs to be filled in. This means, if it is a string, integer, etc.
	 * @return
	 */
	public int getType() {
		return type;
	}

	public void setDisplayName(String aDisplayName) {
		displayName = aDisplayName;
	}

	public void setFormat(String aFormat) {
		format = aFormat;
	}

	public void setId(int aId) {
		id = aId;
	}

	public void setIndex(int aIndex) {
		index = aIndex;
	}

	public void setKey(String aKey) {
		key = aKey;
	}

	public void setMandatory(boolean aMandatory) {
		mandatory = aMandatory;
	}
	
	public void setProviderInfoID(int aProviderInfoID) {
		providerInfoID = aProviderInfoID;
	}
	
	public void setType(int aType) {
		type = aType;
	}
}
