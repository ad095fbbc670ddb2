package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.Bundle;
import android.util.Pair;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.database.AttachmentDao;
import ish.de.ibm.com.bluepostboxsdk.database.MessageDao;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Confirmation;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.model.document.AdditionalInfo;
import ish.de.ibm.com.bluepostboxsdk.model.document.Attachment;
import ish.de.ibm.com.bluepostboxsdk.model.document.Caption;
import ish.de.ibm.com.bluepostboxsdk.model.document.Message;
import ish.de.ibm.com.bluepostboxsdk.model.document.MessageToArchive;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoAccessTokenRequest;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.service.ProviderService;
import ish.de.ibm.com.bluepostboxsdk.utils.DeviceUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.FollowOnConstants;
import ish.de.ibm.com.bluepostboxsdk.utils.JsonUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class providing methods used for network calls
 */
public class NetworkUtils {

    /**
     * The request type value sent with the base parameters.
     */
    public static final int REQUEST_TYPE = 1;
    private static final String TAG = NetworkUtils.class.getName();
    private static final String SDK_VERSION = "1.0";
    /**
     * These fields are static and shared by every instance. initBaseParameters fills them, and
     * getBaseParams triggers that lazily when the app identifier is empty.
     */
    private static String appIdentifier;
    private static String language;
    private static String deviceToken;
    private static String deviceType;
    private static String osVersion;

    private static NetworkUtils instance = null;

    private void NetworkUtils() {
    }

    private JSONArray additionalInfosToJson(List<AdditionalInfo> additionalInfos) {
        JSONArray additionalInfosArray = new JSONArray();
        // A null or empty list yields an empty array. A JSONException drops only the entry being
        // built.
        if (additionalInfos != null && additionalInfos.size() > 0) {
            for (AdditionalInfo additionalInfo : additionalInfos) {
                JSONObject additionalInfosJson;
                try {
                    additionalInfosJson = new JSONObject();
                    // Only infos whose key contains "BP_FOLLOW_ON_COMPLETED_" or
                    // FollowOnConstants.TAGS are sent. All other infos are silently left out of
                    // the array.
                    if (additionalInfo.getKey().contains("BP_FOLLOW_ON_COMPLETED_") || additionalInfo.getKey().contains(FollowOnConstants.TAGS)) {
                        additionalInfosJson.put("key", additionalInfo.getKey());
                        // The value is sent base64 encoded, taken from String.getBytes() in the
                        // platform default charset.
                        additionalInfosJson.put("value", CryptoUtil.base64Encode(additionalInfo.getValue().getBytes()));
                        additionalInfosJson.put("providerID", additionalInfo.getProviderID());
                        additionalInfosJson.put("clientID", additionalInfo.getClientID());
                        additionalInfosJson.put("contextID", additionalInfo.getContextID());
                        additionalInfosJson.put("contextType", additionalInfo.getContextType());
                        additionalInfosJson.put("contextRootID", additionalInfo.getContextRootID());
                        additionalInfosJson.put("contextRootType", additionalInfo.getContextRootType());
                        additionalInfosJson.put("index", additionalInfo.getIndex());
                        additionalInfosJson.put("formatType", additionalInfo.getFormatType());
                        if (additionalInfo.getCaptions() != null && additionalInfo.getCaptions().size() > 0) {
                            for (Caption caption : additionalInfo.getCaptions()) {
                                additionalInfosJson.put("language", caption.getLanguage());
                                additionalInfosJson.put("caption", caption.getCaption());
                            }
                        }
                        additionalInfosJson.put("importance", additionalInfo.getImportance());
                        additionalInfosArray.put(additionalInfosJson);
                    }
                } catch (JSONException e) {
                    LoggingUtil.error(TAG, "Exception occurred when converting additional info to json " + e.getMessage());
                }
            }
        }

        return additionalInfosArray;
    }

    private JSONArray archiveDataListToJson(List<MessageToArchive> messagesToArchive) {
        JSONArray archiveDatasJson = new JSONArray();
        // Expects a non-null list. Each attachment becomes its own entry, and a message without
        // attachments becomes one message-level entry. Messages not found in MessageDao are
        // skipped without an entry.
        for (MessageToArchive messageToArchive : messagesToArchive) {
            if (messagesToArchive != null) {
                Message message = MessageDao.getInstance().getById(messageToArchive.getId());
                if (message != null) {
                    try {
                        if (messageToArchive.getAttachments() != null && messageToArchive.getAttachments().size() > 0) {
                            for (Attachment attachment : messageToArchive.getAttachments()) {
                                JSONObject archiveDataJson = new JSONObject();
                                archiveDataJson.put("providerID", message.getProviderID());
                                archiveDataJson.put("messageID", message.getMessageID());
                                archiveDataJson.put("attachmentID", attachment.getAttachmentId());
                                archiveDataJson.put("clientID", message.getClientID());
                                archiveDatasJson.put(archiveDataJson);
                            }
                        } else {
                            JSONObject archiveDataJson = new JSONObject();
                            archiveDataJson.put("providerID", message.getProviderID());
                            archiveDataJson.put("messageID", message.getMessageID());
                            // clientID is left out of the message-level entry when it is null.
                            if (message.getClientID() != null) {
                                archiveDataJson.put("clientID", message.getClientID());
                            }
                            archiveDatasJson.put(archiveDataJson);
                        }
                    } catch (JSONException e) {
                        LoggingUtil.error(TAG, "Exception occurred when converting archive data to json " + e.getMessage());
                    }
                }
            }
        }
        return archiveDatasJson;
    }

