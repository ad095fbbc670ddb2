/*
 * Single entry point through which the app reaches both the photo SDK's bridges and the messaging
 * SDK. Nearly every method forwards its arguments unchanged to one singleton and returns at once,
 * with results coming later through the given callback. registerWithProviderId and changeAPNSToken
 * each write to two places, and deleteLetterGroupByContextIdentifier runs its own background task.
 * No state is kept here beyond the instance itself.
 */
package com.ibm.de.ish.photo.sdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ibm.de.ish.photo.sdk.bridge.BarcodeSaver;
import com.ibm.de.ish.photo.sdk.bridge.DocumentDeleter;
import com.ibm.de.ish.photo.sdk.bridge.MessageBridge;
import com.ibm.de.ish.photo.sdk.bridge.PhotoBridge;
import com.ibm.de.ish.photo.sdk.bridge.SdkInitBridge;
import com.ibm.de.ish.photo.sdk.bridge.UploadManager;
import com.ibm.de.ish.photo.sdk.bridge.UserBridge;
import com.ibm.de.ish.photo.sdk.callbacks.CountCallback;
import com.ibm.de.ish.photo.sdk.callbacks.DeleteCallback;
import com.ibm.de.ish.photo.sdk.callbacks.HistoryCallback;
import com.ibm.de.ish.photo.sdk.callbacks.InfoCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessageCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessageReadCallback;
import com.ibm.de.ish.photo.sdk.callbacks.MessagesCallback;
import com.ibm.de.ish.photo.sdk.callbacks.NewMessagesArrivedCallback;
import com.ibm.de.ish.photo.sdk.callbacks.PhonecallDataCallback;
import com.ibm.de.ish.photo.sdk.callbacks.PhotosCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SendInvoiceCallback;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.callbacks.UnreadMessagesCallback;
import com.ibm.de.ish.photo.sdk.callbacks.UploadCallback;
import com.ibm.de.ish.photo.sdk.core.IBackgroundExecutor;
import com.ibm.de.ish.photo.sdk.core.IDataReceiver;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTask;
import com.ibm.de.ish.photo.sdk.core.PhotoSdkTaskResponse;
import com.ibm.de.ish.photo.sdk.database.MessageDao;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.User;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.AccessTokenResponseCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.util.List;

/**
 * Facade of the photo SDK for the app. Each call is handed to the bridge that does the work, or to
 * the messaging SDK for registration, password and connection matters.
 */
public class PhotoSDK {

    private static PhotoSDK instance;

    private PhotoSDK() {
    }

    /**
     * Created on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized PhotoSDK getInstance() {
        if (instance == null) {
            instance = new PhotoSDK();
        }
        return instance;
    }

    /**
     * @return 0 on success, else the error code of SdkInitBridge.init
     */
    public int init(Application application, PhotoSdkParameters params) {
        // Passes SdkInitBridge's result back unchanged, so callers check for 0 themselves.
        return SdkInitBridge.getInstance().init(application, params);
    }

    // ---- registration, password and connection: the messaging SDK ----

    public void setPasswordCheckDelay(int passwordCheckDelay) {
        // The delay goes to the messaging SDK as it is; its unit and meaning belong to that SDK.
        BluePostBoxSDK.getInstance().setPasswordCheckDelay(passwordCheckDelay);
    }

    public boolean existsRegistrationCompleted() {
        // Answered at once, unlike the callback-based calls around it.
        return BluePostBoxSDK.getInstance().existsRegistrationCompleted();
    }

    public void changeAppIdentifier(GeneralInfoCallback successHandler, GeneralInfoCallback errorHandler) {
        // Success and error go to two separate handlers of the same type.
        BluePostBoxSDK.getInstance().changeAppIdentifier(successHandler, errorHandler);
    }

    public RegistrationStatus getDefaultRegistration() {
        // Read at once; the registration screen calls this on each resume to catch up on results
        // it missed.
        return BluePostBoxSDK.getInstance().getDefaultRegistration();
    }

