package ish.de.ibm.com.bluepostboxsdk;

import android.app.Application;

import ish.de.ibm.com.bluepostboxsdk.service.AccessTokenController;
import ish.de.ibm.com.bluepostboxsdk.service.BluePostBoxManager;
import ish.de.ibm.com.bluepostboxsdk.service.MessageOperations;
import ish.de.ibm.com.bluepostboxsdk.service.PasswordController;
import ish.de.ibm.com.bluepostboxsdk.service.ProviderService;
import ish.de.ibm.com.bluepostboxsdk.service.RegistrationService;
import ish.de.ibm.com.bluepostboxsdk.service.SecurityManager;
import ish.de.ibm.com.bluepostboxsdk.service.WebAuthorizationController;
import ish.de.ibm.com.bluepostboxsdk.client.AccessTokenResponseCallback;
import ish.de.ibm.com.bluepostboxsdk.client.AdditionalInfosCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ArchiveDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.AttachmentsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.DeleteDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnUpdateCallback;
import ish.de.ibm.com.bluepostboxsdk.client.FollowOnsCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguageFileCallback;
import ish.de.ibm.com.bluepostboxsdk.client.LanguagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessageHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MessagesCountCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.NewMessageReceivedCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RecoverPasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RecoverPasswordHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoreDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RestoredMessageCallback;
import ish.de.ibm.com.bluepostboxsdk.client.SyncDataCallback;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.WebAuthorizationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.MessagesQueryParameters;
import ish.de.ibm.com.bluepostboxsdk.client.query.RemoveRegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityAPI;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK for BluePostbox.
 * This class is used to interact with the SDKs functionalities.
 * This class has been implemented as singleton.
 */
public class BluePostBoxSDK {

    private static BluePostBoxSDK instance;

    public static BluePostBoxSDK getInstance(){
        if(instance == null){
            instance = new BluePostBoxSDK();
        }
        return instance;
    }

    public SecurityAPI securityAPI;

    /**
     * Establishes basic configuration for the SDK.
     *
     * @param application         is an application object
     * @param blueParameters      is a value object containing all the parameters which are needed for initializing BluePostBoxSDK
     * @return true if SDK initialization was successful, otherwise false
     */
    public boolean init(Application application, BluePostBoxParameters blueParameters) {
       // The result of initialize is passed through unchanged; false is the only failure signal
       // this method itself returns.
        return BluePostBoxManager.getInstance().initialize(application, blueParameters);
    }

    /**
     * Retrieves the list of available communication channel endpoints (provider list).
     *
     * @param callback the callback which will be called once the list is ready
     */
    public void getProviders(ProvidersCallback callback) {
        ProviderService.getInstance().getProviders(callback);
    }

    /**
     * Starts a registration with the given provider id.
     *
     * @param providerID      providerID which can be received from the provider list
     * @param needPushNotification should the registration be done with push notification support
     * @param registrationData the data used for the registration
     * @param callback        the callback which will be called once the registration request is processed
     */
    public void registerWithProviderId(String providerID, boolean needPushNotification, RegistrationData registrationData, RegistrationRequestCallback callback) {
        RegistrationService.getInstance().registerWithProvider(providerID, needPushNotification, registrationData, callback);
    }

    /**
     * Verifies the registration which was begun with registerWithProviderId.
     *
     * @param correlationId correlation id which was received in registerWithProviderId call
     * @param pin           the verification code
     * @param callback      the callback which will be called once the registration is verified
     */
    public void verifyRegistration(String correlationId, String pin, VerifyRegistrationRequestCallback callback) {
        RegistrationService.getInstance().verifyRegistration(correlationId, pin, callback);
    }

    /**
     * Resend verification code for registration.
     *
     * @param clientID of the provider
     * @param callback callback to be called when verification code is resend.
     */
    public void resendVerificationCodeForRegistration(String clientID, RegistrationRequestCallback callback) {
        RegistrationService.getInstance().requestResendVerificationCode(clientID, callback);
    }