    /**
     * Hashes only the values of the registration data. They are concatenated as UTF-8 in list
     * order with no separator, then run through SHA-512 and base64. Keys are not part of the
     * input, so renaming a key leaves the hash unchanged, while reordering entries changes it.
     * With no separator, the values "ab","c" and "a","bc" give the same hash. SHA-512 yields 64
     * bytes, which encode to 88 base64 characters ending in "==". An empty list hashes zero bytes.
     * If writing to the stream fails, the method returns null.
     */
    private String computeRecoverDataHash(RegistrationData registrationData) {
        final List<Pair<String, String>> data = registrationData.getData();
        ByteArrayOutputStream myOutput = new ByteArrayOutputStream();
        String dataBase64 = null;
        try {
            for (Pair<String, String> entry : data) {
                myOutput.write(StrUtils.getBytesAsUtf8(entry.second));
            }
            dataBase64 = CryptoUtil.base64Encode(CryptoUtil.sha512(myOutput.toByteArray()));
        } catch (IOException ex) {
            LoggingUtil.error(TAG, "Exception occurred at computeRegistrationDataHashes " + ex.getMessage());
        }

        return dataBase64;
    }

    private JSONArray confirmationListToJson(List<Confirmation> confirmationDatas) {
        JSONArray confirmationDatasArray = new JSONArray();
        for (Confirmation confirmation : confirmationDatas) {
            JSONObject confirmationDataJson;
            try {
                confirmationDataJson = new JSONObject();
                confirmationDataJson.put("providerID", confirmation.getProviderId());
                confirmationDataJson.put("messageID", confirmation.getMessageId());
                confirmationDataJson.put("clientID", confirmation.getClientId());
                // attachmentID appears only for attachment-level confirmations.
                if (confirmation.getAttachmentId() != null) {
                    confirmationDataJson.put("attachmentID", confirmation.getAttachmentId());
                }
                // received and receivedDate are sent only for confirmations marked as received.
                if (confirmation.getIsReceived()) {
                    confirmationDataJson.put("received", confirmation.getIsReceived());
                    confirmationDataJson.put("receivedDate", confirmation.getReceivedDate());
                }

                // read is always sent, but readDate only when read is true.
                confirmationDataJson.put("read", confirmation.getIsRead());

                if (confirmation.getIsRead()) {
                    confirmationDataJson.put("readDate", confirmation.getReadDate());
                }

                confirmationDataJson.put("returnCode", confirmation.getReturnCode());
                confirmationDataJson.put("returnMessage", confirmation.getReturnMessage());

                confirmationDatasArray.put(confirmationDataJson);
            } catch (JSONException e) {
                LoggingUtil.error(TAG, "Exception occurred when converting confirmation data to json " + e.getMessage());
            }
        }
        return confirmationDatasArray;
    }

    private JSONArray deleteListToJson(List<Message> messages) {
        JSONArray deleteDataArray = new JSONArray();
        for (Message message : messages) {
            try {
                // Each attachment becomes its own delete entry. A message without attachments
                // becomes one message-level entry, with clientID omitted when it is null.
                if (message.getAttachments() != null && message.getAttachments().size() > 0) {
                    for (Attachment attachment : message.getAttachments()) {
                        JSONObject deleteDataJson = new JSONObject();
                        deleteDataJson.put("providerID", message.getProviderID());
                        deleteDataJson.put("messageID", message.getMessageID());
                        deleteDataJson.put("clientID", message.getClientID());
                        deleteDataJson.put("attachmentID", attachment.getAttachmentId());
                        deleteDataArray.put(deleteDataJson);
                    }
                } else {
                    JSONObject deleteDataJson = new JSONObject();
                    deleteDataJson.put("providerID", message.getProviderID());
                    if (message.getClientID() != null) {
                        deleteDataJson.put("clientID", message.getClientID());
                    }
                    deleteDataJson.put("messageID", message.getMessageID());
                    deleteDataArray.put(deleteDataJson);
                }
            } catch (JSONException e) {
                LoggingUtil.error(TAG, "Exception occurred when converting delete data to json " + e.getMessage());
            }
        }
        return deleteDataArray;
    }

    /**
     * Gets base parameters for all requests to the backend.
     *
     * @return the base parameters needed for the first request against the backend.
     */
    private Bundle getBaseParams() {
        // Base parameters load lazily when the app identifier is empty. While the stored app ID
        // stays empty, every call rereads preferences and device data.
        if (StrUtils.isNullOrEmpty(appIdentifier)) {
            initBaseParameters();
        }
        // A new Bundle is built on every call, so callers may remove or add keys without affecting
        // any other body.
        final Bundle bundle = new Bundle();
        bundle.putString("sdkVersion", "2.8");
        bundle.putString("apiKey", BluePostBoxConfig.getApiKey());
        bundle.putInt("requestType", REQUEST_TYPE);
        bundle.putString("deviceType", deviceType);
        bundle.putString("osVersion", osVersion);
        bundle.putString("appIdentifier", appIdentifier);
        // The APNS token is read from config on each call rather than kept in a static field, so
        // it reflects the current config value.
        bundle.putString("APNSToken", BluePostBoxConfig.getApnsToken());
        bundle.putString("language", language);
        return bundle;
    }

