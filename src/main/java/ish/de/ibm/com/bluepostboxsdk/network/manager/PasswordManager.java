/*
 * Handles the user's password for the SDK: setting or changing it locally, sending a
 * change-password request to the server over MQTT, and processing the server's reply.
 * requestChangePassword reads the current provider and builds one of two request bodies: if the
 * provider's master key is encrypted, the password and master key are encrypted and signed;
 * otherwise the password is only base64-encoded. The reply goes through
 * processChangePasswordResponse, which parses it on a BluePostBoxTask and passes the task response
 * to PasswordController. Callers share one lazily created instance.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.service.PasswordController;
import ish.de.ibm.com.bluepostboxsdk.service.ProviderService;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoChangePasswordResponse;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

/**
 * manager for password
 *
 */
public class PasswordManager extends BaseManager {
	/**
	 * Shared instance, created on first use by getInstance.
	 */
	private static PasswordManager instance;
	private static final String TAG = PasswordManager.class.getName();

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized PasswordManager getInstance() {
		if (instance == null) {
			instance = new PasswordManager();
		} 
		return instance;
	}

	/**
	 * Runs inside the background task. A non-OK return code throws a server error, and if that
	 * code also signals a required upgrade, a persistent flag is set first. On success nothing is
	 * returned and the reply is only logged.
	 */
	private void processChangePasswordMessage(String json) {
		Gson gson = new Gson();
		BoChangePasswordResponse responseObj = gson.fromJson(json, BoChangePasswordResponse.class);
		
		if (responseObj.getReturnCode()!= RETURN_CODE_OK){
			if (BoChangePasswordResponse.isUpgradeRequired(responseObj.getReturnCode()))
				SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
			throw BluePostBoxError.serverError("change password error", 1241251);
		}

		LoggingUtil.debug(TAG, ".processChangePasswordMessage()" + " .json: " + json);                                                    
	}
	
	/**
	 * The methods in this class only ever return Completed.
	 */
	public static enum SET_PASSWORD_STATUS {
		Unknown, Pending, Completed
	};

	/**
	 * Shared last step of changePassword and setUserPassword. It restores the backup key through
	 * the secret manager and reports Completed without checking any result.
	 */
	private SET_PASSWORD_STATUS requestSetPassword() throws MqttException,
	InterruptedException {
		PasswordSecretManager.getInstance().restoreBackupKey();
		return SET_PASSWORD_STATUS.Completed;
	}

	/**
	 * Changes the local secret before the backup-key restore in requestSetPassword, so the restore
	 * always runs after the new password is in place.
	 */
	public SET_PASSWORD_STATUS changePassword(String oldPassword, String newPassword)
	throws MqttException, InterruptedException {
		PasswordSecretManager.getInstance().changePassword(oldPassword, newPassword);
		return requestSetPassword();
	}
	