    /**
     * Cancels a running task. A {@code null} task is ignored.
     *
     * @param bluePostBoxTask the task which should be stopped
     */
    public void cancelTask(BluePostBoxTask bluePostBoxTask) {
        if (bluePostBoxTask != null) {
            bluePostBoxTask.cancelTask();
        }
    }

    /**
     * Checks the registration of the current default ClientID of the default provider.
     *
     * @return <b>true</b> if the registration of a ClientID is successfully completed, otherwise <b>false</b>
     */
    public boolean isDefaultProviderRegistered() throws BluePostBoxError {
        // Answered synchronously: the result is returned directly, and failures surface as a
        // thrown BluePostBoxError rather than through a callback. The same holds for the other
        // registration checks below.
        return RegistrationService.getInstance().isDefaultProviderRegistered();
    }

    /**
     * Checks whether an active registration exists.
     *
     * @return <b>true</b> if an active registration exists, otherwise <b>false</b>
     */
    public boolean existsRegistrationActive() throws BluePostBoxError {
        return RegistrationService.getInstance().hasRegistrations();
    }

    /**
     * Checks whether a completed registration exists.
     *
     * @return <b>true</b> if a completed registration exists, otherwise <b>false</b>
     */
    public boolean existsRegistrationCompleted() throws BluePostBoxError {
        return RegistrationService.getInstance().isRegistered();
    }

    /**
     * Gets all completed registrations
     *
     * @return list of registration status for completed registrations
     */
    public List<RegistrationStatus> getExistingRegistrations() throws BluePostBoxError {
        return RegistrationService.getInstance().getExistingRegistrations();
    }


    /**
     * Gets the ClientIDs which successfully received an client registration
     *
     * @return List of active (verified) clientIDs
     */
    public ArrayList<String> getClientIDsForCompletedRegistrations() {
        // Declares no BluePostBoxError, unlike getExistingRegistrations, and delegates to
        // getRegisteredProviderIds.
        return RegistrationService.getInstance().getRegisteredProviderIds();
    }

    /**
     * Gets the current registration for the current default ClientID/Provider.
     *
     * @return Returns the current default registration status of the active ClientID.
     */
    public RegistrationStatus getDefaultRegistration() throws BluePostBoxError {
        return RegistrationService.getInstance().getDefaultProviderRegistrationStatus();
    }

    /**
     * Returns the used app identifier.
     *
     * @return app identifier used by SDK
     */
    public String getAppIdentifier() {
        // Read straight from SharedPreferencesUtil, not through a service's
        // getInstance().
        return SharedPreferencesUtil.getInstance().getAppId();
    }

    /**
     * This requests new app identifier to be sent to the server.
     *
     * @param successHandler when processed successfully
     * @param errorHandler when error occurred
     */
    public void changeAppIdentifier(GeneralInfoCallback successHandler, GeneralInfoCallback errorHandler) {
        // Success and error are reported to two separate callbacks, which may be different
        // objects.
        RegistrationService.getInstance().changeAppIdentifier(successHandler, errorHandler);
    }

    /**
     * Requests the deregistration of the client.
     *
     * @param providerId       provider of the registration
     * @param correlationId    correlation id of the registration
     * @param clientId         client id of the registration
     * @param deregisterHandler callback
     */
    public void deregister(String providerId, String correlationId, String clientId, DeregisterRequestCallback deregisterHandler) {
        RegistrationService.getInstance().deregisterFromProvider(providerId, correlationId, clientId, deregisterHandler);
    }


    /**
     * Establishes the MQTT connection to the BluePostBox server.
     */
    public void connect(MqttConnectCallback connectCallback) {
        BluePostBoxManager.getInstance().connect(connectCallback);
    }

    /**
     * Disables the MQTTConnectCallback again.
     */
    public void removeConnectCallback() {
        // Only clears the callback registered by connect. Nothing in this method closes the MQTT
        // connection.
        BluePostBoxManager.getInstance().clearConnectCallback();
    }