    public void connect(MqttConnectCallback callback) {
        BluePostBoxSDK.getInstance().connect(callback);
    }

    public void removeConnectCallback() {
        BluePostBoxSDK.getInstance().removeConnectCallback();
    }

    public void getProviders(ProvidersCallback callback) {
        // The provider list comes on the callback, while getDefaultProvider answers at once.
        BluePostBoxSDK.getInstance().getProviders(callback);
    }

    public Provider getDefaultProvider() {
        return BluePostBoxSDK.getInstance().getDefaultProvider();
    }

    public void getProviderInfo(String providerId, String language, ProviderInfoCallback callback) {
        BluePostBoxSDK.getInstance().getProviderInfo(providerId, language, callback);
    }

    public void isPasswordRequired(PasswordRequiredCallBack callback) {
        // Answered on the callback, while frameworkHasASetPassword answers at once.
        BluePostBoxSDK.getInstance().isPasswordRequired(callback);
    }

    public void getAccessToken(AccessTokenResponseCallback callback) {
        BluePostBoxSDK.getInstance().getAccessToken(callback);
    }

    /**
     * The registration data also becomes the stored user (name, birth date, vsnr).
     */
    public void registerWithProviderId(String providerId, boolean needPushNotification, RegistrationData registrationData,
                                       RegistrationRequestCallback callback) {
        // The data is stored as the user before the request goes out, so it stays saved even when
        // the registration fails later.
        UserBridge.getInstance().saveRegistration(registrationData);
        // needPushNotification and the callback pass through unchanged; the result comes on the
        // callback.
        BluePostBoxSDK.getInstance().registerWithProviderId(providerId, needPushNotification, registrationData, callback);
    }

    public void setRegistrationCallback(RegistrationCallback callback) {
        // Separate from the per-request callback given to registerWithProviderId; both go to the
        // messaging SDK.
        BluePostBoxSDK.getInstance().setRegistrationCallback(callback);
    }

    public void resetUserPassword() {
        // Takes no callback, so the caller gets no report of the outcome.
        BluePostBoxSDK.getInstance().resetUserPassword();
    }

    public void setPassword(String password, PasswordCallback callback) {
        // The messaging SDK names these calls setUserPassword, removeUserPassword and
        // changeUserPassword; here the word User is dropped.
        BluePostBoxSDK.getInstance().setUserPassword(password, callback);
    }

    public void removePassword(String password, PasswordCallback callback) {
        BluePostBoxSDK.getInstance().removeUserPassword(password, callback);
    }

    public void changePassword(String currentPassword, String newPassword, PasswordCallback callback) {
        BluePostBoxSDK.getInstance().changeUserPassword(currentPassword, newPassword, callback);
    }

    public boolean frameworkHasASetPassword() {
        return BluePostBoxSDK.getInstance().isUserPasswordSet();
    }

    /**
     * The push token goes to the messaging SDK and with every webservice request.
     */
    public void changeAPNSToken(String token) {
        BluePostBoxSDK.getInstance().setAPNSToken(token);
        SdkConfig.setApnsToken(token);
    }

    // ---- messages ----

    public void getNewMessagesFromServer() {
        MessageBridge.getInstance().fetchNewMessagesFromServer();
    }

    public void registerNewMessagesArrivedCallback(NewMessagesArrivedCallback callback) {
        MessageBridge.getInstance().setNewMessagesArrivedCallback(callback);
    }

    public void getUnreadInfoMessagesCount(CountCallback callback) {
        // Two counts are offered: unread info messages only, and the other unread messages without
        // infos.
        MessageBridge.getInstance().getUnreadInfoMessagesCount(callback);
    }

    public void getUnreadMessagesCountWithoutInfos(CountCallback callback) {
        MessageBridge.getInstance().getUnreadMessagesCountWithoutInfos(callback);
    }

    public void deleteMessageById(int messageId, DeleteCallback callback) {
        MessageBridge.getInstance().deleteMessage(messageId, callback);
    }

