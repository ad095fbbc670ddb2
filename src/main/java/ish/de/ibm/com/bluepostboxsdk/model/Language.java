package ish.de.ibm.com.bluepostboxsdk.model;

import com.google.gson.annotations.SerializedName;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.Serializable;

/**
 * A language description object that holds languageISO, languageName,
 * localizationFileChecksum and languageFilePath
 */
public class Language implements Serializable, Cloneable {
	/**
	 * clone() is a shallow copy. That still gives an independent object here because every field
	 * is a primitive or an immutable String.
	 */
	private static final String TAG = Language.class.getName();

	private int id;

	// The path of the language file
	private String languageFilePath;
	// Language description
	@SerializedName("languageISO")
	private String languageISO;

	@SerializedName("languageName")
	private String languageName;
	// localizationFile checksum
	@SerializedName("localizationFileChecksum")
	private String localizationFileChecksum;

	@Override
	public Language clone() {
		Language clone = null;
		try {
			// This class implements Cloneable, so super.clone() does not throw and the null return
			// after the catch is never reached.
			clone = (Language) super.clone();
		} catch (CloneNotSupportedException e) {
			LoggingUtil.error(TAG, " .clone() not supported exception");
		}

		return clone;
	}

	public int getId() {
		return id;
	}

	/**
	 * Return the path to the language file
	 * 
	 * @return
	 */
	public String getLanguageFilePath() {
		return languageFilePath;
	}

	/**
	 * Get the ISO of the current language
	 * 
	 * @return
	 */
	public String getLanguageISO() {
		return languageISO;
	}

	/**
	 * Get the language name
	 * 
	 * @return
	 */
	public String getLanguageName() {
		return languageName;
	}

	/**
	 * Get the checksum of the current language
	 * 
	 * @return
	 */
	public String getLocalizationFileChecksum() {
		return localizationFileChecksum;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Set the path to current language
	 * 
	 * @param languageFilePath
	 */
	public void setLanguageFilePath(String languageFilePath) {
		this.languageFilePath = languageFilePath;
	}

	/**
	 * Set the code of the current language
	 * 
	 * @param languageISO
	 */
	public void setLanguageISO(String languageISO) {
		this.languageISO = languageISO;
	}

	/**
	 * Set the language name
	 * 
	 * @param languageName
	 */
	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	/**
	 * Set the checksum of the current language
	 * 
	 * @param localizationFileChecksum
	 */
	public void setLocalizationFileChecksum(String localizationFileChecksum) {
		this.localizationFileChecksum = localizationFileChecksum;
	}

}