    /**
     * Sets the DeregisterCallback.
     *
     * @param deregisterCallback a callback to which deregister updates will be notified
     */
    public void setDeregisterCallback(DeregisterCallback deregisterCallback) {
        RegistrationService.getInstance().setDeregisterCallback(deregisterCallback);
    }

    /**
     * Sets the new message received callback.
     *
     * @param newMessageReceivedCallBack a callback to which new messages will be notified
     */
    public void setNewMessageReceivedCallBack(NewMessageReceivedCallBack newMessageReceivedCallBack) {
        MessageOperations.getInstance().setNewMessageCallback(newMessageReceivedCallBack);
    }

    /**
     * Sets the APNS push token used by the SDK.
     */
    public void setAPNSToken(String token) {
        // BluePostBoxConfig.init also assigns the APNS token from the parameters, so whichever of
        // this call and that init runs last decides the stored token.
        BluePostBoxConfig.setApnsToken(token);
    }

    /**
     * Sets the delay used for password checks.
     *
     * @param passwordCheckDelay the delay
     */
    public void setPasswordCheckDelay(long passwordCheckDelay) {
        // The value is stored as given, with no range check and no unit applied here. Until this
        // is called the delay is 0, and BluePostBoxConfig.init does not reset it, so a value set
        // here survives later initialization.
        BluePostBoxConfig.setPasswordCheckDelay(passwordCheckDelay);
    }

    /**
     * Requests the authorization needed to create a WebView representation.
     *
     * @param messageID                        messageID to be loaded
     * @param additionalInfoData information that server needs for creating the WebView representation
     * @param callback                         this callback will be called when the data is ready
     */
    public void authorizeWebRequest(String messageID, String additionalInfoData, WebAuthorizationCallback callback) {
        WebAuthorizationController.getInstance().requestWebAuthorization(messageID, additionalInfoData, callback);
    }

    /**
     * Gets the providers list available in active registration for which there are messages
     *
     * @param callback the callback which will be called as soon as the providers are ready to use
     */
    public BluePostBoxTask getMessagesProvidersList(ProvidersCallback callback) {
        // The returned task can be handed to cancelTask. Methods of this class that return void
        // give no handle and cannot be cancelled that way.
        return ProviderService.getInstance().getProvidersWithMessages(callback);
    }

    /**
     * Loads all messages matching the query parameters without content.
     *
     * @param queryParameters query parameters that define which messages are returned
     * @param callback        the callback which will called when the messages are ready to use
     */
    public BluePostBoxTask getAllMessagesWithoutContent(MessagesQueryParameters queryParameters, MessagesCallback callback) {
        return MessageOperations.getInstance().loadMessages(queryParameters, callback);
    }

    /**
     * Searches messages by a search term.
     *
     * @param searchText the search term
     * @param isArchive  whether archived messages are searched
     * @param callback   callback to be called when the messages were fetched
     */
    public BluePostBoxTask getMessagesBySearchTerm(String searchText, Boolean isArchive, MessagesCallback callback) {
        // isArchive is a boxed Boolean, so null can be passed and reaches searchMessages
        // unchanged.
        return MessageOperations.getInstance().searchMessages(searchText, isArchive, callback);
    }

    /**
     * Loads all unread messages.
     *
     * @param callback the callback which will be called as soon as the messages are ready to use
     */
    public BluePostBoxTask getUnreadMessages(MessagesCallback callback) {
        return MessageOperations.getInstance().loadUnreadMessages(callback);
    }

    /**
     * Returns number of all unread messages.
     *
     * @param callback the callback which will be called as soon as the number of unread messages are ready to use
     */
    public BluePostBoxTask getUnreadMessagesCount(MessagesCountCallback callback) {
        return MessageOperations.getInstance().loadUnreadMessagesCount(callback);
    }