    public void getInfoMessages(MessagesCallback callback) {
        MessageBridge.getInstance().getInfoMessages(callback);
    }

    public void getMessagesForSupportingDocumentItem(int submissionId, String documentReferenceId, MessagesCallback callback) {
        // A supporting document is found by the pair of submission id and document reference id.
        MessageBridge.getInstance().getSupportingDocumentMessages(submissionId, documentReferenceId, callback);
    }

    public void getLetterMessagesByContextIdentifier(String contextIdentifier, MessagesCallback callback) {
        MessageBridge.getInstance().getLetterMessages(contextIdentifier, callback);
    }

    public void markMessageAsRead(int messageId, MessageReadCallback callback) {
        MessageBridge.getInstance().markMessageRead(messageId, callback);
    }

    public void getMessageWithAttachments(int messageId, MessageCallback callback) {
        MessageBridge.getInstance().getMessage(messageId, callback);
    }

    public void areUnreadMessagesForSubmissionDocuments(int submissionId, UnreadMessagesCallback callback) {
        // Asks MessageBridge whether any message for the submission's documents is unread; the
        // answer comes on the callback.
        MessageBridge.getInstance().isSubmissionUnread(submissionId, callback);
    }

    public void getMessagesForSubmission(String correlationId, MessagesCallback callback) {
        // The submission's correlation id serves as the message context, the same lookup that
        // letters do with their context identifier.
        MessageBridge.getInstance().getMessagesByContext(correlationId, callback);
    }

    public void areUnreadMessagesForSupportingDocumentItem(int submissionId, String documentReferenceId,
                                                          UnreadMessagesCallback callback) {
        MessageBridge.getInstance().isSupportingDocumentUnread(submissionId, documentReferenceId, callback);
    }

