/*
 * Drives the device side of provider registration over MQTT. Request methods build JSON bodies
 * through NetworkUtils, publish them with PublishManager once MqttClientManager reports a
 * connection, and write RegistrationStatusDao and HistoryTable only after the publish succeeds.
 * Server replies arrive as message strings and are handled on BluePostBoxTasks, whose receivers
 * decide whether UnprocessedMessagesManager marks the MQTT message as processed and then notify
 * RegistrationService. Registration runs as phase 1 (register), an optional verification by code,
 * and phase 3, where sendKeys publishes provider keys. Changing the app identifier is split in
 * two: changeAppIdentifier stores a temporary id, and processChangeAppIdentifierMessage promotes
 * it when the server answers OK.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.service.ProviderService;
import ish.de.ibm.com.bluepostboxsdk.service.RegistrationService;
import ish.de.ibm.com.bluepostboxsdk.validation.RegistrationValidator;
import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoChangeAppIdentifierResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoDeregisterResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager extends BaseManager {
    /**
     * Lazily created single instance shared by every caller; the other managers used here are
     * reached the same way through getInstance.
     */
    private static RegisterManager instance;
    private static final String TAG = RegisterManager.class.getName();

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one RegisterManager.
     */
    public static synchronized RegisterManager getInstance() {
        if (instance == null) {
            instance = new RegisterManager();
        }
        return instance;
    }


    /**
     * Publish the provider keys of the given registration and mark the message as processed
     *
     * @param status
     * @param mqttMessageId
     */
    private synchronized void sendKeys(final RegistrationStatusDetailed status,
                                       final long mqttMessageId) {

        // The message is marked as processed only after publishToTopic reports success.
        // If the publish throws, the marking is skipped and the message stays unprocessed.
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                // Builds the phase 3 body from the detailed status. The task id is empty, so no
                // containsTask check guards this task, unlike the response handlers below.
                JSONObject json = NetworkUtils.getInstance()
                        .getBodyParamsForProviderKeys(status);
                LoggingUtil.debug(TAG, ".sendKeys() .json :"
                        + json.toString());
                // The body is sent as its JSON string; the boolean result alone decides between
                // marking the message processed and the failure path.
                boolean isKeysPublished = PublishManager.getInstance().publishToTopic(
                        TopicFactory.getProviderKeysTopic_Publish(), json.toString(),
                        2);
                if (isKeysPublished) {
                    UnprocessedMessagesManager.getInstance()
                            .markMessageAsProcessed(mqttMessageId);
                } else {
                    throwExceptionWhenPublishFailed();
                }
                return null;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(final BluePostBoxTaskResponse response) {
                // The receiver only reacts to failures. A successful publish returns null and
                // triggers no app notification here, so any success notification is left to the
                // caller of sendKeys.
                if (response != null && response.getError() != null) {
                    RegistrationService.getInstance().onRegisterResponseReceived(
                            response);
                }

            }
        }).execute();

    }


    /**
     * Request change app identifier
     */
    public void changeAppIdentifier() throws JSONException, MqttException, InterruptedException, BluePostBoxError {
        // get current provider
        final Provider provider = ProviderService.getInstance().getCurrentProvider();
        // Both lookups run before anything is stored, so a missing provider or a missing completed
        // registration leaves the temporary app id untouched.
        if (provider == null) {
            throw BluePostBoxError.noDefaultProviderError();
        }

        // get registration status
        final RegistrationStatus rs = RegistrationStatusDao
                .getInstance().getCompletedStatusForProvider(
                        provider.getProviderID());
        if (rs == null) {
            throw BluePostBoxError.noDefaultRegistrationError();
        }

        // The client id comes from the completed registration. The hash is computed with
        // RegisterUtils from the stored registration data, the same way
        // requestRegisterWithProvider computes it from the data it is given.
        String clientId = rs.getClientId();
        String oldAppIdentifier = SharedPreferencesUtil.getInstance()
                .getAppId();
        String newAppIdentifier = BluePostBoxSdkUtils.generateAppId();
        String encryptedRegistrationDataHash = RegisterUtils
                .getRegistrationDataHash(rs.getRegistrationData());
        // The new id is saved only as temporary, before publishing;
        // processChangeAppIdentifierMessage copies it into the real app id when the server answers
        // OK. If the connection check or the publish below fails, the temporary id stays stored
        // and the current app id is unchanged.
        SharedPreferencesUtil.getInstance().setTempAppId(newAppIdentifier);
        JSONObject json = NetworkUtils.getInstance()
                .getBodyParamsForChangeAppIdentifier(
                        provider.getProviderID(), clientId,
                        encryptedRegistrationDataHash, oldAppIdentifier,
                        newAppIdentifier);
        LoggingUtil.debug(TAG,
                ".requestChangeAppIdentifier() . json" + json.toString());

        // The connection is checked after the body has been built and the temporary id stored.
        if (!MqttClientManager.getInstance().isMqttConnected()) {
            throw BluePostBoxError.networkConnectError();
        }

        // A false result goes to throwExceptionWhenPublishFailed, inherited from BaseManager;
        // nothing else is stored here on success.
        boolean isChangePublished = PublishManager.getInstance().publishToTopic(
                TopicFactory.getChangeAppIdentifierTopic_Publish(),
                json.toString(), 2);
        if (!isChangePublished) {
            throwExceptionWhenPublishFailed();
        }

    }


    /**
     * Get all registrations of BluePostboxSDK
     */
    public List<RegistrationStatus> getExistingRegistrations() {
        // Returns every stored status, whatever its step, straight from the DAO.
        return RegistrationStatusDao.getInstance().getAllStatuses();
    }


    /**
     * Find registration info for specific correlationId
     *
     * @param correlationId
     */
    public RegistrationStatusDetailed getRegistrationStatusByCorrelationId(final String correlationId) {
        // Looks up by the registration correlation id, not by the deregistration correlation id
        // used in processDeregistrationMessage.
        return RegistrationStatusDao.getInstance().getStatusByCorrelationId(correlationId);
    }


    /**
     * Process message data of change App identifier
     *
     * @param message
     */
    public BoChangeAppIdentifierResponse processChangeAppIdentifierMessage(String message) {

        Gson gson = new Gson();

        // Parses the reply with Gson. A return code other than the inherited RETURN_CODE_OK
        // becomes a server error carrying the reply's message and code, and then no stored value
        // changes.
        BoChangeAppIdentifierResponse bc = gson.fromJson(message,
                BoChangeAppIdentifierResponse.class);

        // check return code
        if (bc.getReturnCode() != RETURN_CODE_OK) {
            throw BluePostBoxError.serverError(bc.getReturnMessage(),
                    bc.getReturnCode());
        } else {
            // The temporary id is read here, before removeTempId runs at the end of this branch.
            SharedPreferencesUtil.getInstance().setAppId(
                    SharedPreferencesUtil.getInstance().getTempAppId());
            SharedPreferencesUtil.getInstance().setAccessToken(
                    bc.getAccessToken());

            // Unsubscribe runs before subscribe, and both run after the new app id and access
            // token have been saved in SharedPreferencesUtil.
            MqttManager.getInstance().unsubscribeToTopics();
            MqttManager.getInstance().subscribeToTopics();

            NetworkUtils.getInstance().refreshAppIdentifier();
            // The temporary id is removed only after the topics and NetworkUtils have been
            // refreshed.
            SharedPreferencesUtil.getInstance().removeTempId();
            // the response carries the access token, so it is not logged
            LoggingUtil.debug(TAG,
                    ".proccessChangeAppIdentifierResponse() success");
        }

        return bc;
    }


    /**
     * Process response of change App identifier
     *
     * @param mqttMessage
     */
    public void processChangeAppIdentifierResponse(final String mqttMessage) {

        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public BoChangeAppIdentifierResponse executeInBackground()
                    throws Exception {

                // Returns the parsed reply as the task body; a non-OK code throws inside this
                // background step instead.
                return processChangeAppIdentifierMessage(mqttMessage);

            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(final BluePostBoxTaskResponse response) {
                // The app is notified when a body or an error was returned.
                if (response.getBody() != null || response.getError() != null) {
                    RegistrationService.getInstance()
                            .onChangeAppIdentifierResponseReceived(response);
                }
            }
        }).execute();
    }


    /**
     * Process deregistration for registration on providers
     *
     * @param message
     */
    public BoDeregisterResponse processDeregistrationMessage(String message) {

        // Gson maps the message into BoDeregisterResponse; only the return code, return message
        // and deregistration correlation id are used below.
        BoDeregisterResponse r = new Gson().fromJson(
                message, BoDeregisterResponse.class);

        if (r.getReturnCode() != RETURN_CODE_OK) {
            // The upgrade flag is stored before the throw, so it persists even though the caller
            // only sees the server error.
            if (BoDeregisterResponse.isUpgradeRequired(
                    r.getReturnCode())) {
                SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
            }
            throw BluePostBoxError.serverError(r
                    .getReturnMessage(), r.getReturnCode());
        } else {
            // delete registration status from registration table
            if (RegistrationStatusDao.getInstance()
                    .getStatusByDeregistrationId(r.getDeregistrationCorrelationID()) != null) {
                // The registration's own correlation id is read before the row is deleted, because
                // deleteHistory takes that id and the row is gone afterwards.
                String correlationId = RegistrationStatusDao.getInstance()
                        .getStatusByDeregistrationId(r.getDeregistrationCorrelationID())
                        .getCorrelationId();
                RegistrationStatusDao.getInstance().deleteByDeregistrationId(
                        r.getDeregistrationCorrelationID());
                HistoryTable.getInstance().deleteHistory(correlationId);
            }

            LoggingUtil.debug(TAG, ".processDeregistrationMessage() success");

        }

        return r;

    }

    /**
     * Process save deregistration response
     *
     * @param message
     */
    public void processDeregistrationResponse(final String message) {

        // Parses off the calling thread with execute(), like processChangeAppIdentifierResponse,
        // and not on BACKGROUND_EXECUTOR.
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
            @Override
            public BoDeregisterResponse executeInBackground() throws Exception {
                return processDeregistrationMessage(message);

            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(final BluePostBoxTaskResponse response) {
                // RegistrationService is called whenever the task produced either a body or an
                // error.
                if (response.getBody() != null || response.getError() != null) {
                    RegistrationService.getInstance()
                            .onDeregisterResponseReceived(response);
                }


            }
        }).execute();

    }


    /**
     * Process Phase 3 response from provider
     *
     * @param message
     * @param mqttMessageId current mqtt message Id
     */
    public synchronized void processProviderKeysResponse(final String message, final long mqttMessageId) {
        // Each task id joins a fixed prefix with the MQTT message id, so every delivery of, say,
        // message 42 maps to one id. When containsTask reports that id, no new task is scheduled.
        // The same scheme is used by processReqisterResponse and processVerifyRegistration, so
        // they share one id space.
        final String taskID = StrUtils.getString("a_p_m_", mqttMessageId);
        if (!BluePostBoxTask.containsTask(taskID)) {
            new BluePostBoxTask(taskID, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
                @Override
                public RegistrationStatus executeInBackground() throws Exception {
                    // ProvidersHelper parses the phase 3 reply and returns the resulting
                    // RegistrationStatus as the task body.
                    return ProvidersHelper.processProviderKeysResponse(message);

                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(final BluePostBoxTaskResponse response) {
                    // The message is marked processed only on success, so a failed phase 3 message
                    // stays unprocessed. The app is notified in both cases.
                    if (response.getError() == null) {
                        UnprocessedMessagesManager.getInstance().markMessageAsProcessed(mqttMessageId);
                    }

                    //notify the app about the registration response
                    RegistrationService.getInstance().onRegisterResponseReceived(response);
                }
            }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }

    /**
     * Process Phase 1 data received after register with provider is called
     *
     * @param message
     * @param mqttMessageId
     */
    public synchronized void processReqisterResponse(final String message, final long mqttMessageId) {
        // Same task id scheme as processProviderKeysResponse: a message id whose task containsTask
        // still reports is skipped here, even if that task was started by another handler.
        final String taskID = StrUtils.getString("a_p_m_", mqttMessageId);
        if (!BluePostBoxTask.containsTask(taskID)) {
            new BluePostBoxTask(taskID, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
                @Override
                public RegistrationStatusDetailed executeInBackground()
                        throws Exception {
                    // ProvidersHelper parses the phase 1 reply into the detailed status that the
                    // receiver inspects.
                    return ProvidersHelper.processRegisterResponse(message);

                }
            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(final BluePostBoxTaskResponse response) {
                    if (response.getError() != null) {
                        //in case of error message will be marked as processed and it won't be retried
                        // except in case of password required error
                        if (response.getError().errorCode != ErrorManager.getSecurityPasswordRequiredErrorCode()) {
                            UnprocessedMessagesManager.getInstance()
                                    .markMessageAsProcessed(mqttMessageId);
                        }
                        RegistrationService.getInstance().onRegisterResponseReceived(response);
                    } else {
                        // On success, the body is the RegistrationStatusDetailed returned by
                        // ProvidersHelper.processRegisterResponse. If it is waiting for keys,
                        // marking the message processed is left to sendKeys, which does so only
                        // after its publish succeeds. The app is notified right away in both
                        // branches.
                        RegistrationStatusDetailed s = (RegistrationStatusDetailed) response.getBody();
                        //check if the next step is phase 3
                        if (s.isWaitingForKeys()) {
                            // sendKeys is synchronized and only schedules its own task, so this
                            // receiver returns without waiting for the keys publish.
                            sendKeys(s, mqttMessageId);
                        } else {
                            //message will be marked as processed, nothing more needs to be done at the moment
                            UnprocessedMessagesManager.getInstance().markMessageAsProcessed(mqttMessageId);
                        }
                        RegistrationService.getInstance().onRegisterResponseReceived(response);
                    }
                }
            }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }

    /*
    * Process response of registration verification
    */
    public void processVerifyRegistration(final String message, final long mqttMessageId) {
        final String taskID = StrUtils.getString("a_p_m_", mqttMessageId);
        if (!BluePostBoxTask.containsTask(taskID)) {
            new BluePostBoxTask(taskID,
                    BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
                @Override
                public RegistrationStatusDetailed executeInBackground()
                        throws Exception {
                    // ProvidersHelper parses the verification reply; its detailed status decides
                    // below whether phase 3 follows.
                    return ProvidersHelper.processVerifyRegistrationResponse(message);
                }

            }, new IDataReceiver() {
                @Override
                public void onReceiveResult(final BluePostBoxTaskResponse response) {
                    // Password-required errors, detected here with
                    // BluePostBoxError.isPasswordRequiredError rather than the error code
                    // comparison in processReqisterResponse, leave the message unprocessed. Every
                    // other error marks it processed, is logged, and is passed to the app.
                    if (response.getError() != null) {
                        if (!BluePostBoxError.isPasswordRequiredError(response.getError())) {
                            UnprocessedMessagesManager.getInstance().markMessageAsProcessed(mqttMessageId);
                        }
                        LoggingUtil.error(TAG,
                                ".processVerifyRegistration() Exception occured when processing verify registration response. Message: "
                                        + response.getError().getMessage());
                        RegistrationService.getInstance().onRegisterResponseReceived(response);
                    } else {
                        //check if the next step is phase 3
                        RegistrationStatusDetailed s = (RegistrationStatusDetailed) response.getBody();
                        // When keys are still due, this receiver does not notify the app.
                        // sendKeys' receiver reports only errors, so after a successful phase 3
                        // publish no notification is sent from this class.
                        if (s.isWaitingForKeys()) {
                            sendKeys(s, mqttMessageId);
                        } else {
                            //message will be marked as processed, nothing more needs to be done at the moment
                            UnprocessedMessagesManager.getInstance().markMessageAsProcessed(mqttMessageId);
                            RegistrationService.getInstance().onRegisterResponseReceived(response);
                        }

                    }
                }
            }).executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
        }
    }

    /**
     * Request deregisteration of a given provider
     *
     * @param providerId
     * @throws MqttException
     */
    public void requestDeregistration(final String providerId, final String clientId, final String appId)
            throws MqttException,
            InterruptedException {

        // The registration that isCurrentRegistration reports for this provider and client is
        // refused with deregistrationError before any body is built or anything is published.
        if (RegistrationStatusDao.getInstance().isCurrentRegistration(providerId, clientId)) {
            throw BluePostBoxError.deregistrationError();
        } else {
            NetworkUtils.NetworkParams param = NetworkUtils.getInstance()
                    .getBodyParamsForDeregisterCall(providerId, appId);
            // The extra param of NetworkParams is cast to String and passed to
            // markDeregistrationStarted, but only after the publish succeeds.
            final JSONObject json = param.getJsonObject();
            LoggingUtil.debug(TAG,
                    ".requestDeregistration() .json :" + json.toString());

            // With no connection nothing is published and no status or history changes.
            if (!MqttClientManager.getInstance().isMqttConnected()) {
                throw BluePostBoxError.networkConnectError();
            } else {
                //publish deregistration message
                boolean isDeregisterPublished = PublishManager.getInstance().publishToTopic(
                        TopicFactory.getDeregisterTopic_Publish(), json.toString(), 1);

                if (isDeregisterPublished) {
                    RegistrationStatusDao.getInstance().markDeregistrationStarted(
                            providerId, appId, (String) param.getExtraParam());
                    // History is written under the client id here, while
                    // processDeregistrationMessage deletes history by the registration correlation
                    // id.
                    HistoryTable.getInstance().addDeregisterStarted(clientId);
                } else {
                    throwExceptionWhenPublishFailed();
                }
                LoggingUtil.debug(TAG, ".requestDeregistration success");
            }
        }
    }


    /**
     * Request registration with a specific provider
     *
     * @param providerId
     * @param hasTouchID
     * @param registrationData
     * @throws JSONException
     * @throws MqttException
     */
    public RegistrationStatus requestRegisterWithProvider(final String providerId, final boolean hasTouchID,
                                                          final RegistrationData registrationData)
            throws JSONException,
            MqttException, InterruptedException, BluePostBoxError {
        RegistrationStatusDetailed r = null;
        // The hash of the registration data values is the duplicate key: a completed registration
        // with the same provider and the same hash is refused with
        // duplicatedRegistrationNotAllowed.
        String registrationDataHash = RegisterUtils.getRegistrationDataHash(registrationData);
        if (RegistrationStatusDao.getInstance().isRegistrationCompleted(providerId, registrationDataHash)) {
            throw BluePostBoxError.duplicatedRegistrationNotAllowed();
        } else {
            // get params for registration phase 1
            NetworkUtils.NetworkParams param = NetworkUtils.getInstance()
                    .getBodyParamsForRegisterCall(providerId, registrationData, hasTouchID);

            final JSONObject json = param.getJsonObject();
            LoggingUtil.debug(TAG,
                    ".registerWithProvider() .json :" + json.toString());

            // The connection check comes after the duplicate check and the body build, so a
            // duplicate is reported even when offline.
            if (!MqttClientManager.getInstance().isMqttConnected()) {
                throw BluePostBoxError.networkConnectError();
            } else {
                //publish register with provider message
                boolean isRegisterPublished = PublishManager.getInstance().publishToTopic(
                        TopicFactory.getRegisterTopic_Publish(),
                        json.toString(), 2);

                if (isRegisterPublished) {
                    // The local status is built and saved only after the publish succeeds. It
                    // starts at step Started, takes its correlation id from the request params,
                    // and gets the current time in both date fields.
                    r = new RegistrationStatusDetailed();
                    r.setProviderId(providerId);
                    r.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Started);
                    r.setCorrelationId((String) param.getExtraParam());
                    r.setDate(DateUtils.getNowDateTime());
                    r.setStartedDate(DateUtils
                            .getNowDateTime());
                    r.setRegistrationData(registrationData);
                    r.setRegistrationDataHashForApp(registrationDataHash);
                    // The status row and the history entry are both written from the same object
                    // r, which is then returned.
                    RegistrationStatusDao.getInstance().saveRegistrationStatus(r);
                    HistoryTable.getInstance().insertRegistrationStatus(r);
                } else {
                    throwExceptionWhenPublishFailed();
                }
            }
        }
        return r;

    }

    /**
     * Remove detailed registration info of app for which the registration failed to complete
     *
     * @param correlationId
     */
    public void requestRemoveFailedRegistration(final String correlationId) {
        // Only a failed registration can be removed. An unknown correlation id raises
        // itemNotFoundError, and any non-failed status raises deleteRegistrationError.
        RegistrationStatus s = RegistrationStatusDao.getInstance()
                .getStatusByCorrelationId(correlationId);
        if (s == null) {
            throw BluePostBoxError.itemNotFoundError(correlationId);
        } else if (!s.isFailed()) {
            throw BluePostBoxError.deleteRegistrationError();
        } else {
            // Both the status row and its history are deleted by the same correlation id.
            RegistrationStatusDao.getInstance().deleteByCorrelationId(
                    correlationId);
            HistoryTable.getInstance().deleteHistory(correlationId);
        }
    }


    /**
     * Request resend verification code for registration from SMS
     *
     * @param correlationId
     * @throws BluePostBoxError
     * @throws InterruptedException
     * @throws MqttException
     */
    public RegistrationStatus requestResendVerificationCode(final String correlationId)
            throws BluePostBoxError, InterruptedException, MqttException {
        RegistrationStatusDetailed s = RegistrationStatusDao.getInstance()
                .getStatusByCorrelationId(correlationId);
        // A status rejected by RegistrationValidator yields null instead of an error, so callers
        // must handle a null return.
        if (!RegistrationValidator.checkResendVerificationCodeRequest(s)) {
            return null;
        } else {
            String providerId = s.getProviderId();
            String clientId = s.getClientId();
            // check if resend verification code is allowed for this provider
            // through server
            if (s.isResendVerificationCodeRequestAllowed()) {
                JSONObject json = NetworkUtils.getInstance()
                        .getBodyParamsForRegisterResendVerificationCodeCall(
                                providerId, clientId, correlationId);
                // The body carries the provider id, the client id and the correlation id of the
                // stored status; the result is kept under the name isDeregisterPublished.
                boolean isDeregisterPublished = PublishManager.getInstance().publishToTopic(
                        TopicFactory.getResendVerificationCodeTopic_Publish(), json.toString(),
                        2);

                // On failure, throwExceptionWhenPublishFailed is called and the step is left
                // unchanged.
                if (!isDeregisterPublished) {
                    throwExceptionWhenPublishFailed();
                } else {
                    //change status of phase 1 of registration
                    s.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitForResendVerificationCodeRequestResponse);
                    // The new step WaitForResendVerificationCodeRequestResponse is saved only
                    // after a successful publish, and the same object s is returned.
                    RegistrationStatusDao.getInstance().saveRegistrationStatus(s);
                }

                LoggingUtil
                        .debug(TAG, ".requestResendVerificationCode success");
            } else {
                // The allowance flag comes from the stored status; when it is false, nothing is
                // published.
                throw BluePostBoxError.requestResendVerificationCodeNotAllowed();
            }
            return s;
        }

    }

    /**
     * Verify registration on provider using code sent in SMS
     *
     * @param code
     * @param correlationId
     * @throws MqttException
     * @throws InterruptedException
     */
    public RegistrationStatus verifyRegistration(final String code, final String correlationId)
            throws MqttException, InterruptedException, BluePostBoxError {
        RegistrationStatusDetailed s = RegistrationStatusDao.getInstance()
                .getStatusByCorrelationId(correlationId);
        // A rejected status returns null. The null check below also covers a validator pass on a
        // null status, which returns null as well.
        if (!RegistrationValidator.checkVerificationCodeRequest(s)) {
            return null;
        } else {
            if (s != null) {
                String registerCorrelationId = s.getCorrelationId();
                String providerId = s.getProviderId();
                String clientId = s.getClientId();
                // The body combines the status's own correlation id, provider id and client id
                // with the submitted code; the debug log below prints this JSON.
                JSONObject json = NetworkUtils.getInstance()
                        .getBodyParamsForVerifyRegistrationCall(providerId,
                                clientId, registerCorrelationId, code);
                LoggingUtil.debug(TAG,
                        ".verifyRegistration() .json :" + json.toString());

                // Offline, nothing is published and the status keeps its previous step and code.
                if (!MqttClientManager.getInstance().isMqttConnected()) {
                    throw BluePostBoxError.networkConnectError();
                } else {
                    boolean isDeregisterPublished = PublishManager.getInstance().publishToTopic(
                            TopicFactory.getVerifyRegistrationTopic_Publish(), json.toString(),
                            2);

                    if (isDeregisterPublished) {
                        //change status of phase 1 of registration
                        s.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForVerificationCodeResponse);
                        // The submitted code is stored on the status and saved together with the
                        // new step, only on the successful publish branch.
                        s.setVerificationCode(code);
                        RegistrationStatusDao.getInstance().saveRegistrationStatus(s);
                    } else {
                        throwExceptionWhenPublishFailed();
                    }
                }
            }
        }
        return s;

    }

}