    /**
     * Loads all attachments with content for a specific message
     *
     * @param messageId the message id to return the attachments for
     * @param callback  the callback which will be called as soon as the attachments are ready to use
     */
    public BluePostBoxTask getMessageAttachmentsWithContent(int messageId, AttachmentsCallBack callback) {
        return MessageOperations.getInstance().loadAttachmentsWithContent(messageId, callback);
    }

    /**
     * Loads the message history for a specific message
     *
     * @param messageId        the message id to return the history for
     * @param messageCallBack  the callback which will be called as soon as the history is ready to use
     */
    public BluePostBoxTask getMessageHistory(int messageId, MessageHistoryCallback messageCallBack) {
        return MessageOperations.getInstance().loadMessageHistory(messageId, messageCallBack);
    }

    /**
     * Loads all attachments without content for a specific message
     *
     * @param messageId  the message id to return the attachments for
     * @param callback   the callback which will be called as soon as the attachments are ready to use
     */
    public BluePostBoxTask getMessageAttachments(int messageId, AttachmentsCallBack callback) {
        return MessageOperations.getInstance().loadMessageAttachments(messageId, callback);
    }

    /**
     * Loads all messages which has unsolved followups (todos)
     *
     * @param callback the callback which will be called as soon as the messages are ready to use
     */
    public BluePostBoxTask getMessagesWithOpenToDos(MessagesCallback callback) {
        return MessageOperations.getInstance().loadMessagesWithTodos(callback);
    }

    /**
     * Returns the number of all messages with unsolved followups
     *
     * @param callback the callback which will be called as soon as the number is ready to use
     */
    public BluePostBoxTask getMessagesWithOpenToDosCount(MessagesCountCallback callback) {
        return MessageOperations.getInstance().loadMessagesWithTodosCount(callback);
    }

    /**
     * Loads the attachment with content for the given attachment id.
     *
     * @param attachmentId the attachment id which you want to load
     * @param callback     the callback which will be called as soon as the attachment is ready to use
     */
    public BluePostBoxTask getAttachmentWithContent(int attachmentId, AttachmentCallBack callback) {
        return MessageOperations.getInstance().loadAttachment(attachmentId, callback);
    }

    /**
     * Updates the followup's done status related to provided additional info data
     *
     * @param messageId  Messge id
     * @param attachmentId  Attachment id
     * @param followUpId provider followup id
     * @param providerId URN for account at provider of the follow on data
     * @param done the done status to set
     * @param deleteContent should delete the related content if done
     * @param archiveFollowUp should archive related follow up if done
     * @param callback the callback which will be called as soon as the update is ready to use
     */
    public void updateFollowOnDoneStatus(String messageId, String attachmentId, String followUpId, String providerId,
                                  int done, boolean deleteContent, boolean archiveFollowUp, FollowOnUpdateCallback callback) {
        // Here messageId and attachmentId are strings, unlike the int ids taken by the attachment
        // and history loaders. done is an int, not a boolean. No task is returned, so this update
        // cannot be passed to cancelTask. MessageOperations looks the follow-on up by provider id,
        // message id (context root), client id (followUpId here) and attachment id, in that order.
        MessageOperations.getInstance().updateFollowOnDoneStatus(providerId, messageId, followUpId, attachmentId,
                done, deleteContent, archiveFollowUp , callback);
    }

    /**
     * Loads all follow ons for attachment related to provided attachment
     *
     * @param messageId  message id.
     * @param attachmentId  Attachment id of the follow on data
     * @param callback   callback
     */
    public BluePostBoxTask getFollowOnsForAttachment(String messageId, String attachmentId, FollowOnsCallBack callback) {
        return MessageOperations.getInstance().loadFollowOns(messageId, attachmentId, callback);
    }

    /**
     * Returns request of additional information for attachment related to provided attachment (identified by messageId and attachmentId)
     *
     * @param messageId the messageId to which the additionalinfo is related
     * @param attachmentId attachment id of the additional info data
     * @param callback the callback.
     */
    public BluePostBoxTask getAdditionalInfoForAttachment(String messageId, String attachmentId, AdditionalInfosCallBack callback) {
        return MessageOperations.getInstance().loadAttachmentAdditionalInfo(messageId, attachmentId, callback);
    }

