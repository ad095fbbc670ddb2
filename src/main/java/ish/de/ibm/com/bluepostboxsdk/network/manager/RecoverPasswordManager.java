/*
 * Runs the password-recovery exchange over MQTT: it publishes start, resend-code and verify
 * requests and turns the server's answers into a stored RecoverPasswordStatus.
 * requestRecoverPassword stores the pending new password, encrypted, in settings and creates a
 * Started record keyed by a fresh correlation id. Later calls find that record either as the
 * latest one or by its correlation id. processRecoverPasswordResponse runs
 * processRecoverPasswordMessage on a background task, which maps the return code to a step and
 * saves the record with a history row. On completion it also rewraps the master key with the
 * pending password.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.database.ProviderDao;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.RecoverPasswordStatusDao;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.database.SettingsDao;
import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRecoverPasswordResponse;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherEngine;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.service.PasswordController;
import ish.de.ibm.com.bluepostboxsdk.service.ProviderService;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

/**
 * Steps are plain strings such as Started, WaitingForVerificationCode, Completed and Failed, and
 * one record is reused through the whole exchange.
 */
public class RecoverPasswordManager extends BaseManager {

	private static final String TAG = RecoverPasswordManager.class.getName();

	/**
	 * Parses the server JSON with Gson and updates the record whose correlation id matches. When
	 * no record matches it returns null and saves nothing, so answers for a deleted or unknown
	 * request are dropped.
	 */
	private RecoverPasswordStatus processRecoverPasswordMessage(String json) throws BluePostBoxError {
		Gson gson = new Gson();
		BoRecoverPasswordResponse response = gson.fromJson(json, BoRecoverPasswordResponse.class);
		LoggingUtil.debug(TAG, ".processRecoverPasswordMessage()");
		// An upgrade-required code sets the shared preference flag and is thrown as a server error
		// before any record is looked up, so the stored status keeps its previous step.
		if(BoRecoverPasswordResponse.isUpgradeRequired(response.getReturnCode())){
			SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
			throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
		}
		RecoverPasswordStatus mRecoverPasswordStatus = RecoverPasswordStatusDao.getInstance().findByCorrelationId(response.getCorrelationId());
		if(mRecoverPasswordStatus == null) return null;
		// Date, code and message are set first, and each branch below saves the record and adds a
		// history row. Only a failed re-wrap replaces the server's code and message.
		mRecoverPasswordStatus.setDate(DateUtils.getNowDateTime());
		mRecoverPasswordStatus.setReturnCode(response.getReturnCode());
		mRecoverPasswordStatus.setReturnMessage(response.getReturnMessage());

		if(isCompleted(response.getReturnCode())){
			// A failed re-wrap turns a server success into Failed with the internal error's code
			// and message. These are saved before the error is thrown, so the stored step matches
			// the task's error.
			if(!applyRecoverPassword(response)){
				mRecoverPasswordStatus.setRecoverPasswordStep("Failed");
				BluePostBoxError error = BluePostBoxError.recoverPasswordInternalError();
				mRecoverPasswordStatus.setReturnCode(error.getErrorCode());
				mRecoverPasswordStatus.setReturnMessage(error.getMessage());
				RecoverPasswordStatusDao.getInstance().save(mRecoverPasswordStatus);
				HistoryTable.getInstance().insertRecoverPasswordStatus(mRecoverPasswordStatus);
				LoggingUtil.error(TAG, ".processRecoverPasswordMessage(): error recovering password");
				throw error;
			}
			mRecoverPasswordStatus.setRecoverPasswordStep("Completed");
			RecoverPasswordStatusDao.getInstance().save(mRecoverPasswordStatus);
			HistoryTable.getInstance().insertRecoverPasswordStatus(mRecoverPasswordStatus);
			// Cleared only after the Completed record is saved, because the re-wrap above still
			// reads the secret, salt and IVs held by this manager.
			PasswordSecretManager.getInstance().clearAll();
		}else if(isWaitingForVerificationCode(response.getReturnCode())) {
			mRecoverPasswordStatus.setRecoverPasswordStep("WaitingForVerificationCode");
			// The retry counter is reset to the provider's two-step maximum each time this code
			// arrives.
			mRecoverPasswordStatus.setNrAvailableRetries(ProviderInfoDao.getInstance().getMaxRetriesTwoStep(mRecoverPasswordStatus.getProviderId()));
			RecoverPasswordStatusDao.getInstance().save(mRecoverPasswordStatus);
			HistoryTable.getInstance().insertRecoverPasswordStatus(mRecoverPasswordStatus);
		}else if(isBadVerificationCode(response.getReturnCode())) {
			mRecoverPasswordStatus.setRecoverPasswordStep("BadVerificationCode");
			// Decrements without going below zero: 3 becomes 2, while 0 stays 0.
			if (mRecoverPasswordStatus.getNrAvailableRetries() > 0) {
				mRecoverPasswordStatus.setNrAvailableRetries(mRecoverPasswordStatus.getNrAvailableRetries() - 1);
			}
			RecoverPasswordStatusDao.getInstance().save(mRecoverPasswordStatus);
			HistoryTable.getInstance().insertRecoverPasswordStatus(mRecoverPasswordStatus);
		}else if(isVerificationCodeExpired(response.getReturnCode())) {
			mRecoverPasswordStatus.setRecoverPasswordStep("VerificationCodeExpired");
			RecoverPasswordStatusDao.getInstance().save(mRecoverPasswordStatus);
			HistoryTable.getInstance().insertRecoverPasswordStatus(mRecoverPasswordStatus);
		} else {
			// Any other code drops the pending new password and marks the record Failed, keeping
			// the server's own code and message.
			revertRecoverPassword();
			mRecoverPasswordStatus.setRecoverPasswordStep("Failed");
			RecoverPasswordStatusDao.getInstance().save(mRecoverPasswordStatus);
			HistoryTable.getInstance().insertRecoverPasswordStatus(mRecoverPasswordStatus);
		}

		return mRecoverPasswordStatus;
	}

