package ish.de.ibm.com.bluepostboxsdk.database2;

/**
 * Marks a DAO of the SDK database; it declares no members.
 */
public interface LanguageRepository {
}