    /**
     * Returns request of additional information without follow ons for attachment related to provided attachment (identified by messageId and attachmentId)
     *
     * @param messageId the messageId to which the additionalinfo is related
     * @param attachmentId attachment id of the additional info data
     * @param callback the callback.
     */
    public BluePostBoxTask getAdditionalInfoForAttachmentWithoutFallowOn(String messageId, String attachmentId, AdditionalInfosCallBack callback) {
        return MessageOperations.getInstance().loadAdditionalInfoWithoutFollowOn(messageId, attachmentId, callback);
    }

    /**
     * Returns request of additional information for the provided message
     *
     * @param messageId the messageId to which the additionalinfo is related
     * @param callback the callback.
     */
    public BluePostBoxTask getAdditionalInfoForMessage(String messageId, AdditionalInfosCallBack callback) {
        return MessageOperations.getInstance().loadAdditionalInfo(messageId, callback);
    }

    /**
     * Updates the additional info internal status related to provided additional info data and store that information
     *
     * @param messageId  message id.
     * @param attachmentId  Attachment id of the additional info data
     *
     */
    public BluePostBoxTask updateAdditionalInfoInternalStatus(int messageId, String attachmentId) {
        // Takes an int messageId but a String attachmentId, and returns a task although no
        // callback reports the result.
        return MessageOperations.getInstance().storeAdditionalInfo(messageId, attachmentId);
    }

    /**
     * Gets the provider with the provided id.
     *
     * @param providerId the id of the provider
     * @return The provider with the provided id.
     */
    public Provider getProviderById(String providerId) throws BluePostBoxError {
        return ProviderService.getInstance().getProvider(providerId);
    }

    /**
     * Returns the current default provider.
     *
     * @return the default provider.
     */
    public Provider getDefaultProvider() throws BluePostBoxError {
        return ProviderService.getInstance().getCurrentProvider();
    }


    /**
     * Returns a detailed version of the registration status.
     *
     * @return Detailed registration status
     */
    public RegistrationStatusDetailed getRegistrationStatusByCorrelationId(String correlationId) {
        // Synchronous, with no callback and no declared BluePostBoxError, unlike the other
        // registration status getters.
        return RegistrationService.getInstance().getRegistrationStatus(correlationId);
    }

    /**
     * Request the general informations for the provided provider
     *
     * @param providerId Id of the provider for who the general information is request
     * @param lang       language of the requested information
     * @param callback   the callback which will be called as soon as the information is ready to use
     */
    public BluePostBoxTask getProviderInfo(String providerId, String lang, ProviderInfoCallback callback) {
        return ProviderService.getInstance().getProviderInfo(providerId, lang, callback);
    }

    /**
     * Requests the available languages for notfications and general info
     */
    public void getAvailableLanguages(LanguagesCallback languagesCallback) {
        BluePostBoxManager.getInstance().getAvailableLanguages(languagesCallback);
    }

    /**
     * Requests the translations for all texts that are used in the SDK
     *
     * @param language Language requested to receive
     */
    public void getLanguageFile(String language, LanguageFileCallback langFileCallback) {
        BluePostBoxManager.getInstance().getLanguageFile(language, langFileCallback);
    }

    /**
     * Checks if a password is required.
     *
     * @param userPassword the callback is called when the process was executed.
     */
    public void isPasswordRequired(PasswordRequiredCallBack userPassword) {
        PasswordController.getInstance().checkPasswordRequired(userPassword);
    }

    /**
     * Set a password for a client.
     *
     * @param password that should be set
     * @param callback this callback is used to inform the process is executed
     */
    public void setUserPassword(String password, PasswordCallback callback) {
        PasswordController.getInstance().setUserPassword(password, callback);
    }