	// Re-encrypts the recovered master key with the pending new password; false if no master key could be obtained
	// or the change-password request for the new wrapped key failed
	private boolean applyRecoverPassword(BoRecoverPasswordResponse response){
		byte[] decryptedMasterKey;
		// The default provider's flag picks the path. When set, the received key is AES-decrypted
		// with the password secret and the IV buffer; otherwise the base64-decoded bytes are used
		// as the master key.
		if(ProviderDao.getInstance().findDefaultProvider().getEncryptedMasterKey()) {
			decryptedMasterKey = CipherEngine.getInstance().decryptAes(
					PasswordSecretManager.getInstance().getSecret(),
					CryptoUtil.base64Decode(response.getMasterKey()),
					PasswordSecretManager.getInstance().getIvBuffer());
		}else{
			decryptedMasterKey = CryptoUtil.base64Decode(response.getMasterKey());
		}

		if(decryptedMasterKey != null) {

			// The pending password is read and then deleted from settings before it is used, so it
			// is consumed even when the steps below fail.
			String newPass = SettingsDao.getInstance().getNewPass();
			SettingsDao.getInstance().deleteNewPass();

			// Reverses the encryption in requestRecoverPassword, which used the same salt and
			// getIv pair.
			byte[] decryptedNewPass = CipherEngine.getInstance().decryptAes(
					PasswordSecretManager.getInstance().getSalt(),
					CryptoUtil.base64Decode(newPass),
					PasswordSecretManager.getInstance().getIv());
			boolean recovered = false;
			try {
				PasswordSecretManager.getInstance().recoverPassword(decryptedMasterKey, decryptedNewPass);
				PasswordController.getInstance().clearPasswordCallback();
				// recovered turns true only after the change-password request is handed on, so a
				// BluePostBoxError, MqttException or InterruptedException from these calls is
				// logged and the method reports failure.
				PasswordManager.getInstance().requestChangePassword(CryptoFacade.getInstance().getWrappedKey(), true);
				recovered = true;
			} catch (BluePostBoxError bluePostBoxError) {
				LoggingUtil.error(TAG, bluePostBoxError.getMessage());
			} catch (MqttException e) {
				LoggingUtil.error(TAG, e.getMessage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return recovered;
		}else{
			return false;
		}
	}

	/**
	 * Deletes only the pending new password from settings; the status record and its history stay
	 * as they are.
	 */
	public void revertRecoverPassword(){
		SettingsDao.getInstance().deleteNewPass();
	}

	/**
	 * These predicates map server return codes to the branches of processRecoverPasswordMessage.
	 */
	private boolean isCompleted(int returnCode){
		return returnCode == 0;
	}

	private boolean isWaitingForVerificationCode(int returnCode){
		return returnCode == 100;
	}

	private boolean isBadVerificationCode(int returnCode){
		return returnCode == 14;
	}

	private boolean isVerificationCodeExpired(int returnCode){
		return returnCode == 15;
	}

	private static boolean isUpgradeRequired(int returnCode) {
		return returnCode == 13;
	}

	public RecoverPasswordStatus requestRecoverPassword(RegistrationData data, String password)
			throws MqttException, BluePostBoxError, InterruptedException {
		// Only the latest record is checked. A record that is neither completed nor failed, such
		// as one waiting for a verification code, blocks a new start.
		RecoverPasswordStatus recoverPasswordStatus = RecoverPasswordStatusDao.getInstance().findLatest();
		if (recoverPasswordStatus != null && !recoverPasswordStatus.isCompleted() && !recoverPasswordStatus.isFailed()) {
			LoggingUtil
					.error(TAG,
							".recoverPassword() - new recover password action called, recover password already in progress");
			throw BluePostBoxError.recoverPasswordAlreadyInProgressError();
		}

		// With a null password nothing new is stored, so whatever pending password is already in
		// settings is the one a completed recovery applies.
		if(password != null) {
			// A recovery runs while the password is forgotten (locked), so the pending password is
			// kept under the stored salt, not under the locked secret.
			String encryptedNewPass = CryptoUtil.base64Encode(CipherEngine.getInstance().encryptAes(
					PasswordSecretManager.getInstance().getSalt(),
					password.getBytes(Charset.forName("UTF-8")),
					PasswordSecretManager.getInstance().getIv()));
			SettingsDao.getInstance().setNewPass(encryptedNewPass);
		}

		// The correlation id generated here keys the new record, and processRecoverPasswordMessage
		// later uses it to find that record.
		String providerId = ProviderService.getInstance().getCurrentProvider().getProviderID();
		String clientId = RegistrationStatusDao.getInstance().getClientIdForProvider(providerId);
		String correlationId = NetworkUtils.getInstance().generateCorrelationId();
		JSONObject recoverJSONBodyParams = NetworkUtils.getInstance().getBodyParamsForRecoverPasswordCall(providerId, clientId, correlationId, data);
		// This check runs after the pending password is stored, so when the client is disconnected
		// the password stays in settings while the call throws.
		if (!MqttClientManager.getInstance().isMqttConnected()) {
			throw BluePostBoxError.networkConnectError();
		}
		LoggingUtil.debug(TAG, ".recoverPassword() .json: " + recoverJSONBodyParams.toString());
		boolean success = PublishManager
				.getInstance()
				.publishToTopic(TopicFactory.getRecoverPasswordTopic_Publish(), recoverJSONBodyParams.toString(), 2);
		RecoverPasswordStatus newRecoverPasswordStatus = null;
		// After a successful publish, the previous record and its history rows are removed first,
		// so the new Started record replaces them.
		if (success) {
			if (recoverPasswordStatus != null) {
				RecoverPasswordStatusDao.getInstance().delete(recoverPasswordStatus);
				HistoryTable.getInstance().deleteHistory(recoverPasswordStatus.getCorrelationId());
			}
			newRecoverPasswordStatus = new RecoverPasswordStatus();
			newRecoverPasswordStatus.setRecoverPasswordStep("Started");
			newRecoverPasswordStatus.setCorrelationId(correlationId);
			newRecoverPasswordStatus.setStartedDate(DateUtils.getNowDateTime());
			newRecoverPasswordStatus.setDate(DateUtils.getNowDateTime());
			newRecoverPasswordStatus.setClientId(clientId);
			newRecoverPasswordStatus.setProviderId(providerId);
			RecoverPasswordStatusDao.getInstance().save(newRecoverPasswordStatus);
			HistoryTable.getInstance().insertRecoverPasswordStatus(newRecoverPasswordStatus);
		} else {
			// When the publish fails, no record is created or deleted and newRecoverPasswordStatus
			// stays null.
			throwExceptionWhenPublishFailed();
		}
		return newRecoverPasswordStatus;
	}

	public RecoverPasswordStatus requestResendRecoverVerificationCode() throws BluePostBoxError,
			MqttException, InterruptedException
	{
		// Works on the latest record and reuses its provider, client and correlation ids, so the
		// resend carries the original recovery's ids.
		RecoverPasswordStatus recoverPasswordStatus = RecoverPasswordStatusDao.getInstance().findLatest();
		if(recoverPasswordStatus == null) throw BluePostBoxError.missingDbRecoverStatusError();
		// Two guards apply: the record must allow a resend, and it must not already be waiting for
		// a resend answer.
		if(!recoverPasswordStatus.isResendVerificationCodeRequestAllowed()){
			throw BluePostBoxError.requestResendVerificationCodeNotAllowed();
		}
		if(recoverPasswordStatus.isWaitingForResendVerificationCodeRequestResponse()){
			throw BluePostBoxError.duplicatedResendVerificationCodeRequest();
		}
		JSONObject resendJSONBodyParams = NetworkUtils.getInstance().getBodyParamsForRecoverResendVerificationCodeCall(recoverPasswordStatus.getProviderId(),
				recoverPasswordStatus.getClientId(),
				recoverPasswordStatus.getCorrelationId());
		boolean success = PublishManager.getInstance().publishToTopic(TopicFactory.getResendVerificationCodeTopic_Publish(), resendJSONBodyParams.toString(), 2);
		if(success) {
			// The step is saved, but no history row is added for it, unlike the steps set in
			// processRecoverPasswordMessage.
			recoverPasswordStatus.setRecoverPasswordStep("WaitForResendVerificationCodeRequestResponse");
			RecoverPasswordStatusDao.getInstance().save(recoverPasswordStatus);
		}else{
			throwExceptionWhenPublishFailed();
		}
		LoggingUtil.debug(TAG, ".requestResendVerificationCode success");
		return  recoverPasswordStatus;
	}

	public RecoverPasswordStatus requestVerifyRecoverPassword(String verificationCode, String correlationId) throws MqttException, BluePostBoxError, InterruptedException {

		// Provider and client ids come from the current provider, while the record itself is
		// looked up by the caller's correlation id.
		String providerId = ProviderService.getInstance().getCurrentProvider().getProviderID();
		String clientId = RegistrationStatusDao.getInstance().getClientIdForProvider(providerId);
		JSONObject verifyJSONBody = NetworkUtils.getInstance().getBodyParamsForVerifyRecoverPasswordCall(providerId,
				clientId,
				correlationId,
				verificationCode);

		if (!MqttClientManager.getInstance().isMqttConnected()) {
			throw BluePostBoxError.networkConnectError();
		}

		// The waiting step is saved before publishing, so it cannot overwrite the server's answer,
		// which is processed while this waits on the lock.
		RecoverPasswordStatus mRecoverPasswordStatus = RecoverPasswordStatusDao.getInstance().findByCorrelationId(correlationId);
		mRecoverPasswordStatus.setRecoverPasswordStep("WaitingForVerificationCodeResponse");
		mRecoverPasswordStatus.setDate(DateUtils.getNowDateTime());
		mRecoverPasswordStatus.setVerificationCode(verificationCode);
		RecoverPasswordStatusDao.getInstance().save(mRecoverPasswordStatus);

		boolean success = PublishManager
					.getInstance()
					.publishToTopic(TopicFactory.getRecoverPasswordVerify_Publish(), verifyJSONBody.toString(), 2);

		// Both lock calls run even when the publish failed, and that failure is raised only after
		// lock() returns.
		lock.reset();
		lock.lock();

		if(!success) {
			throwExceptionWhenPublishFailed();
		}

		return mRecoverPasswordStatus;
	}

	public void processRecoverPasswordResponse(final String message, final long messageId){
		// The task id is built from the message id, so a message delivered again while its task is
		// still registered is not processed twice.
		final String taskId = StrUtils.getString("a_p_m_", messageId);
		if(!BluePostBoxTask.containsTask(taskId))
			new BluePostBoxTask(taskId, BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {
				@Override
				public RecoverPasswordStatus executeInBackground() throws Exception {
					return RecoverPasswordManager.this.processRecoverPasswordMessage(message);
				}}, new IDataReceiver() {
				@Override
				public void onReceiveResult(BluePostBoxTaskResponse baseResponse) {
					// Only a result carrying an error marks the message as processed here, while
					// the controller is notified of every result.
					if(baseResponse.getError() != null){
						UnprocessedMessagesManager.getInstance().markMessageAsProcessed(messageId);
					}
					PasswordController.getInstance().onRecoverPasswordResponseReceived(baseResponse);
				}})
					.executeOnExecutor(BluePostBoxTask.BACKGROUND_EXECUTOR);
	}

	/**
	 * Created lazily by the synchronized getter, which gives callers one shared manager.
	 */
	private static RecoverPasswordManager instance = null;
	public static synchronized RecoverPasswordManager getInstance() {
		if (instance == null)
			instance = new RecoverPasswordManager();

		return instance;
	}
}