	/**
	 * process the change password response received from the server
	 * 
	 * @param json
	 */
	public void processChangePasswordResponse(final String json) {
		// The background step returns null even on success, so the controller learns the outcome
		// from the task response, not from a payload.
		BluePostBoxTask bluePostBoxTask = new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING,
				new IBackgroundExecutor<String>() {
					@Override
					public String executeInBackground() throws Exception {
						processChangePasswordMessage(json);
						return null;
					}
				},
				new IDataReceiver() {
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						PasswordController.getInstance().onChangePasswordResponseReceived(response);
					}
				});
		// Started with execute(), not on the thread-pool executor that ProviderManager uses for
		// its responses.
		bluePostBoxTask.execute();
	}

	/**
	 * send a change password request to the server
	 * 
	 * @param newPasswordBytes
	 * @param publishWithPersistence
	 */
    public void requestChangePassword(byte[] newPasswordBytes, boolean publishWithPersistence) throws MqttException, BluePostBoxError, InterruptedException {

    	// Filled in by exactly one of the two branches below before it is published.
    	JSONObject json;
        String selectedProviderID = ProviderService.getInstance().getCurrentProvider().getProviderID();

        // check if the master key is encrypted
        Boolean isMasterKeyEncrypted = ProviderService.getInstance().getCurrentProvider().getEncryptedMasterKey();

        // In the encrypted case, the new password and the master key (taken from the secret
        // manager's salt) are both RSA-encrypted with the provider's public key and signed with
        // the device's private key. The signatures are base64-encoded, and the encrypted strings
        // are passed on as returned.
        if (isMasterKeyEncrypted) {
            // The client ID comes from the latest registration status stored for this provider.
            String clientID = RegistrationStatusDao.getInstance().getLatestStatusForProvider(selectedProviderID).getClientId();
			
			// Get providerPublicKey
			RSAPublicKey providerPublicKey = KeyManager.getInstance()
					.getProviderPublicKey(selectedProviderID);

            RSAPrivateKey mobilePrivateKey = null;
			// KeyManager is asked for the device key by client ID when one exists. Otherwise it is
			// asked by the correlation ID from the same registration status, with the other
			// identifier passed as null.
			if (clientID != null)
            	// try to retrieve with client ID
            	mobilePrivateKey = KeyManager.getInstance()
            			.getPrivateKey(selectedProviderID, clientID, null);
            else {
                // if not possible, try with correlation ID
                String correlationID = RegistrationStatusDao.getInstance().getLatestStatusForProvider(selectedProviderID).getCorrelationId();
                mobilePrivateKey = KeyManager.getInstance()
                                .getPrivateKey(selectedProviderID, null, correlationID);
            }

        	// Apply Encryption/Signature on password
            // 1: password encryption with providerPublicKey
			String passwordEncrypted = CryptoFacade.getInstance()
					.encryptBytesRsa(newPasswordBytes, providerPublicKey);
            // 2: password signature with mobilePrivateKey
            byte[] passwordSignature = CryptoUtil.signData(newPasswordBytes,
					mobilePrivateKey);

            // Apply Encryption/Signature on masterKey
            // 3: get masterKey
            byte[] masterKey = PasswordSecretManager.getInstance().getSalt();
            // 4: key encryption with providerPublicKey
			String masterKeyEncrypted = CryptoFacade.getInstance()
					.encryptBytesRsa(masterKey, providerPublicKey);
            // 5: key signature with mobilePrivateKey
			byte[] masterKeySignature = CryptoUtil.signData(masterKey,
					mobilePrivateKey);

            // get the JSON object for the change secured password call
            json = NetworkUtils.getInstance().getBodyParamsForChangePasswordCallEncryptedMasterKey(
                    passwordEncrypted, CryptoUtil.base64Encode(passwordSignature),
                    masterKeyEncrypted, CryptoUtil
                    .base64Encode(masterKeySignature));
        } else {
            // Without an encrypted master key, the password is sent only base64-encoded, with no
            // encryption or signature.
            json = NetworkUtils.getInstance().getBodyParamsForChangePasswordCall(
					CryptoUtil.base64Encode(newPasswordBytes));
        }
        LoggingUtil.debug(TAG, ".changePassword() .isMasterKeyEncrypted: " + isMasterKeyEncrypted);

    	// The connection is checked after the body is built, so a disconnected client still does
    	// the crypto work and then throws a network connect error before publishing.
    	if (!MqttClientManager.getInstance().isMqttConnected())
    		throw BluePostBoxError.networkConnectError();
    	// Both paths publish at QoS 2. The persistent path checks no result, while the direct path
    	// throws through throwExceptionWhenPublishFailed when publishing returns false.
    	if (publishWithPersistence) {
        	PublishManager.getInstance().publishToTopicWithPersistence(TopicFactory.getChangePasswordTopic_Publish(),
        			json.toString(),
                    2);
    	}
    	else {
    		boolean response = PublishManager.getInstance().publishToTopic(TopicFactory.getChangePasswordTopic_Publish(),
    				json.toString(),
                    2);
    		if (!response) {
    			throwExceptionWhenPublishFailed();
    		}
    	}
    }

	/**
	 * set the user password
	 *
	 */
	public SET_PASSWORD_STATUS setUserPassword(String password)
			throws MqttException, InterruptedException {
		// Stores the password locally first, then runs the same backup-key restore that
		// changePassword uses.
		PasswordSecretManager.getInstance().setPassword(password);
		return requestSetPassword();
	}
}