    /**
     * Deletes the messages of a letter group and their attachment files in the background.
     */
    public void deleteLetterGroupByContextIdentifier(final String contextIdentifier, final DeleteCallback callback) {
        // Runs on AsyncTask's thread pool, not the default serial executor, so it does not wait
        // behind other queued tasks; PhotoSdkTask gets null as its first argument.
        new PhotoSdkTask(null, new IBackgroundExecutor<String>() {
            @Override
            public String executeInBackground() throws Exception {
                // MessageBridge is made ready before MessageDao is used directly for the deletion.
                MessageBridge.getInstance().ensureInitialised();
                MessageDao.getInstance().deleteAllMessagesForBriefGroup(contextIdentifier);
                // "OK" becomes the body that the success callback receives.
                return "OK";
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(PhotoSdkTaskResponse result) {
                // With a null callback the deletion still runs; only the result is dropped.
                if (callback == null) return;
                // An error in the result goes to onFailure; otherwise the body is wrapped in a new
                // Response for onSuccess.
                if (result != null && result.getError() != null) {
                    callback.onFailure(result.getError());
                } else {
                    Response<String> response = new Response<>();
                    response.setBody((String) result.getBody());
                    callback.onSuccess(response);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---- submissions ----

    public void getHistory(HistoryCallback callback) {
        UploadManager.getInstance().getHistory(callback);
    }

    public void deleteSubmissionById(int submissionId, DeleteCallback callback) {
        UploadManager.getInstance().deleteSubmission(submissionId, callback);
    }

    public void registerUploadCallback(UploadCallback callback) {
        // Calls UploadManager.upload with the callback, so handing over the callback and that
        // upload call happen together.
        UploadManager.getInstance().upload(callback);
    }

    public void restartPhotoUpload(InfoCallback callback) {
        // The restart is UploadManager.syncSubmissions; its outcome comes on the InfoCallback.
        UploadManager.getInstance().syncSubmissions(callback);
    }

    /**
     * @param infoType kind of the key values, e.g. 200 address, 210 bank account, 220 phone call
     */
    public void sendKeyValues(List<KeyValue> keyValues, int infoType, SendInvoiceCallback callback) {
        UploadManager.getInstance().sendInvoiceWithKeyValues(keyValues, infoType, callback);
    }

    public void saveNote(int submissionId, String note, SubmissionCallback callback) {
        UploadManager.getInstance().addNote(submissionId, note, callback);
    }

    public void getSentSubmissionByID(int submissionId, SubmissionCallback callback) {
        // Sent submissions are looked up by id; the unsent one needs no id, as getUnsentSubmission
        // shows.
        UploadManager.getInstance().getSentSubmission(submissionId, callback);
    }

    public void getUnsentSubmission(SubmissionCallback callback) {
        UploadManager.getInstance().getUnsentSubmission(callback);
    }

    /**
     * @param submissionId the unsent submission, or -1 for a new one
     * @param photoGroupId reference ("##_id") of the document the photo is added to, or "-1" for a new one
     */
    public void savePhoto(int submissionId, String photoGroupId, Bitmap bitmap, SubmissionCallback callback) {
        PhotoBridge.getInstance().savePhoto(submissionId, photoGroupId, bitmap, callback);
    }

    /**
     * @param submissionId the unsent submission, or -1 for a new one
     */
    public void saveBarcode(int submissionId, String barcode, SubmissionCallback callback) {
        BarcodeSaver.getInstance().saveBarcode(submissionId, barcode, callback);
    }

    /**
     * Sends the unsent submission, then uploads its photos.
     */
    public void sendInvoice(boolean sendKeyValues, SendInvoiceCallback callback) {
        UploadManager.getInstance().sendInvoice(sendKeyValues, callback);
    }

    // ---- photos and documents ----

    public void getPhotosFromGroupWithContent(String photoGroupId, PhotosCallback callback) {
        PhotoBridge.getInstance().getPhotosByGroup(photoGroupId, callback);
    }

    public void getPhotosWithContent(List<Integer> photoIds, PhotosCallback callback) {
        // Photos can be fetched by document reference (group) or by a list of photo ids.
        PhotoBridge.getInstance().getPhotosByIds(photoIds, callback);
    }

    public void deletePhotoById(int photoId, SubmissionCallback callback) {
        // Removes one photo and answers on a SubmissionCallback, like the saving calls.
        PhotoBridge.getInstance().deletePhoto(photoId, callback);
    }

    public void deleteDocument(String documentReference, SubmissionCallback callback) {
        // Removes a whole document by its reference, unlike deletePhotoById, which removes one
        // photo by id.
        DocumentDeleter.getInstance().deleteDocument(documentReference, callback);
    }

    // ---- user and device ----

    public boolean hasInternetConnection() {
        return UserBridge.getInstance().hasInternetConnection();
    }

    public String getVSNR() {
        // Read from the user held by UserBridge, which registerWithProviderId fills from the
        // registration data.
        return UserBridge.getInstance().getVsnr();
    }

    public User getUserData() {
        return UserBridge.getInstance().getUser();
    }

    public void saveUserData(User user) {
        UserBridge.getInstance().saveUser(user);
    }

    public void getPhonecallData(PhonecallDataCallback callback) {
        // The phone call settings are fetched through UserBridge and delivered on the callback.
        UserBridge.getInstance().fetchPhonecallConfig(callback);
    }

    public String getBluePostBoxSDKVersion() {
        // Reports the messaging SDK's version; getSDKVersion reads UserBridge.getAppVersion
        // instead.
        return UserBridge.getInstance().getSdkVersion();
    }

    public String getSDKVersion() {
        return UserBridge.getInstance().getAppVersion();
    }

    public String getTestEmail() {
        // Kept in SharedPreferencesManager, apart from the user data held by UserBridge.
        return SharedPreferencesManager.getInstance().getTestEmail();
    }

    public void setTestEmail(String email) {
        // Stored on the device only; this method sends nothing to either SDK.
        SharedPreferencesManager.getInstance().setTestEmail(email);
    }
}
