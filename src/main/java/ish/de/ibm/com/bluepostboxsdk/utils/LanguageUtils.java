package ish.de.ibm.com.bluepostboxsdk.utils;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.config.ServerConfig;
import ish.de.ibm.com.bluepostboxsdk.database.LanguageTable;
import ish.de.ibm.com.bluepostboxsdk.model.Language;

import java.io.File;

/**
 * Utility class used for language operations.
 */
public class LanguageUtils {

	public static final String TAG = LanguageUtils.class.getName();

	/**
	 * Provides the language's file name from static server for given language. It is generated from the api key, a
	 * version number and the given language.
	 * 
	 * @param language for which to get language file name
	 * @return language file name
	 */
	public static String getLanguageFileName(String language) {
		// The name is apiKey + "_1_" + language. For example, key "k" and language "de" give
		// "k_1_de". A null key shows up as "null".
		return StrUtils.getString(BluePostBoxConfig.getApiKey(), "_", 1, "_", language);
	}

	/**
	 * Get stored language file path from local storage persisted in {@code LanguageTable}.
	 * 
	 * @param language for which to get file path
	 * @return stored language file path
	 */
	public static String getLanguageFilePath(String language) {
		String path = null;

		// Returns null when the table has no entry for this language.
		Language languageEntity = LanguageTable.getInstance().getLanguage(language);

		if (languageEntity != null) {
			path = languageEntity.getLanguageFilePath();
		}

		return path;
	}

	/**
	 * Generates the URL of the language file containing the translated strings.
	 * 
	 * @param language used to generate language url
	 * @return language url
	 */
	public static String getLanguageFileUrl(String language) {
		StringBuilder languageUrl = null;

		// Returns null for a null or empty language, or for one unknown to LanguageTable. The file
		// name uses the stored language name, not the argument.
		if (!StrUtils.isNullOrEmpty(language) && LanguageTable.getInstance().getLanguage(language) != null) {
			languageUrl =
					new StringBuilder( StrUtils.getString(ServerConfig.selectedServer,"resources/languages/",
							getLanguageFileName(LanguageTable.getInstance().getLanguage(language).getLanguageName()),
							".xml"));

			LoggingUtil.debug(TAG, String.format("Language bundle file static URL:<<%s>>", languageUrl.toString()));
		}

		return languageUrl != null ? languageUrl.toString() : null;
	}

	/**
	 * Saves the languages content into a file which content is got as input parameter.
	 * 
	 * @param language for which to save the file
	 * @param content of the file to be saved
	 * @return null in case something went wrong when saving the file, otherwise the path of the file
	 */
	public static String saveLanguageFileContent(String language, String content) {
		// Store the language file
		String path = BluePostBoxConfig.getContext().getFilesDir().getAbsolutePath();
		// Files go to files/language/strings-<language>.xml.
		path = StrUtils.getString(path, File.separator, "language");

		String languageFilePath = null;

		if (FileUtils.createDirectory(path)) {
			languageFilePath = StrUtils.getString(path, File.separator, "strings-" + language, ".xml");

			// This uses the platform default charset, and null content throws. The database path
			// below is updated only when the file was written.
			FileUtils.writeContentToFile(languageFilePath, content.getBytes());

			if (new File(languageFilePath).exists()) {
				// update languageFilePath in DB
				LanguageTable.getInstance().setLanguageFilePath(language, languageFilePath);
			} else {
				languageFilePath = null;
			}
		}

		return languageFilePath;
	}
}
