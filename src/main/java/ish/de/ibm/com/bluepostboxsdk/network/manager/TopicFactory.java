/*
 * Builds the topic strings the SDK sends requests to and listens on for responses, and checks
 * incoming topic strings against them. Each request topic is a fixed constant path. Each response
 * topic is a constant prefix ending in a slash, with the app id from the SharedPreferencesUtil
 * singleton appended on every call. The is... methods compare a given topic by exact string
 * equality with the matching getter's result, so a response topic is recognized only while the
 * stored app id equals the one it was built with. The class holds no state beyond its constants.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

public class TopicFactory {

    // Topic_Publish
    private static final String PING_TOPIC_PUBLISH = "/ping";
    private static final String REGISTER_TOPIC_PUBLISH = "/register";
    private static final String VERIFY_REGISTRATION_TOPIC_PUBLISH = "/verifyRegistration";
    private static final String CHANGE_APP_IDENTIFIER_PUBLISH = "/changeAppIdentifier";
    private static final String CHANGE_PASSWORD_TOPIC_PUBLISH = "/changePassword";
    private static final String DEREGISTER_TOPIC_PUBLISH = "/deregister";
    private static final String WEB_AUTHORIZATION_TOPIC_PUBLISH = "/webAuth";
    /**
     * This shares the "/auth" stem with AUTH_TOPIC_PUBLISH, but all checks use equals, so
     * "/auth/extension" and "/auth" never match each other.
     */
    private static final String ACCESS_TOKEN_REQUEST = "/auth/extension";
    private static final String AUTH_TOPIC_PUBLISH = "/auth";
    private static final String SYNC_DATA_TOPIC_PUBLISH = "/data/sync";
    private static final String ARCHIVE_DATA_TOPIC_PUBLISH = "/data/archive";
    private static final String CONFIRM_DATA_TOPIC_PUBLISH = "/data/confirm";
    private static final String GET_ATTACHMENT_TOPIC_PUBLISH = "/data/attachment";
    private static final String DELETE_DATA_TOPIC_PUBLISH = "/data/delete";
    private static final String PROVIDER_KEYS_TOPIC_PUBLISH = "/providerKeys";
    private static final String PROVIDER_INFO_TOPIC_PUBLISH = "/providerInfo";
    private static final String PROVIDERS_TOPIC_PUBLISH = "/providers";
    private static final String LANGUAGES_TOPIC_PUBLISH = "/languages";
    private static final String RECOVER_PASSWORD_VERIFY_PUBLISH = "/verifyPasswordRecovery";
    private static final String RECOVER_PASSWORD_TOPIC_PUBLISH = "/recoverPassword";
    private static final String RESTORE_ARCHIVED_DATA_TOPIC_PUBLISH = "/data/archivedData";
    private static final String RESEND_VERIFICATION_CODE_TOPIC_PUBLISH = "/resendVerificationCode";

    // Topic_Subscribe
    private static final String PING_TOPIC_SUBSCRIBE = "/ping/response/";
    private static final String REGISTER_TOPIC_SUBSCRIBE = "/register/response/";
    private static final String VERIFY_REGISTRATION_TOPIC_SUBSCRIBE = "/verifyRegistration/response/";
    private static final String CHANGE_APP_IDENTIFIER_SUBSCRIBE = "/changeAppIdentifier/response/";
    private static final String CHANGE_PASSWORD_TOPIC_SUBSCRIBE = "/changePassword/response/";
    private static final String DEREGISTER_TOPIC_SUBSCRIBE = "/deregister/response/";
    private static final String WEB_AUTHORIZATION_TOPIC_SUBSCRIBE = "/webAuth/response/";
    private static final String ACCESS_TOKEN_RESPONSE = "/auth/extension/response/";
    private static final String AUTH_TOPIC_SUBSCRIBE = "/auth/response/";
    /**
     * Unlike most response prefixes, the sync and plain data ones carry no "/response/" segment,
     * so the per-app topic is just the data path plus the id.
     */
    private static final String SYNC_DATA_TOPIC_SUBSCRIBE = "/data/sync/";
    /**
     * This prefix is the leading part of the sync, serverData, attachment and archivedData
     * prefixes, but the checks use equals rather than startsWith, so for app id "a1" "/data/a1"
     * and "/data/sync/a1" stay distinct.
     */
    private static final String DATA_TOPIC_SUBSCRIBE = "/data/";
    private static final String SERVER_DATA_TOPIC_SUBSCRIBE = "/data/serverData/";
    private static final String GET_ATTACHMENT_TOPIC_SUBSCRIBE = "/data/attachment/response/";
    private static final String PROVIDER_KEYS_TOPIC_SUBSCRIBE = "/providerKeys/response/";
    private static final String PROVIDER_INFO_TOPIC_SUBSCRIBE = "/providerInfo/response/";
    private static final String PROVIDERS_TOPIC_SUBSCRIBE = "/providers/response/";
    private static final String LANGUAGES_TOPIC_SUBSCRIBE = "/languages/response/";
    private static final String RECOVER_PASSWORD_VERIFY_SUBSCRIBE = "/verifyPasswordRecovery/response/";
    private static final String RECOVER_PASSWORD_TOPIC_SUBSCRIBE = "/recoverPassword/response/";
    private static final String RESTORE_ARCHIVED_DATA_TOPIC_SUBSCRIBE = "/data/archivedData/response/";
    private static final String RESEND_VERIFICATION_CODE_TOPIC_SUBSCRIBE = "/resendVerificationCode/response/";

    //____________________________________________________________________

    /**
     * Returns the publish topic for edit/change app identifier
     */
    public static String getChangeAppIdentifierTopic_Publish() {
        return CHANGE_APP_IDENTIFIER_PUBLISH;
    }

    /**
     * Returns the response topic for edit/change app identifier
     */
    public static String getChangeAppIdentifierTopic_Subscribe() {
        // The app id is read from the singleton on each call rather than cached. If the stored id
        // changes, this topic changes at once, and a topic built with the old id no longer passes
        // isChangeAppIdentifier_Subscribe.
        return CHANGE_APP_IDENTIFIER_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    /**
     * Checks whether the topic is the edit/change app identifier response topic
     */
    protected static boolean isChangeAppIdentifier_Subscribe (String topic) {
        // The method calls equals on the argument, so a null topic throws NullPointerException
        // instead of returning false; the same holds for every is... method here.
        return (topic.equals(getChangeAppIdentifierTopic_Subscribe()));
    }

    /**
     * Checks whether the topic is the edit/change app identifier publish topic
     */
    protected static boolean isChangeAppIdentifier_Publish (String topic) {
        // The publish check involves no app id, so its result does not depend on what
        // SharedPreferencesUtil currently stores.
        return (topic.equals(getChangeAppIdentifierTopic_Publish()));
    }
    //____________________________________________________________________________________

    public static String getPingTopic_Publish() {
        return PING_TOPIC_PUBLISH;
    }

    public static String getPingTopic_Subscribe() {
        // With app id "a1" this returns "/ping/response/a1"; the matching request goes to the
        // id-free "/ping".
        return PING_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static boolean isPingTopic_Subscribe (String topic) {
        // The check rebuilds the expected topic on each call, so it always compares against the
        // app id stored at that moment.
        return (topic.equals(getPingTopic_Subscribe()));
    }

    protected static boolean isPingTopic_Publish (String topic) {
        return (topic.equals(getPingTopic_Publish()));
    }

    //____________________________________________________________________________________
    protected static String getRegisterTopic_Publish() {
        // The register getters are protected, so only code in this package or a subclass can build
        // these topics, unlike the public ping getters above.
        return REGISTER_TOPIC_PUBLISH;
    }

    protected static String getRegisterTopic_Subscribe() {
        return REGISTER_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    /**
     * Despite the missing suffix, this checks the response topic, not the request topic.
     * isVerifyRegistrationTopic, isChangePasswordTopic, isProviderKeysTopic, isProviderInfoTopic,
     * isProvidersTopic and isRecoverPasswordTopic follow the same naming.
     */
    protected static boolean isRegisterTopic (String topic) {
        return (topic.equals(getRegisterTopic_Subscribe()));
    }

    protected static boolean isRegisterTopic_Publish (String topic) {
        return (topic.equals(getRegisterTopic_Publish()));
    }

    //____________________________________________________________________________________
    protected static String getVerifyRegistrationTopic_Publish() {
        return VERIFY_REGISTRATION_TOPIC_PUBLISH;
    }

    protected static String getVerifyRegistrationTopic_Subscribe() {
        // This gives "/verifyRegistration/response/" plus the app id, for example
        // "/verifyRegistration/response/a1".
        return VERIFY_REGISTRATION_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static boolean isVerifyRegistrationTopic (String topic) {
        return (topic.equals(getVerifyRegistrationTopic_Subscribe()));
    }

    protected static boolean isVerifyRegistrationTopic_Publish (String topic) {
        return (topic.equals(getVerifyRegistrationTopic_Publish()));
    }

    //____________________________________________________________________________________
    protected static String getChangePasswordTopic_Publish() {
        return CHANGE_PASSWORD_TOPIC_PUBLISH;
    }

    protected static String getChangePasswordTopic_Subscribe() {
        return CHANGE_PASSWORD_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static boolean isChangePasswordTopic (String topic) {
        return (topic.equals(getChangePasswordTopic_Subscribe()));
    }

    protected static boolean isChangePasswordTopic_Publish (String topic) {
        return (topic.equals(getChangePasswordTopic_Publish()));
    }

    //____________________________________________________________________________________
    protected static String getDeregisterTopic_Publish() {
        return DEREGISTER_TOPIC_PUBLISH;
    }

    protected static String getDeregisterTopic_Subscribe() {
        // For app id "a1" the deregistration response arrives on "/deregister/response/a1"; the
        // request itself goes to "/deregister".
        return DEREGISTER_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static boolean isDeregisterTopic_Subscribe (String topic) {
        return (topic.equals(getDeregisterTopic_Subscribe()));
    }

    protected static boolean isDeregisterTopic_Publish (String topic) {
        return (topic.equals(getDeregisterTopic_Publish()));
    }

    //____________________________________________________________________________________
    public static String getWebAuthorizationTopic_Subscribe() {
        // The web authorization pair declares its subscribe getter before its publish getter, but
        // it builds topics the same way as the other pairs.
        return WEB_AUTHORIZATION_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getWebAuthorizationTopic_Publish() {
        return WEB_AUTHORIZATION_TOPIC_PUBLISH;
    }

    protected static boolean isWebAuthorizationTopic_Subscribe (String topic) {
        return (topic.equals(getWebAuthorizationTopic_Subscribe()));
    }

    protected static boolean isWebAuthorizationTopic_Publish (String topic) {
        return (topic.equals(getWebAuthorizationTopic_Publish()));
    }

    //____________________________________________________________________________________

    public static String getAccessTokenResponse() {
        // "/auth/extension/response/" differs from AUTH_TOPIC_SUBSCRIBE "/auth/response/", so
        // isGetAccessTokenResponseTopic and isAuthTopic_Subscribe cannot both be true for one
        // topic.
        return ACCESS_TOKEN_RESPONSE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getAccessTokenRequest() {
        return ACCESS_TOKEN_REQUEST;
    }

    protected static boolean isGetAccessTokenResponseTopic (String topic) {
        // For the access-token exchange this class checks only the response side; the request
        // topic is only returned by getAccessTokenRequest.
        return (topic.equals(getAccessTokenResponse()));
    }

    //____________________________________________________________________________________
    public static String getAuthTopic_Subscribe() {
        return AUTH_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getAuthTopic_Publish() {
        return AUTH_TOPIC_PUBLISH;
    }

    protected static boolean isAuthTopic_Subscribe(String topic) {
        return (topic.equals(getAuthTopic_Subscribe()));
    }

    protected static boolean isAuthTopic_Publish (String topic) {
        return (topic.equals(getAuthTopic_Publish()));
    }

    //____________________________________________________________________________________
    protected static String getDataTopic_Subscribe() {
        // This is the broadest data topic, "/data/" plus the app id, and it is kept apart from the
        // sync and server-data topics only by exact matching.
        return DATA_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getServerDataTopic_Subscribe(){
        // Server data has a response topic but no request constant here, so only the receiving
        // side of it is defined.
        return SERVER_DATA_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getSyncDataTopic_Subscribe() {
        return SYNC_DATA_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getSyncDataTopic_Publish() {
        return SYNC_DATA_TOPIC_PUBLISH;
    }

    /**
     * Archive, confirm and delete each have only a request topic and a publish check in this
     * class; no app-specific response topic is defined for them.
     */
    protected static String getArchiveTopic_Publish() { return ARCHIVE_DATA_TOPIC_PUBLISH; }

    public static String getGetAttachmentTopic_Publish() {
        return GET_ATTACHMENT_TOPIC_PUBLISH;
    }

    public static String getGetAttachmentTopic_Subscribe() {
        return GET_ATTACHMENT_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static String getProviderInfoTopic_Publish() {
        return PROVIDER_INFO_TOPIC_PUBLISH;
    }

    protected static String getProviderInfoTopic_Subscribe() {
        return PROVIDER_INFO_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static String getProvidersTopic_Publish() {
        return PROVIDERS_TOPIC_PUBLISH;
    }

    protected static String getProvidersTopic_Subscribe() {
        return PROVIDERS_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getLanguagesTopic_Subscribe() {
        return LANGUAGES_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    public static String getConfirmData_Publish() { return CONFIRM_DATA_TOPIC_PUBLISH; }

    public static String getDeleteData_Publish() { return DELETE_DATA_TOPIC_PUBLISH; }

    public static String getLanguagesTopic_Publish() { return LANGUAGES_TOPIC_PUBLISH; }

    /**
     * These checks call getters declared just below; the order of static methods does not matter
     * in Java.
     */
    protected static boolean isProviderKeysTopic_Publish(String topic) { return topic.equals(getProviderKeysTopic_Publish()); }

    protected static boolean isProviderKeysTopic(String topic) { return topic.equals(getProviderKeysTopic_Subscribe()); }

    protected static String getProviderKeysTopic_Publish() { return PROVIDER_KEYS_TOPIC_PUBLISH; }

    protected static String getProviderKeysTopic_Subscribe() {
        // For app id "a1" this yields "/providerKeys/response/a1".
        return PROVIDER_KEYS_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static boolean isDataTopic(String topic) {
        // A sync-data topic such as "/data/sync/a1" returns false here, since equals compares the
        // whole string.
        return topic.equals(getDataTopic_Subscribe());
    }

    protected static boolean isServerDataTopic_Subscribe(String topic){
        return topic.equals(getServerDataTopic_Subscribe());
    }

    protected static boolean isConfirmDataTopic_Publish(String topic) { return topic.equals(getConfirmData_Publish()); }

    protected static boolean isSyncDataTopic_Subscribe(String topic) {
        return topic.equals(getSyncDataTopic_Subscribe());
    }

    protected static boolean isSyncDataTopic_Publish(String topic) {
        return topic.equals(getSyncDataTopic_Publish());
    }

    protected static boolean isArchiveTopic_Publish(String topic) { return topic.equals(getArchiveTopic_Publish()); }

    protected static boolean isDeleteDataTopic_Publish(String topic) { return topic.equals(getDeleteData_Publish()); }

    protected static boolean isProviderInfoTopic(String topic) {
        return topic.equals(getProviderInfoTopic_Subscribe());
    }

    protected static boolean isProviderInfoPublishTopic(String topic) {
        return topic.equals(getProviderInfoTopic_Publish());
    }

    protected static boolean isProvidersTopic(String topic) {
        return topic.equals(getProvidersTopic_Subscribe());
    }

    protected static boolean isProvidersPublishTopic(String topic) {
        return topic.equals(getProvidersTopic_Publish());
    }

    protected static boolean isRecoverdPasswordVerifyTopic_Publish(String topic) {
        // The request-side check for verifying password recovery; the subscribe-side check is
        // isRecoverPasswordVerifyTopic just below.
        return topic.equals(getRecoverPasswordVerify_Publish());
    }

    protected static boolean isRecoverPasswordVerifyTopic(String topic) {
        return topic.equals(getRecoverPasswordVerify_Subscribe());
    }

    protected static boolean isRecoverPasswordTopic_Publish(String topic) {
        return topic.equals(getRecoverPasswordTopic_Publish());
    }

    protected static boolean isRecoverPasswordTopic(String topic) {
        return topic.equals(getRecoverPasswordTopic_Subscribe());
    }

    public static String getRecoverPasswordVerify_Publish() {return RECOVER_PASSWORD_VERIFY_PUBLISH;}

    /**
     * This getter is public, while getRecoverPasswordTopic_Subscribe is protected, so code outside
     * the package can build only the verify-recovery response topic of the two.
     */
    public static String getRecoverPasswordVerify_Subscribe() { return RECOVER_PASSWORD_VERIFY_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId(); }

    protected static String getRecoverPasswordTopic_Publish() {return RECOVER_PASSWORD_TOPIC_PUBLISH;}

    /**
     * For app id "a1" this is "/recoverPassword/response/a1", distinct from
     * "/verifyPasswordRecovery/response/a1".
     */
    protected static String getRecoverPasswordTopic_Subscribe() { return RECOVER_PASSWORD_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId(); }

    protected static boolean isGetAttachmentTopic_Subscribe(String topic) {
        // The attachment response prefix also begins with "/data/", yet exact matching keeps it
        // apart from isDataTopic.
        return topic.equals(getGetAttachmentTopic_Subscribe());
    }

    protected static boolean isGetAttachmentTopic_Publish(String topic) {
        return topic.equals(getGetAttachmentTopic_Publish());
    }

    protected static boolean isGetLanguagesTopic_Publish(String topic) {
        // The languages request topic is fixed, so this check ignores the stored app id.
        return topic.equals(getLanguagesTopic_Publish());
    }

    protected static boolean isGetLanguagesTopic_Subscribe(String topic) {
        return topic.equals(getLanguagesTopic_Subscribe());
    }

    protected static String getRestoreArchivedDataTopic_Publish() {
        return RESTORE_ARCHIVED_DATA_TOPIC_PUBLISH;
    }

    protected static String getRestoreArchivedDataTopic_Subscribe() {
        // For app id "a1" this gives "/data/archivedData/response/a1", while the request goes to
        // "/data/archivedData".
        return RESTORE_ARCHIVED_DATA_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static boolean isRestoreArchivedDataTopic_Subscribe(String topic) {
        return topic.equals(getRestoreArchivedDataTopic_Subscribe());
    }

    protected static boolean isRestoreArchivedDataTopic_Publish(String topic) {
        return topic.equals(getRestoreArchivedDataTopic_Publish());
    }

    //resendVerificationCode
    public static String getResendVerificationCodeTopic_Publish() {
        return RESEND_VERIFICATION_CODE_TOPIC_PUBLISH;
    }

    public static String getResendVerificationCodeTopic_Subscribe() {
        // This follows the same prefix-plus-app-id rule, so it changes as soon as the stored app
        // id changes.
        return RESEND_VERIFICATION_CODE_TOPIC_SUBSCRIBE + SharedPreferencesUtil.getInstance().getAppId();
    }

    protected static boolean isResendVerificationCodeTopic_Subscribe (String topic) {
        // Like every subscribe check, this passes only for the exact topic built with the current
        // app id.
        return (topic.equals(getResendVerificationCodeTopic_Subscribe()));
    }

    protected static boolean isResendVerificationCodeTopic_Publish (String topic) {
        // The request-side check needs no app id and matches only the literal
        // "/resendVerificationCode".
        return (topic.equals(getResendVerificationCodeTopic_Publish()));
    }
}
