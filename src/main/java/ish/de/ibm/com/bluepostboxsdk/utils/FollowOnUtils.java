package ish.de.ibm.com.bluepostboxsdk.utils;

public class FollowOnUtils {
    /**
     * Follow-on status and tag infos are the ones the app itself sends to the server, only
     * Base64-encoded (NetworkUtils.additionalInfosToJson), so their values come back unencrypted.
     */
    public static boolean isValueDecrypted(String key) {
        return key != null && (key.contains("BP_FOLLOW_ON_COMPLETED_") || key.contains(FollowOnConstants.TAGS));
    }
}
