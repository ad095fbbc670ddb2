/*
 * Holds a provider's description as mapped from JSON field names by Gson, plus a local isDefault
 * flag. It also derives data for callers. Image URLs are built from the icon name, the selected
 * server and the density bucket, and the supported country and language arrays are turned into
 * UTF-8 byte arrays through StrUtils. clone() gives a shallow copy that ProviderInfo inherits.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.config.ServerConfig;
import ish.de.ibm.com.bluepostboxsdk.utils.Constants;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

public class Provider implements Cloneable {
	private static final String TAG = Provider.class.getName();

	@SerializedName("displayName")
	private String displayName;
	@SerializedName("encryptedMasterKey")
	private boolean encryptedMasterKey;
	@SerializedName("fullName")
	private String fullName;

	@SerializedName("icon")
	private String icon;

	private boolean isDefault;

	@SerializedName("providerID")
	private String providerID;

	@SerializedName("requiresPassword")
	private boolean requiresPassword;

	@SerializedName("requiresTwoStep")
	private boolean requiresTwoStep;

	@SerializedName("supportedCountries")
	private String[] supportedCountries;

	@SerializedName("supportedLanguages")
	private String[] supportedLanguages;

	@SerializedName("type")
	private int type;

	@Override
	public Provider clone() {
		Provider clone = null;
		try {
			// Object.clone copies field by field, so the clone and the original share the same
			// supportedCountries and supportedLanguages arrays, and changing an element in one
			// shows in the other.
			clone = (Provider) super.clone();
		} catch (CloneNotSupportedException e) {
			// If cloning fails, the error is only logged and null is returned, so callers must
			// handle a null result.
			LoggingUtil.error(TAG, " .clone() not suported exception");
		}

		return clone;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean getEncryptedMasterKey() {
		return encryptedMasterKey;
	}

	public String getFullName() {
		return fullName;
	}

	public String getIcon() {
		return icon;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

    /**
     * @return the URL for a resource static
     */
    public String getNormalImageUrl() {
        // Passes, in order, the selected server, the fixed images path, the icon name, an
        // underscore, the density bucket and the png extension to StrUtils.getString.
        // ServerConfig.selectedServer is read on every call, so changing the server changes later
        // URLs.
        String normalImg= StrUtils
                .getString(ServerConfig.selectedServer, "resources/images/", icon, "_", Constants.DENSITY_BUCKET, ".png");
        LoggingUtil.debug(TAG, String.format("Normal resource static URL:<<%s>>", normalImg));
        return normalImg;

    }

    public String getProviderID() {
		return providerID;
	}

	public boolean getRequiresTwoStep() {
		return requiresTwoStep;
	}
    /**
     * @return the URL for a resource static
     */
    public String getSmallImageUrl() {
        // Same parts as the normal image URL, with an extra "small" segment and underscore between
        // the icon name and the density bucket.
        String smallImg =  StrUtils
                .getString(ServerConfig.selectedServer, "resources/images/", icon, "_", "small", "_", Constants.DENSITY_BUCKET, ".png");


        LoggingUtil.debug(TAG, String.format("Small resource static URL:<<%s>>", smallImg));
        return smallImg;
    }

	public String[] getSupportedCountries() {
		return supportedCountries;
	}

	public byte[] getSupportedCountriesAsByteArray() {
		String[] stringArr = getSupportedCountries();
		// The byte encoding comes entirely from StrUtils, and any handling of a null array happens
		// there.
		return StrUtils.serializeStringArrayAsUtf8(stringArr);
	}

	public String[] getSupportedLanguages() {
		return supportedLanguages;
	}

	public byte[] getSupportedLanguagesAsByteArray() {
		String[] stringArr = getSupportedLanguages();
		return StrUtils.serializeStringArrayAsUtf8(stringArr);
	}

	public int getType() {
		return type;
	}

	public boolean requiresPassword() {
		return requiresPassword;
	}

	public void setDisplayName(String aDisplayName) {
		displayName = aDisplayName;
	}

	public void setEncryptedMasterKey(boolean aEncryptedMasterKey) {
		encryptedMasterKey = aEncryptedMasterKey;
	}

	public void setFullName(String aFullName) {
		fullName = aFullName;
	}

	public void setIcon(String aIcon) {
		icon = aIcon;
	}

	public void setIsDefault(boolean aIsDefault) {
		isDefault = aIsDefault;
	}

	public void setProviderID(String aProviderID) {
		providerID = aProviderID;
	}

	public void setRequiresPassword(boolean aRequiresPassword) {
		requiresPassword = aRequiresPassword;
	}

	public void setRequiresTwoStep(boolean aRequiresTwoStep) {
		requiresTwoStep = aRequiresTwoStep;
	}

	public void setSupportedCountries(String[] aSupportedCountries) {
		supportedCountries = aSupportedCountries;
	}

	public void setSupportedLanguages(String[] aSupportedLanguages) {
		supportedLanguages = aSupportedLanguages;
	}

	public void setType(int aType) {
		type = aType;
	}

}