    /**
     * Gets the JSON-body for resend verification code calls.<br>
     * The parameters and values added to the body are<br>
     * -providerID as parameter name with the corresponding value <br>
     * -clientID as parameter name with the corresponding value <br>
     * -correlationID as parameter name with the corresponding value <br>
     * -process as parameter name with the corresponding value
     *
     * @param providerID    the providerID for which the resend is needed
     * @param clientID      the associated clientID to the providerID
     * @param correlationID the correlationID generated during registration
     * @param process       the code identifying the process, 1 for registration and 2 for recovery
     * @return the JSON-body
     */
    private JSONObject getBodyParamsForResendVerificationCodeCall(final String providerID,
                                                                  final String clientID,
                                                                  final String correlationID,
                                                                  final int process) {
        final Bundle bundle = getBaseParams();
        // requestType is removed from every resend body.
        bundle.remove("requestType");
        bundle.putString("providerID", providerID);
        bundle.putString("clientID", clientID);
        bundle.putString("correlationID", correlationID);
        // process is 1 for registration and 2 for recovery, as passed by the two public wrappers.
        bundle.putInt("process", process);
        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the single instance of this class. Creates a new instance if null.
     *
     * @return the single instance of this class
     */
    public static NetworkUtils getInstance() {
        // The instance is created lazily on the first call, with no locking. All request state
        // lives in static fields anyway.
        if (instance == null) {
            instance = new NetworkUtils();
        }

        return instance;
    }

    /**
     * Transforms the registration data provided into a JSON object.
     *
     * @param providerID       the provider whose public key encrypts the values
     * @param registrationData the registrationData needed for the transformation process
     * @return the JSON representation of the registrationData
     */
    private static JSONArray registrationDataToJson(final String providerID, final RegistrationData registrationData) throws BluePostBoxError {
        // prepare registrationData for JSON
        final JSONArray rdArray = new JSONArray();
        for (Pair<String, String> data : registrationData.getData()) {
            JSONObject rdJson;
            try {
                rdJson = new JSONObject();
                rdJson.put("key", data.first);
                // Each value is RSA-encrypted with the provider's public key, while the key goes
                // out in plain text. A key lookup or encryption failure throws BluePostBoxError
                // out of the method. A JSONException drops only the current entry and the rest
                // continue.
                String encrypted = CryptoFacade.getInstance().encryptStringRsaLatin1(data.second, KeyManager.getInstance().getProviderPublicKey(providerID));
                rdJson.put("value", encrypted);
                rdArray.put(rdJson);
            } catch (JSONException e) {
                LoggingUtil.error(TAG, "Exception occurred when converting registration data to json " + e.getMessage());
            }
        }
        return rdArray;
    }

    private static JSONArray registrationsToJson(final String deviceKey) throws JSONException {
        final JSONArray array = new JSONArray();
        // Only completed registrations are included. If there are none, the result is an empty
        // array.
        final List<RegistrationStatus> registrationStatuses = RegistrationStatusDao.getInstance().getCompletedStatuses();

        for (int index = 0; index < registrationStatuses.size(); index++) {
            final JSONObject jsonRegistrationData;
            final RegistrationStatus registrationStatus = registrationStatuses.get(index);

            JSONObject registrationData = new JSONObject();

            registrationData.put("providerID", registrationStatus.getProviderId());
            registrationData.put("clientID", registrationStatus.getClientId());
            // Each completed registration's key pair is found by provider, client and correlation
            // ID. Both halves are encrypted with the base64-decoded device key, so reading them
            // requires that key.
            registrationData.put("publicKey", CryptoFacade.getInstance().encryptBytesWithKeyToString(CryptoUtil.base64Decode(deviceKey), KeyManager.getInstance().getEncodedPublicKey(registrationStatus.getProviderId(), registrationStatus.getClientId(), registrationStatus.getCorrelationId())));
            registrationData.put("privateKey", CryptoFacade.getInstance().encryptBytesWithKeyToString(CryptoUtil.base64Decode(deviceKey), KeyManager.getInstance().getEncodedPrivateKey(registrationStatus.getProviderId(), registrationStatus.getClientId(), registrationStatus.getCorrelationId())));

            final RegistrationData regData = registrationStatus.getRegistrationData();
            final JSONArray oreg = registrationDataToJson(registrationStatus.getProviderId(), regData);

            registrationData.put("registrationData", oreg);

            jsonRegistrationData = registrationData;
            array.put(jsonRegistrationData);
        }

        return array;
    }

    /**
     * Generates a correlation ID.
     *
     * @return the generated correlation ID
     */
    public String generateCorrelationId() {
        // A UUID string is 36 characters long, four of them hyphens. Stripping the hyphens leaves
        // 32 lowercase hex characters, and each call returns a new random value.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Gets the JSON-body for the access token call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * - correlationID as parameter name with the corresponding generated value<br>
     * - clientID as parameter name with the corresponding value of the current registration status<br>
     * - providerID as parameter name with the corresponding value of the current registration status <br>
     * - registrationDataHash as parameter name with the corresponding value of the current registration status
     *
     * @param status the RegistrationStatus of which the needed parameters are taken
     * @return the JSON-body
     */
    public String getBodyParamsForAccessTokenCall(final RegistrationStatus status) {
        // A null status returns null and no body is built.
        if (status == null) {
            return null;
        }
        // This body is Gson-serialized from BoAccessTokenRequest and carries none of the base
        // parameters, unlike the other bodies here. A new correlation ID is generated each call.
        final BoAccessTokenRequest boAccessTokenRequest = new BoAccessTokenRequest(
                status.getProviderId(),
                status.getClientId(),
                RegisterUtils.getRegistrationDataHash(status.getRegistrationData()),
                generateCorrelationId()
        );

        final Gson gson = new Gson();
        return gson.toJson(boAccessTokenRequest);
    }

    /**
     * Gets the JSON-body for the archive data call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * - archiveList with the JSON array representation of the received list parameter
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param archiveList the list of objects which holds all the necessary data for archiving
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForArchiveDataCall(List<MessageToArchive> archiveList) {
        // If archiveList cannot be added, the body is returned with only the base parameters.
        JSONObject result = JsonUtils.bundleToJson(getBaseParams());
        try {
            result = result.put("archiveList", archiveDataListToJson(archiveList));
        } catch (JSONException e) {
            LoggingUtil.error(TAG, "Exception occurred when converting archive data data to json " + e.getMessage());
        }
        return result;
    }

    /**
     * Gets the JSON-body for the change app identifier  call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * - correlationID with a generated value <br>
     * - deviceToken as parameter name with the current device token<br>
     * - appVersion as parameter name with the corresponding value of the current app version<br>
     * - providerID as parameter name with the received value <br>
     * - clientID as parameter name with the received value <br>
     * - registrationDataHash as parameter name with the received value <br>
     * - originalAppIdentifier with the received value
     * - newAppIdentifier  with the received value
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language) are added as well.
     *
     * @param providerID            the provider ID
     * @param clientID              the client ID associated to the providerID
     * @param registrationDataHash  the hash of the registration data of this user
     * @param oldIdentifier         the app identifier currently associated to this user
     * @param newIdentifier         the app identifier associated to this user should be changed to
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForChangeAppIdentifier(final String providerID,
                                                             final String clientID,
                                                             final String registrationDataHash,
                                                             final String oldIdentifier,
                                                             final String newIdentifier)
            throws JSONException, BluePostBoxError {

        final Bundle bundle = getBaseParams();
        // appIdentifier is replaced by originalAppIdentifier and newAppIdentifier, while
        // requestType stays in.
        bundle.remove("appIdentifier");
        bundle.putString("appVersion", BluePostBoxConfig.getAppVersion());
        bundle.putString("deviceToken", deviceToken);
        bundle.putString("correlationID", generateCorrelationId());
        bundle.putString("providerID", providerID);
        bundle.putString("clientID", clientID);
        bundle.putString("registrationDataHash", registrationDataHash);
        bundle.putString("originalAppIdentifier", oldIdentifier);
        bundle.putString("newAppIdentifier", newIdentifier);

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the change password call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * - masterKey as parameter name with the corresponding encoded value
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param masterKey the encoded masterKey needed as a parameter for the new password
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForChangePasswordCall(final String masterKey) {
        // requestType is removed, and the master key is sent as given, with no signature.
        final Bundle bundle = getBaseParams();
        bundle.remove("requestType");
        bundle.putString("masterKey", masterKey);

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Builds the change password body when the master key and salt are sent encrypted. The hash
     * arguments go out under the masterKeySignature and saltSignature keys. requestType is removed
     * and all other base parameters stay.
     */
    protected JSONObject getBodyParamsForChangePasswordCallEncryptedMasterKey(final String encryptedMasterKey,
                                                                              final String encryptedMasterKeyHash,
                                                                              final String encryptedSalt,
                                                                              final String encryptedSaltHash) {
        final Bundle bundle = getBaseParams();
        bundle.remove("requestType");
        bundle.putString("masterKey", encryptedMasterKey);
        bundle.putString("masterKeySignature", encryptedMasterKeyHash);
        bundle.putString("salt", encryptedSalt);
        bundle.putString("saltSignature", encryptedSaltHash);

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the confirm data call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * - confirmations with the JSON array representation parameter<br>
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param confirmDatas the list containing the confirm data
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForConfirmDataCall(List<Confirmation> confirmDatas) {
        final Bundle bundle = getBaseParams();
        JSONObject result = JsonUtils.bundleToJson(bundle);
        try {
            // If the confirmations cannot be added, the body is returned with only the base
            // parameters.
            result = result.put("confirmations", confirmationListToJson(confirmDatas));
        } catch (JSONException e) {
            LoggingUtil.error(TAG, "Exception occurred when converting confirmation data to json " + e.getMessage());
        }
        bundle.remove("deviceType");
        return result;
    }

    /**
     * Gets the JSON-body for the delete data call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * - deleteList with the JSON array representation of
     * the values transferred as a parameter of the method<br>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param deleteDataList the list containing the propagated data
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForDeleteDataCall(final List<Message> deleteDataList) {

        final Bundle bundle = getBaseParams();
        JSONObject result = JsonUtils.bundleToJson(bundle);
        try {
            // If deleteList cannot be added, the body is returned with only the base parameters.
            result = result.put("deleteList", deleteListToJson(deleteDataList));
        } catch (JSONException e) {
            LoggingUtil.error(TAG, "Exception occurred when converting sync data to json " + e.getMessage());
        }

        bundle.remove("deviceType");
        return result;
    }

    /**
     * Gets the JSON-body for the deregister call.
     * The parameters and values added to the body are<br>
     * <p/>
     * - providerID as parameter name with the received value<br>
     * - clientID with the received value<br>
     * - registrationCorrelationID with the generated value at the beginning of the method
     *
     * @param providerID the provider ID for which the deregistration is needed
     * @param clientID   the client ID associated to the provider ID
     * @return a NetworkParams object containing the JSON-body and the extraParam
     */
    protected NetworkParams getBodyParamsForDeregisterCall(final String providerID, final String clientID) {
        final NetworkParams params = new NetworkParams();

        // The generated correlation ID is sent as registrationCorrelationID and also returned as
        // the extra parameter, so the caller can tie the response to this request.
        final String correlationId = generateCorrelationId();
        final Bundle bundle = getBaseParams();
        bundle.putString("providerID", providerID);
        bundle.putString("clientID", clientID);
        bundle.putString("registrationCorrelationID", correlationId);
        bundle.remove("requestType");
        params.setBodyParams(JsonUtils.bundleToJson(bundle));
        params.setExtraParam(correlationId);

        return params;
    }

    /**
     * Gets the JSON-body for the get attachment call. <br>
     * The parameters and values added to the body are<br>
     * <p/>
     * -correlationID with a generated value <br>
     * -providerID parameter with the providerID of the attachment
     * -messageID parameter with the messageID of the attachment
     * -attachmentID parameter with the ID of the attachment
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param attachmentId the ID of the desired attachment
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForGetAttachmentCall(final int attachmentId) {
        final Bundle bundle = getBaseParams();
        bundle.remove("requestType");
        // Expects both the attachment and its parent message to be stored locally. No clientID is
        // sent for attachment requests.
        final Attachment attachment = AttachmentDao.getInstance().findById(attachmentId);
        final Message message = MessageDao.getInstance().getById(attachment.getMessageID());
        bundle.putString("providerID", message.getProviderID());
        bundle.putString("messageID", message.getMessageID());
        bundle.putString("attachmentID", attachment.getAttachmentId());
        bundle.putString("correlationID", generateCorrelationId());

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the get languages call. <br>
     *
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForGetLanguagesCall() {
        return JsonUtils.bundleToJson(getBaseParams());
    }

    /**
     * Gets the JSON-body for the ping call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * -correlationID with a generated value <br>
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, appIdentifier) are added as well.
     *
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForPingCall() {
        // The ping body keeps only sdkVersion, apiKey and appIdentifier from the base parameters,
        // plus a new correlation ID.
        final Bundle bundle = getBaseParams();
        bundle.remove("requestType");
        bundle.remove("deviceType");
        bundle.remove("osVersion");
        bundle.remove("APNSToken");

        bundle.remove("language");
        bundle.putString("correlationID", generateCorrelationId());

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the provider info call.<br>
     * The parameters and values added to the body are<br>
     * providerID with the corresponding received value<br>
     * templateLanguage with the corresponding received value
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param providerID       the providerID needed for the call
     * @param templateLanguage the language wanted in the call
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForProviderInfoCall(final String providerID, final String templateLanguage) {
        // All base parameters stay in, requestType included.
        final Bundle bundle = getBaseParams();
        bundle.putString("providerID", providerID);
        bundle.putString("templateLanguage", templateLanguage);

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the get provider keys call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * -registrationCorrelationID with the correlation ID of the received status <br>
     * -providerID parameter with the provider ID of the received status
     * -clientID parameter with the client ID of the received status
     * -publicKey parameter with the base64 encoded representation of the public key associated with the providerID<br>
     * -privateKey parameter with the private key associated with the providerID, encrypted with the decrypted client key
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param status the current active RegistrationStatus object
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForProviderKeys(final RegistrationStatusDetailed status) {
        final Bundle bundle = getBaseParams();
        final String providerId = status.getProviderId();
        final String correlationId = status.getCorrelationId();

        // The public key is sent only base64 encoded. The private key goes out encrypted under the
        // decrypted client key.
        final String publicKey = CryptoUtil.base64Encode(KeyManager.getInstance().getEncodedPublicKey(providerId, null, correlationId));

        // The client key in the status is RSA-encrypted for this registration's key pair. It has
        // to be decrypted first, because the next line uses it as the key that encrypts the
        // registration private key. Keys are looked up with a null client ID, matching how
        // getBodyParamsForRegisterCall generates them.
        byte[] clientKey = CryptoFacade.getInstance().decryptBytesRsa(status.getClientKey(), KeyManager.getInstance().getPrivateKey(providerId, null, correlationId));
        final String privateKey = CryptoFacade.getInstance().encryptBytesWithKeyToString(clientKey, KeyManager.getInstance().getEncodedPrivateKey(providerId, null, correlationId));

        final String clientId = status.getClientId();
        bundle.putString("registrationCorrelationID", status.getCorrelationId());
        bundle.putString("providerID", providerId);
        bundle.putString("clientID", clientId);
        bundle.putString("publicKey", publicKey);
        bundle.putString("privateKey", privateKey);

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Get the JSON-body for the providers call.<br>
     *
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForProvidersCall() {
        return JsonUtils.bundleToJson(getBaseParams());
    }

    /**
     * Gets the JSON-body for the recover password.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * correlationID the parameter with the received value <br>
     * -providerID parameter with the received value
     * -clientID parameter with the received value
     * -registrationDataHash parameter with the hash value of the received RegistrationData<br>
     * -registrationData parameter with the JSON array representation of the received RegistrationData
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param providerID       the provider ID needed for the call
     * @param clientID         the client ID associated to the providerID
     * @param correlationID    the correlationID received from the registration call
     * @param registrationData the RegistrationData containing the information filled in at registration
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForRecoverPasswordCall(String providerID,
                                                             String clientID,
                                                             String correlationID,
                                                             RegistrationData registrationData) throws BluePostBoxError {
        // The recovery body uses this local values-only hash, not
        // RegisterUtils.getRegistrationDataHash, which the register and access token bodies use.
        final String registrationDataHash = computeRecoverDataHash(registrationData);

        final Bundle bundle = getBaseParams();
        bundle.remove("requestType");
        bundle.putString("correlationID", correlationID);
        bundle.putString("providerID", providerID);
        bundle.putString("clientID", clientID);
        bundle.putString("registrationDataHash", registrationDataHash);

        //create registration data object
        JSONObject jsonBody = JsonUtils.bundleToJson(bundle);
        try {
            // registrationData values are RSA-encrypted per provider, as in
            // registrationDataToJson.
            jsonBody = jsonBody.put("registrationData", registrationDataToJson(providerID, registrationData));
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and the body is returned without
            // registrationData. A BluePostBoxError from encryption is not caught here and
            // propagates to the caller.
            e.printStackTrace();
        }

        return jsonBody;
    }

    /**
     * Gets the JSON-body for the resend verification code calls. <br>
     * The parameters and values added to the body are<br>
     * providerID parameter with the received value
     * -clientID parameter with the received value
     * -correlationID parameter with the received value
     * -process parameter with a hard-coded value of 2
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param providerID    the provider ID needed for the call
     * @param clientID      the client ID associated to the providerID
     * @param correlationID the correlationID received from the registration call
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForRecoverResendVerificationCodeCall(String providerID, String clientID, String correlationID) {
        return getBodyParamsForResendVerificationCodeCall(providerID, clientID, correlationID, 2);
    }

    /**
     * Gets the JSON-body for the refresh token call. <br>
     * The parameters and values added to the body are<br>
     * <p/>
     * -refreshToken the value found in SharedPreferences<br>
     * -correlationID with a generated value <br>
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForRefreshTokenCall() {
        final Bundle bundle = getBaseParams();
        // The refresh token comes from preferences and gets a fresh correlation ID; requestType
        // stays in.
        bundle.putString("refreshToken", SharedPreferencesUtil.getInstance().getRefreshToken());
        bundle.putString("correlationID", generateCorrelationId());

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the register call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * registrationCorrelationID the parameter with a generated value <br>
     * -masterKey parameter with the master key, encrypted with the provider's public key if the provider
     * supports encrypted master keys, else base64 encoded
     * -masterKeySignature parameter with the signature of the master key, only for encrypted master keys
     * -salt parameter with the salt, encrypted or base64 encoded like the master key
     * -saltSignature parameter with the signature of the salt, only for encrypted master keys
     * -appVersion parameter with the value of the current version of the app
     * -deviceToken parameter with the value of the current device token
     * -providerID parameter with the received value
     * -registrationDataHash parameter with the hash value of the received registrationData<br>
     * -registrationDataHashForProvider parameter with the hash value of the received registrationData for specific provider<br>
     * -registrationData parameter with the JSON array representation of the received registrationData<br>
     * -publicKey parameter with the base64 encoded public key generated for this registration
     * -newRegistration parameter with the received value
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param providerID       the providerID for which the registration is needed
     * @param registrationData the registration data filled in by the user for this providerID
     * @param newRegistration  whether or not this call is associated to the user's first registration
     * @return a NetworkParams object containing the JSON-body and the generated correlation ID
     */
    protected NetworkParams getBodyParamsForRegisterCall(final String providerID,
                                                         final RegistrationData registrationData,
                                                         final boolean newRegistration) throws JSONException, BluePostBoxError {
        final NetworkParams params = new NetworkParams();
        final String correlationId = generateCorrelationId();

        // Generates the app key pair under this provider ID, a null client ID and this correlation
        // ID. It must run before getEncodedPublicKey below, and before getPrivateKey in the
        // encrypted-master-key branch, because both read that same pair.
        KeyManager.getInstance().generateAppKeys(providerID, null, correlationId);

        final Bundle bundle = getBaseParams();
        bundle.putString("deviceToken", deviceToken);
        bundle.putString("appVersion", BluePostBoxConfig.getAppVersion());
        bundle.putString("registrationCorrelationID", correlationId);
        bundle.putString("providerID", providerID);
        bundle.putString("registrationDataHash", RegisterUtils.getRegistrationDataHash(registrationData));
        bundle.putString("registrationDataHashForProvider",
                RegisterUtils.getRegistrationDataHashForProvider(providerID, correlationId, registrationData));
        bundle.putString("publicKey",
                CryptoUtil.base64Encode(KeyManager.getInstance().getEncodedPublicKey(providerID, null, correlationId)));
        bundle.putBoolean("newRegistration", newRegistration);

        // A null current provider counts as no support for encrypted master keys, so the plain
        // base64 branch is taken.
        final Provider provider = ProviderService.getInstance().getCurrentProvider();
        final boolean isEncryptedMasterKeySupported = (provider != null) ? provider.getEncryptedMasterKey() : false;

        if (isEncryptedMasterKeySupported) {
            // In this branch the master key and the salt are each encrypted with the provider's
            // public key and signed with this registration's private key. The signatures are sent
            // base64 encoded.
            final RSAPrivateKey dsaPrivateKey = KeyManager.getInstance().getPrivateKey(providerID, null, correlationId);
            final RSAPublicKey rsaProviderPublicKey = KeyManager.getInstance().getProviderPublicKey(providerID);

            final String encryptedMasterKey = CryptoFacade.getInstance().encryptBytesRsa(CryptoFacade.getInstance().getWrappedKey(), rsaProviderPublicKey);
            final byte[] masterKeySignature = CryptoUtil.signData(CryptoFacade.getInstance().getWrappedKey(), dsaPrivateKey);

            // The salt here comes from PasswordSecretManager, while the plain branch takes it from
            // CryptoFacade.getSalt().
            final byte[] salt = PasswordSecretManager.getInstance().getSalt();
            final String encryptedSalt = CryptoFacade.getInstance().encryptBytesRsa(salt, rsaProviderPublicKey);
            final byte[] saltSignature = CryptoUtil.signData(salt, dsaPrivateKey);

            bundle.putString("masterKey", encryptedMasterKey);
            bundle.putString("masterKeySignature", CryptoUtil.base64Encode(masterKeySignature));
            bundle.putString("salt", encryptedSalt);
            bundle.putString("saltSignature", CryptoUtil.base64Encode(saltSignature));
        } else {
            // Without provider support, the salt and wrapped master key are sent only base64
            // encoded and without signatures.
            bundle.putString("salt", CryptoUtil.base64Encode(CryptoFacade.getInstance().getSalt()));
            bundle.putString("masterKey", CryptoUtil.base64Encode(CryptoFacade.getInstance().getWrappedKey()));
        }

        //create registration data object
        final JSONObject jsonBody = JsonUtils.bundleToJson(bundle);

        // registrationData is a JSONArray, so it is put on the JSON object after the bundle is
        // converted instead of going through the Bundle.
        jsonBody.put("registrationData", registrationDataToJson(providerID, registrationData));

        params.setBodyParams(jsonBody);
        // The correlation ID is returned alongside the body. The app key pair generated above is
        // stored under it.
        params.setExtraParam(correlationId);

        return params;
    }

    /**
     * Gets the JSON-body for the resend verification code calls. <br>
     * The parameters and values added to the body are<br>
     * providerID parameter with the received value
     * -clientID parameter with the received value
     * -correlationID parameter with the received value
     * -process parameter with a hard-coded value of 1
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param providerID    the provider ID needed for the call
     * @param clientID      the client ID associated to the providerID
     * @param correlationID the correlationID received from the registration call
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForRegisterResendVerificationCodeCall(String providerID, String clientID, String correlationID) {
        return getBodyParamsForResendVerificationCodeCall(providerID, clientID, correlationID, 1);
    }

    /**
     * Gets the JSON-body for the restore archived data call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * correlationID the parameter with a generated value
     * -providerID parameter with the providerID of the associated message
     * -messageID parameter with the messageID of the associated message
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param message the message to be restored
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForRestoreArchivedDataCall(final Message message) {
        final Bundle bundle = getBaseParams();

        final String correlationId = generateCorrelationId();
        bundle.putString("providerID", message.getProviderID());
        bundle.putString("messageID", message.getMessageID());
        bundle.putString("correlationID", correlationId);
        // requestType is removed before conversion, so it is not sent. No clientID is included.
        bundle.remove("requestType");
        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the sync data call.<br>
     * The parameters and values added to the body are<br>
     * <p/>
     * -additionalInfos with the JSON array representation of the associated parameter <br>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param syncDataList the list of objects associated with this call
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForSyncDataCall(List<AdditionalInfo> syncDataList) {

        final Bundle bundle = getBaseParams();
        JSONObject result = JsonUtils.bundleToJson(bundle);
        try {
            // Only follow-on infos reach the body, because additionalInfosToJson filters by key.
            result = result.put("additionalInfos", additionalInfosToJson(syncDataList));
        } catch (JSONException e) {
            LoggingUtil.error(TAG, "Exception occurred when converting sync data to json " + e.getMessage());
        }
        bundle.remove("deviceType");
        return result;
    }

    /**
     * Gets the JSON-body for the verify recover password call. <br>
     * The parameters and values added to the body are<br>
     * <p/>
     * -correlationID with the received value<br>
     * -providerID parameter with the received value
     * -clientID parameter with the received value
     * -verificationCode parameter with the received value, encrypted with the provider's public key
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param providerID       the provider ID needed for the call
     * @param clientID         the client ID associated to the providerID
     * @param correlationID    the correlationID received from the recover password call
     * @param verificationCode the verification code to be verified
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForVerifyRecoverPasswordCall(final String providerID,
                                                                   final String clientID,
                                                                   final String correlationID,
                                                                   final String verificationCode) throws BluePostBoxError {
        final Bundle bundle = getBaseParams();
        // The provider public key is fetched first, so a lookup failure throws BluePostBoxError
        // before any body is built.
        final RSAPublicKey publicKey = KeyManager.getInstance().getProviderPublicKey(providerID);
        bundle.remove("requestType");
        bundle.putString("correlationID", correlationID);
        bundle.putString("providerID", providerID);
        bundle.putString("clientID", clientID);
        // Only the verification code is encrypted. requestType is removed for this recovery call.
        bundle.putString("verificationCode", CryptoFacade.getInstance().encryptStringRsa(verificationCode, publicKey));

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the verify registration call. <br>
     * The parameters and values added to the body are<br>
     * <p/>
     * registrationCorrelationID the parameter with the received value<br>
     * providerID parameter with the received value
     * clientID parameter with the received value
     * verificationCode parameter with the received value, encrypted with the provider's public key
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @param providerID               the provider ID needed for the call
     * @param clientID                 the client ID associated to the providerID
     * @param registrationCorrelationID the correlationID received from the registration call
     * @param verificationCode         the verification code to be verified
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForVerifyRegistrationCall(final String providerID,
                                                                final String clientID,
                                                                final String registrationCorrelationID,
                                                                final String verificationCode) throws BluePostBoxError {
        final Bundle bundle = getBaseParams();
        bundle.putString("registrationCorrelationID", registrationCorrelationID);
        bundle.putString("providerID", providerID);
        bundle.putString("clientID", clientID);
        // Unlike the recovery variant, requestType stays in this body and the correlation ID goes
        // under registrationCorrelationID.
        bundle.putString("verificationCode", CryptoFacade.getInstance().encryptStringRsa(verificationCode, KeyManager.getInstance().getProviderPublicKey(providerID)));

        return JsonUtils.bundleToJson(bundle);
    }

    /**
     * Gets the JSON-body for the web authorization request call. <br>
     * The parameters and values added to the body are<br>
     * <p/>
     * -correlationID with a generated value <br>
     * -webAuthorizationKey with a received value
     * -registrationData with the JSON array of all completed registrations, their keys encrypted with the received device key
     * <p/>
     * The other parameters (namely sdkVersion, apiKey, requestType, osVersion
     * deviceType, APNSToken, language, appIdentifier) are added as well.
     *
     * @return the JSON-body
     */
    protected JSONObject getBodyParamsForWebAuthorizationRequestCall(String webAuthorizationKey, String deviceKey) throws JSONException {
        final Bundle bundle = getBaseParams();
        bundle.putString("webAuthorizationKey", webAuthorizationKey);
        String correlationID = generateCorrelationId();
        bundle.putString("correlationID",correlationID );
        JSONObject result = JsonUtils.bundleToJson(bundle);
        // The registrations are added after conversion because they form a JSONArray. A
        // JSONException here is thrown to the caller rather than logged.
        result.put("registrationData", registrationsToJson(deviceKey));
        return result;
    }


    /**
     * Initializes the base parameters used in all requests to the backend.
     */
    public void initBaseParameters() {
        // All values land in static fields shared by every instance. The language is always
        // "Deutsch", whatever the device settings.
        appIdentifier = SharedPreferencesUtil.getInstance().getAppId();
        deviceToken = SharedPreferencesUtil.getInstance().getDeviceToken();
        deviceType = DeviceUtils.getDeviceType();
        osVersion = DeviceUtils.getOsVersion();
        language = "Deutsch";
    }

    /**
     * Rereads only the app ID, so bodies built afterwards carry the new identifier. The device
     * token and the other fields keep their values until initBaseParameters runs again.
     */
    public void refreshAppIdentifier() {
        appIdentifier = SharedPreferencesUtil.getInstance().getAppId();
    }

    /**
     * Helper class used to pass more parameters between methods.
     * <p/>
     * An object of this class contains the JSON body needed for a call and an extra parameter that may or may not be null
     */
    public class NetworkParams {
        private JSONObject jsonObject;
        /**
         * For register and deregister bodies this holds the generated correlation ID as a String.
         * NetworkParams is a non-static inner class, so each object keeps a reference to the
         * enclosing NetworkUtils.
         */
        private Object extraParam;

        /**
         * Gets the extra parameter.
         *
         * @return the extra parameter
         */
        public Object getExtraParam() {
            return extraParam;
        }

        /**
         * Gets the JSON-body.
         *
         * @return the JSON-body
         */
        public JSONObject getJsonObject() {
            return jsonObject;
        }

        /**
         * Sets the JSON-body.
         *
         * @param jsonObject the JSON-body to be set
         */
        public void setBodyParams(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        /**
         * Sets the extra parameter.
         *
         * @param extraParam the extra parameter to be set
         */
        public void setExtraParam(Object extraParam) {
            this.extraParam = extraParam;
        }
    }
}