    public boolean isUserPasswordSet() throws BluePostBoxError {
        return PasswordController.getInstance().hasUserPassword();
    }

    /**
     * Delegates to lockSecurity rather than to removeUserPassword, and unlike removeUserPassword
     * it takes no current password.
     */
    public void resetUserPassword() throws BluePostBoxError {
        PasswordController.getInstance().lockSecurity();
    }

    /**
     * Sets the client's password for login.
     *
     * @param password that must match stored password
     * @param callback this callback is used to inform the process is executed
     */
    public void setPasswordForLogin(String password, PasswordCallback callback) {
        PasswordController.getInstance().login(password, callback);
    }

    /**
     * Removes the password for a client.
     *
     * @param password the current password to ensure that the user is allowed to change it.
     * @param callback this callback is used to inform the process is executed
     */
    public void removeUserPassword(String password, PasswordCallback callback) {
        PasswordController.getInstance().removeUserPassword(password, callback);
    }

    /**
     * Changes the password for a client.
     *
     * @param currentPassword is the current password.
     * @param newPassword is the new password.
     */
    public BluePostBoxTask changeUserPassword(String currentPassword, String newPassword, PasswordCallback callback) {
        // Unlike setUserPassword and removeUserPassword, this returns a task that can be
        // cancelled.
        return PasswordController.getInstance().changePassword(currentPassword, newPassword, callback);
    }

    /**
     * Deletes all client data from device.
     */
    public void clearData() {
         SecurityManager.getInstance().resetSecurity();
    }


    /**
     * Returns no task, so a restore cannot be cancelled. The result reaches the caller only
     * through the callback.
     */
    public void restoreArchivedData(Message message, RestoreDataCallback callback) {
        MessageOperations.getInstance().restoreArchivedMessage(message, callback);
    }

    /**
     * Recover a password
     *
     * @param registrationData is used to confirm that the user is allowed to recover the password
     * @param clientID of the provider
     * @param callback this callback will be called when the request is processed.
     * @throws BluePostBoxError if the recovery cannot be started
     */
    public BluePostBoxTask recoverPassword(RegistrationData registrationData, String clientID, RecoverPasswordCallback callback) throws BluePostBoxError {
        // Declares BluePostBoxError in addition to taking a callback, so a failure can be thrown
        // directly as well as reported through the callback.
        return PasswordController.getInstance().recoverPassword(registrationData, clientID, callback);
    }

    /**
    * Verifies a password recovery request.
    *
    * @param recoveryVerificationCode is the verification code for the password recovery.
    * @param clientId of the provider
    */
    public BluePostBoxTask verifyRecoverPassword(String recoveryVerificationCode, String clientId, RecoverPasswordCallback callback) throws BluePostBoxError {
        // Like recoverPassword, this can fail by throwing as well as through the callback.
        return PasswordController.getInstance().verifyRecoverPassword(recoveryVerificationCode, clientId, callback);
    }

    /**
     * return the existing password recover registrations
     *
     * @throws BluePostBoxError if the status cannot be read.
     */
    public RecoverPasswordStatus getExistingRecoverPasswordStatus() throws BluePostBoxError {
        return PasswordController.getInstance().getRecoverPasswordStatus();
    }

    /**
     * Resends the password recovery verification code.
     *
     * @param callback is a callback that must be called is request is complete.
     */
    public void resendRecoverVerificationCode(RecoverPasswordCallback callback) {
        // Takes no clientID, unlike recoverPassword and verifyRecoverPassword.
        PasswordController.getInstance().resendRecoveryVerificationCode(callback);
    }

    /**
     * Set callback that gets called when registration process progresses.
     *
     * @param registrationCallback is a callback that must be called when new registration status is received.
     */
    public void setRegistrationCallback(RegistrationCallback registrationCallback) {
        RegistrationService.getInstance().setRegistrationCallback(registrationCallback);
    }

