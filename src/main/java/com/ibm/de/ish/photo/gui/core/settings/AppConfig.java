/*
 * Holds the app's runtime configuration as static fields shared by the whole process: feature
 * switches, camera and photo limits, and service endpoints and keys.
 * PhotoApplication.loadConfiguration fills them through the setters during startup. The rest of
 * the app reads them through the getters or, for the public fields, directly. Until that load
 * runs, or for any key it never reaches, the field initializers apply: every switch true, numbers
 * 0, strings empty and the URL list null.
 */
package com.ibm.de.ish.photo.gui.core.settings;

import com.ibm.de.ish.photo.sdk.utils.NrUtils;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

/**
 * This class is for configuration purposes.
 */
public class AppConfig {

    /**
     * Keeps this literal default until setGcmSenderId replaces it with the gcm_sender_id property,
     * which is null if that key is absent.
     */
    public static String gcmSenderId = "YOUR_GCM_SENDER_ID";

    /**
     * All switches default to true, so a feature stays enabled when configuration loading stops
     * before its key is read.
     */
    private static boolean changeBankAccountEnabled = true;
    private static boolean changeAddressEnabled = true;
    private static boolean phoneCallRequestEnabled = true;
    private static boolean impressionEnabled = true;
    private static boolean rateAppEnabled = true;
    private static boolean myVsnrEnabled = true;
    private static boolean newsEnabled = true;
    private static boolean newsletterSubscribeEnabled = true;
    private static boolean passwordProtectionEnabled = true;
    private static boolean testEmailEnabled = true;
    private static boolean testOauthTokenEnabled = true;
    private static boolean barcodeEnabled = true;
    private static boolean aboutAppScreenEnabled = true;
    private static boolean submissionNoteEnabled = true;
    private static boolean allowScreenshots = true;
    /**
     * Public and read directly by PhotoApplication; it stays 0 unless setPasswordCheckDelay
     * receives a numeric string.
     */
    public static int passwordCheckDelay = 0;
    public static boolean registerOverlayReadDialogEnabled = true;

    //minimum resolution of a picture taken with the camera
    public static float minCameraResolution = 0;


    //PNG pallette size for multiple photos mode.
    public static int pngPaletteSize = 0;

    //number of photos per submission in multiple photos mode
    //If set to -1, getMaxPhotosPerSubmission() returns 50
    public static int maxPhotosPerSubmission = 0;

    // --- configuration read from env.properties -------------------------------------------------

    private static String iknr = "";
    /**
     * Empty until env.properties is loaded; afterwards it holds whatever getProperty returned,
     * which is null for an absent key.
     */
    private static String apiKey = "";
    /**
     * Null until setBpbUrls runs, so getBpbUrls returns null to callers that run early or after a
     * failed load.
     */
    private static String[] bpbUrls;
    private static String webserviceBaseUrl = "";

    //called from PhotoApplication
    public static void setChangeBankAccountEnabled(boolean changeBankAccountEnabled) {
        AppConfig.changeBankAccountEnabled = changeBankAccountEnabled;
    }

    public static void setPhoneCallRequestEnabled(boolean phoneCallRequestEnabled) {
        AppConfig.phoneCallRequestEnabled = phoneCallRequestEnabled;
    }


    /**
     * Stored as given with no range check, so 0 or a negative value is kept.
     */
    public static void setMinCameraResolution(float minCameraResolution) {
        AppConfig.minCameraResolution = minCameraResolution;
    }

    /**
     * No range check here either; isMultiplePhotosMode derives the photo mode from this value.
     */
    public static void setPngPaletteSize(int pngPalleteSize) {
        AppConfig.pngPaletteSize = pngPalleteSize;
    }

    public static void setPasswordCheckDelay(String delay) {
        // For example, null or "" leaves the current value, "5" sets 5, and text that
        // NrUtils.isNumber rejects also leaves it unchanged. The value is never reset to 0 here.
        if (!StrUtils.isNullOrEmpty(delay)) {
            if (NrUtils.isNumber(delay))
                passwordCheckDelay = Integer.parseInt(delay);
        }
    }

    /**
     * Stores the caller's array reference, not a copy, so later changes to that array show up
     * here.
     */
    public static void setBpbUrls(String[] bpbUrls) {
        AppConfig.bpbUrls = bpbUrls;
    }


    // --- methods --------------------------------------------------------------------------------


    public static boolean isChangeBankAccountEnabled() {
        return changeBankAccountEnabled;
    }

    /**
     * The raw value is kept, including -1; the mapping to 50 happens only when read through
     * getMaxPhotosPerSubmission.
     */
    public static void setMaxPhotosPerSubmission(int maxPhotosPerSubmission) {
        AppConfig.maxPhotosPerSubmission = maxPhotosPerSubmission;
    }

    public static void setIknr(String iknr) {
        AppConfig.iknr = iknr;
    }

    public static void setChangeAddressEnabled(boolean changeAddressEnabled) {
        AppConfig.changeAddressEnabled = changeAddressEnabled;
    }

    public static boolean isChangeAddressEnabled() {
        return changeAddressEnabled;
    }

    public static void setApiKey(String apiKey) {
        AppConfig.apiKey = apiKey;
    }