    /**
     * Set callback that gets called when password recover status is changed.
     *
     * @param callback is a callback that must be called when new password recovery status is received.
     */
    public void setRecoverPasswordCallback(RecoverPasswordCallback callback) {
        PasswordController.getInstance().setRecoverPasswordCallback(callback);
    }

    /**
     * Retrieves list of all password status recovery instances.
     *
     * @param clientID         for which section needs to be fetched.
     * @param historyCallBack is a callback that must be called is request is complete.
     */
    public BluePostBoxTask getRecoverPasswordHistory(String clientID, RecoverPasswordHistoryCallback historyCallBack) {
        return RegistrationService.getInstance().getRecoverPasswordHistory(clientID, historyCallBack);
    }

    /**
     * Set callback that gets called when restored message is received.
     *
     * @param restoreMessageCallback callback to which restored messages will be notified
     */
    public void setRestoredMessageReceivedCallback(RestoredMessageCallback restoreMessageCallback) {
        MessageOperations.getInstance().setRestoredMessageCallback(restoreMessageCallback);
    }

    /**
     * No callback and no task, so the outcome of marking the message is not reported to the
     * caller.
     */
    public void markMessageAsRead(int messageID){
        MessageOperations.getInstance().markMessageAsRead(messageID);
    }

    /**
     * Set callback that gets called when data should be synced.
     *
     * @param syncCallback is a callback that returns messages to sync with.
     */
    public void setSyncCallback(SyncDataCallback syncCallback) {
        MessageOperations.getInstance().setSyncDataCallback(syncCallback);
    }

    /**
     * Attempts to delete messages.
     *
     * @param messagesToDelete is a list of messages that should be deleted
     * @param deleteCallback   will be called with the result of the operation.
     */
    public void deleteData(List<Message> messagesToDelete, DeleteDataCallback deleteCallback) {
        // Returns no task, unlike archiveData below. The result reaches the caller only through
        // deleteCallback.
        MessageOperations.getInstance().deleteMessages(messagesToDelete, deleteCallback);
    }

    /**
     * Archives information.
     *
     * @param messagesToArchive useful information from the message.
     * @param archiveCallback   will notify the controlling class when operation is done or error happens.
     */
    public BluePostBoxTask archiveData(List<MessageToArchive> messagesToArchive, ArchiveDataCallback archiveCallback) {
        return MessageOperations.getInstance().archiveData(messagesToArchive, archiveCallback);
    }

    /**
     * Removes any reference that SDK has about particular registration.
     *
     * @param correlationId is an id of registration that needs to be removed
     * @param removeCallback    will store whether operation succeed.
     */
    public void removeFailedRegistration(String correlationId, RemoveRegistrationCallback removeCallback) {
        RegistrationService.getInstance().removeFailedRegistration(correlationId, removeCallback);
    }

    /**
     * Will return an access token.
     *
     * @param completionHandler will be invoked with a token or an error.
     */
    public void getAccessToken(AccessTokenResponseCallback completionHandler) {
        AccessTokenController.getInstance().requestAccessToken(completionHandler);
    }

    /**
     * Retrieves registration status history for the given client ID.
     *
     * @param clientID Cient ID for which section needs to be fetched.
     * @param callback      is a callback that must be called is request is complete.
     */
    public BluePostBoxTask getRegistrationHistory(String clientID, RegistrationStatusCallback callback) {
        return RegistrationService.getInstance().getRegistrationHistory(clientID, callback);
    }

    /**
     * Retrieves list of all registrations for the given client ID.
     *
     * @param clientID Client ID for which registrations needs to be listed.
     * @param callback      is a callback that must be called is request is complete.
     */
    public BluePostBoxTask getRegistrationStatusesForProvider(String clientID, RegistrationStatusCallback callback) {
        return RegistrationService.getInstance().getRegistrationsForProvider(clientID, callback);
    }

    /**
     * Gets the version of the SDK
     */
    public String getSdkVersion() {
        return BluePostBoxManager.getInstance().getVersion();
    }
}