    public static boolean isPhoneCallRequestEnabled() {
        return phoneCallRequestEnabled;
    }

    public static void setWebserviceBaseUrl(String webserviceBaseUrl) {
        AppConfig.webserviceBaseUrl = webserviceBaseUrl;
    }

    public static void setBarcodeEnabled(boolean barcodeEnabled) {
        AppConfig.barcodeEnabled = barcodeEnabled;
    }

    public static boolean isBarcodeEnabled() {
        return barcodeEnabled;
    }

    public static boolean isAllowScreenshots() {
        return allowScreenshots;
    }

    public static void setGcmSenderId(String gcmSenderId) {
        AppConfig.gcmSenderId = gcmSenderId;
    }

    public static void setAllowScreenshots(boolean allowScreenshots) {
        AppConfig.allowScreenshots = allowScreenshots;
    }

    public static boolean isImpressionEnabled() {
        return impressionEnabled;
    }

    public static void setImpressionEnabled(boolean impressionEnabled) {
        AppConfig.impressionEnabled = impressionEnabled;
    }

    public static boolean isRateAppEnabled() {
        return rateAppEnabled;
    }

    public static void setRateAppEnabled(boolean rateAppEnabled) {
        AppConfig.rateAppEnabled = rateAppEnabled;
    }

    public static boolean isMyVsnrEnabled() {
        return myVsnrEnabled;
    }

    public static void setMyVsnrEnabled(boolean myVsnrEnabled) {
        AppConfig.myVsnrEnabled = myVsnrEnabled;
    }

    public static boolean isNewsEnabled() {
        return newsEnabled;
    }

    public static void setNewsEnabled(boolean newsEnabled) {
        AppConfig.newsEnabled = newsEnabled;
    }

    public static boolean isNewsletterSubscribeEnabled() {
        return newsletterSubscribeEnabled;
    }

    public static void setNewsletterSubscribeEnabled(boolean newsletterSubscribeEnabled) {
        AppConfig.newsletterSubscribeEnabled = newsletterSubscribeEnabled;
    }

    public static boolean isPasswordProtectionEnabled() {
        return passwordProtectionEnabled;
    }

    public static void setPasswordProtectionEnabled(boolean passwordProtectionEnabled) {
        AppConfig.passwordProtectionEnabled = passwordProtectionEnabled;
    }

    public static boolean isTestEmailEnabled() {
        return testEmailEnabled;
    }

    public static void setTestEmailEnabled(boolean testEmailEnabled) {
        AppConfig.testEmailEnabled = testEmailEnabled;
    }

    public static boolean isTestOauthTokenEnabled() {
        return testOauthTokenEnabled;
    }

    public static void setTestOauthTokenEnabled(boolean testOauthTokenEnabled) {
        AppConfig.testOauthTokenEnabled = testOauthTokenEnabled;
    }

    public static boolean isRegisterOverlayReadDialogEnabled() {
        return registerOverlayReadDialogEnabled;
    }

    public static String getIknr() {
        return iknr;
    }

    public static void setRegisterOverlayReadDialogEnabled(boolean registerOverlayReadDialogEnabled) {
        AppConfig.registerOverlayReadDialogEnabled = registerOverlayReadDialogEnabled;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static void setAboutAppScreenEnabled(boolean aboutAppScreenEnabled) {
        AppConfig.aboutAppScreenEnabled = aboutAppScreenEnabled;
    }

    public static void setSubmissionNoteEnabled(boolean submissionNoteEnabled) {
        AppConfig.submissionNoteEnabled = submissionNoteEnabled;
    }

    /**
     * Returns the stored array reference, so a caller that changes an element changes the shared
     * configuration.
     */
    public static String[] getBpbUrls() {
        return bpbUrls;
    }

    public static String getWebserviceBaseUrl() {
        return webserviceBaseUrl;
    }

    public static float getMinCameraResolution() {
        return minCameraResolution;
    }

    /**
     * For example, the default 0 and a value of 2 give false, while 3 or more gives true.
     */
    public static boolean isMultiplePhotosMode() {
        return pngPaletteSize > 2;
    }

    public static int getPngPaletteSize() {
        return pngPaletteSize;
    }

    public static boolean isAboutAppScreenEnabled() {
        return aboutAppScreenEnabled;
    }

    public static boolean isSubmissionNoteEnabled() {
        return submissionNoteEnabled;
    }

    public static String getGcmSenderId() {
        return gcmSenderId;
    }
    /**
     *
     * @return 50 if maxPhotosPerSubmission is -1, else maxPhotosPerSubmission
     */
    public static int getMaxPhotosPerSubmission() {
        // For example, -1 gives 50, 10 gives 10 and the default 0 gives 0; negative values other
        // than -1 are returned unchanged.
        return maxPhotosPerSubmission == -1 ?
                50 :
                maxPhotosPerSubmission;
    }

    /**
     *
     * @return single picture mode if 1 is provided for "max_photos_per_submission"
     */
    public static boolean isSingleMode() {
        // Compares the raw field, so -1 (read as 50 by getMaxPhotosPerSubmission) and 0 both give
        // false; only exactly 1 gives true.
        return maxPhotosPerSubmission == 1;
    }
}
