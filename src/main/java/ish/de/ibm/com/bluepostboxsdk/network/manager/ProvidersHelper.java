/*
 * Turns the JSON replies to the register, verify-registration and provider-keys requests into
 * stored registration state. Each process method parses the reply with Gson and passes it to an
 * updateRegistrationStatus overload. That overload finds the saved RegistrationStatusDetailed by
 * correlation id and sets its return code, message and step. It also stores or deletes the app key
 * pair through KeyManager, saves the status and appends it to HistoryTable. Only after all this
 * does the process method decide whether to throw. So a failed reply is already recorded when its
 * error reaches the caller.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderDao;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProviderKeysResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoRegisterResponse;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyHolder;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class ProvidersHelper {
    private static final String TAG = ProvidersHelper.class.getName();

    /**
     * Returns true only when a default provider exists and its master key is encrypted. The latest
     * status of that default provider must also carry the given providerId and correlationId, and
     * CryptoFacade must report a password as set. Any other case gives false.
     */
    private static boolean isChangePasswordCallRequired(String providerId, String clientId, String correlationId) {
        boolean isPasswordChanged = false;
        Provider provider = ProviderDao.getInstance().findDefaultProvider();
        if (provider != null) {
            String defaultProviderId = provider.getProviderID();
            boolean encryptedMasterKey = ProviderDao.getInstance().findDefaultProvider().getEncryptedMasterKey();
            if (encryptedMasterKey) {
                //latest registration status must be the same with status to be checked
                RegistrationStatus status = RegistrationStatusDao.getInstance().getLatestStatusForProvider(defaultProviderId);
                if (status.getProviderId().equals(providerId) &&
                        status.getCorrelationId().equals(correlationId) &&
                        encryptedMasterKey &&
                        CryptoFacade.getInstance().isPasswordSet()) {
                    isPasswordChanged = true;
                }
            }
        }
        return isPasswordChanged;
    }

    public static boolean isRegistrationBadVerificationCode(int returnCode) {
        return returnCode == 14;
    }

    /**
     * Return codes 0, 100, 14 and 15 each have their own registration step, so only other codes
     * count as errors. For example, 14 gives false and 3 gives true.
     */
    private static boolean isRegistrationErrorCode(int returnCode) {
        return !isReturnCodeOk(returnCode)
                && !isRegistrationWaitingForVerificationCode(returnCode)
                && !isRegistrationBadVerificationCode(returnCode)
                && !isRegistrationExpiredVerificationCode(returnCode);
    }

    public static boolean isRegistrationExpiredVerificationCode(int returnCode) {
        return returnCode == 15;
    }

    private static boolean isRegistrationWaitingForVerificationCode(int returnCode) {
        return returnCode == 100;
    }

    private static boolean isReturnCodeOk(int returnCode) {
        return returnCode == 0;
    }

    /**
     * The status is updated and persisted before the return code is checked. A non-zero code is
     * therefore stored as step Fail, with the app keys deleted, before providerKeysError is
     * thrown.
     */
    protected static RegistrationStatusDetailed processProviderKeysResponse(String responseString)
            throws BluePostBoxError {
        BoProviderKeysResponse response;
        response = new Gson().fromJson(responseString, BoProviderKeysResponse.class);
        RegistrationStatusDetailed regStatus = updateRegistrationStatus(response);
        if (!isReturnCodeOk(response.getReturnCode())) {
            throw BluePostBoxError.providerKeysError(response.getReturnMessage(), response.getReturnCode());
        } else {
            LoggingUtil.debug(TAG, ".processProviderKeysResponse() success ");
        }
        return regStatus;
    }

    /**
     * Never throws because of the return code itself, only through updateRegistrationStatus, for
     * an upgrade-required code or an unknown correlation id. Callers must read the step of the
     * returned status to learn the outcome.
     */
    protected static RegistrationStatusDetailed processRegisterResponse(String responseString)
            throws BluePostBoxError {
        BoRegisterResponse response;
        response = new Gson().fromJson(responseString, BoRegisterResponse.class);
        RegistrationStatusDetailed regStatus = updateRegistrationStatus(response);
        LoggingUtil.debug(TAG, ".processRegisterResponse() success ");
        return regStatus;
    }

    /**
     * Throws serverError for any code except 0, 100, 14 and 15. The new step has already been
     * saved, so a verification error is recorded as Fail before it propagates.
     */
    protected static RegistrationStatusDetailed processVerifyRegistrationResponse(String responseString)
            throws BluePostBoxError {
        BoRegisterResponse response;
        response = new Gson().fromJson(responseString, BoRegisterResponse.class);
        RegistrationStatusDetailed regStatus = updateRegistrationStatus(response);
        if (isRegistrationErrorCode(response.getReturnCode())) {
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        } else {
            LoggingUtil.debug(TAG, ".processVerifyRegistrationResponse() success ");
        }
        return regStatus;
    }

    /**
     * Decrypts the key pair sent by the server with the client key saved earlier for this
     * registration. It returns whether the pair was parsed and stored under the given provider,
     * client and correlation ids.
     */
    private static boolean updateProviderKeys(String providerId, String clientId, String corelationId, String clientKeyEncrypted, String publicKeyEncrypted, String privateKeyEncrypted) {
        LoggingUtil.debug(TAG, ".updateProviderKeys() entered");

        // The client key is decrypted with the RSA private key already held for this provider and
        // correlation id. The log records only whether a key came back, never its bytes.
        byte[] clientKeyInitial = CryptoFacade.getInstance().decryptBytesRsa(clientKeyEncrypted, KeyManager.getInstance().getPrivateKey(providerId, null, corelationId));
        LoggingUtil.debug(TAG, ".updateProviderKeys() client key decrypted " + String.valueOf(clientKeyInitial != null));
        // Allows up to 63 attempts. The first attempt uses the key as decrypted. After each
        // failure, adjustBytes32 receives the initial key, the key just tried and the current
        // index (0, then 1, and so on). After the 63rd failure the index reaches 63 and the loop
        // ends with decrypted still false.
        int decryptKeyStrategyIndex = 0, maxStrategies = 63;
        boolean decrypted = false;
        byte[] clientKeyDecrypted = clientKeyInitial;
        byte[] privateKeyPkcs8 = null;
        RSAPublicKey publicKey = null;
        RSAPrivateKey privateKey = null;
        while (!decrypted && decryptKeyStrategyIndex < maxStrategies) {
            try {
                byte[] privateKeyBytes = CryptoUtil.base64Decode(privateKeyEncrypted);
                privateKeyPkcs8 = CryptoFacade.getInstance().decryptBytesWithKey(clientKeyDecrypted, privateKeyBytes);
                byte[] publicKeyBytes = CryptoUtil.base64Decode(publicKeyEncrypted);
                publicKeyBytes = CryptoUtil.publicKeyPkcs1ToPkcs8(publicKeyBytes);
                publicKey = CryptoUtil.publicRsaKeyFromBytes(publicKeyBytes);
                privateKey = (RSAPrivateKey) CryptoUtil.pkcs1ToPkcs8PrivateKey(privateKeyPkcs8);
                decrypted = true;
            } catch (Exception e) {
                // retry with an adjusted client key
                clientKeyDecrypted = CryptoUtil.adjustBytes32(clientKeyInitial, clientKeyDecrypted, decryptKeyStrategyIndex);
                decryptKeyStrategyIndex++;
            }
        }

        // Nothing is stored when decryption never produced a key pair; the caller then records the
        // registration as failed.
        if (decrypted) {
            KeyManager.getInstance().storeAppKeys(providerId, clientId, corelationId, publicKey, privateKey);
        } else
            LoggingUtil.debug(TAG, ".updateProviderKeys() unable to decrypt private key");
        return decrypted;
    }

    /**
     * The result depends on the return code. With code 0, the registration is marked Completed,
     * using either the key pair already held or the pair delivered in the reply. Any other code
     * gives Fail and deletes the app keys. Either way the status is persisted and added to
     * history.
     */
    public static RegistrationStatusDetailed updateRegistrationStatus(BoProviderKeysResponse response) {
        // The upgrade flag is set and the error thrown before the database lookup, so no
        // registration status changes for such a code.
        if (BoProviderKeysResponse.isUpgradeRequired(response.getReturnCode())) {
            SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }
        RegistrationStatusDetailed regStatus = RegistrationStatusDao.getInstance().getStatusByCorrelationId(response.getRegistrationCorrelationID());
        if (regStatus == null) {
            LoggingUtil.error(TAG, ".updateRegistrationStatus(providerKeysResponse)  - something went wrong, unable to get registration status for corelation id: " + response.getRegistrationCorrelationID());
            throw BluePostBoxError.missingDbRegistrationStatusError();
        }
        regStatus.setReturnCode(response.getReturnCode());
        regStatus.setReturnMessage(response.getReturnMessage());
        if (isReturnCodeOk(response.getReturnCode())) {
            // When the reply lacks either key, the key pair already held under the provider and
            // correlation id is reused. It is saved again as a KeyHolder that also carries the
            // client id.
            if (StrUtils.isNullOrEmpty(response.getPublicKey()) || StrUtils.isNullOrEmpty(response.getPrivateKey())) {
                //used the previous stored private key
                regStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Completed);
                RSAPrivateKey privateKey = KeyManager.getInstance().getPrivateKey(regStatus.getProviderId(), null, regStatus.getCorrelationId());
                PublicKey publicKey = KeyManager.getInstance().getPublicKey(regStatus.getProviderId(), null, regStatus.getCorrelationId());
                KeyHolder keyHolder = new KeyHolder(regStatus.getProviderId(), regStatus.getClientId(), regStatus.getCorrelationId(), (RSAPublicKey) publicKey, privateKey);
                KeyManager.getInstance().storeKeyEntry (keyHolder);
            }
            else {
                // The correlation id from the reply equals the status's own, since the status was
                // looked up by it. A pair that cannot be decrypted turns a success code into step
                // Fail.
                boolean keysStored = updateProviderKeys(regStatus.getProviderId(), regStatus.getClientId(), response.getRegistrationCorrelationID(), regStatus.getClientKey(), response.getPublicKey(), response.getPrivateKey());
                regStatus.setRegistrationStep(keysStored ? RegistrationStatus.REGISTRATION_STATUS_STEP.Completed : RegistrationStatus.REGISTRATION_STATUS_STEP.Fail);
            }
        } else {
            regStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Fail);
            KeyManager.getInstance().deleteAppKeys(regStatus.getProviderId(), null, regStatus.getCorrelationId());
        }
        RegistrationStatusDao.getInstance().updateStatus(regStatus);
        HistoryTable.getInstance().insertRegistrationStatus(regStatus);
        LoggingUtil.error(TAG, ".updateRegistrationStatus() - successfully. New registration step " + regStatus.getRegistrationStep());
        return regStatus;
    }

    private static RegistrationStatusDetailed updateRegistrationStatus(BoRegisterResponse response) {
        if (BoRegisterResponse.isUpgradeRequired(response.getReturnCode())) {
            SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }

        RegistrationStatusDetailed regStatus = RegistrationStatusDao.getInstance().getStatusByCorrelationId(response.getRegistrationCorrelationID());
        if (regStatus == null) {
            LoggingUtil.error(TAG, ".updateRegistrationStatus() - something went wrong, unable to get registration status for corelation id: " + response.getRegistrationCorrelationID());
            throw BluePostBoxError.missingDbRegistrationStatusError();
        }

        // The client id and client key are overwritten only when the reply carries non-empty
        // values, so an earlier value survives a later reply without them. The client key must be
        // set here, before the updateProviderKeys call below reads it from the status.
        if (!StrUtils.isNullOrEmpty(response.getClientID())) {
            regStatus.setClientId(response.getClientID());
        }
        if (!StrUtils.isNullOrEmpty(response.getClientKey())) {
            regStatus.setClientKey(response.getClientKey());
        }

        //keep the received data, even if the returnCode is checked later
        if (response.getAuthenticationData() != null &&
                !StrUtils.isNullOrEmpty(response.getAuthenticationData().getAccessToken()) &&
                !StrUtils.isNullOrEmpty(response.getAuthenticationData().getRefreshToken()) &&
                response.getAuthenticationData().getExpiresIn() > 0) {
            SharedPreferencesUtil.getInstance().setAccessToken(response.getAuthenticationData().getAccessToken());
            SharedPreferencesUtil.getInstance().setRefreshToken(response.getAuthenticationData().getRefreshToken());
            // Tokens are stored only when the access token, the refresh token and a positive
            // expiry are all present. The expiry is multiplied by 1000, so 3600 is stored as
            // 3600000, beside the receive time taken from System.currentTimeMillis.
            SharedPreferencesUtil.getInstance().setAccessTokenExpiryTime(response.getAuthenticationData().getExpiresIn() * 1000);
            SharedPreferencesUtil.getInstance().setAccessTokenReceivedDate(System.currentTimeMillis());
        }
        regStatus.setReturnCode(response.getReturnCode());
        regStatus.setReturnMessage(response.getReturnMessage());
        regStatus.setDate(DateUtils.getNowDateTime());

        // Code 100 starts two-step registration: it sets the flag and resets the available retries
        // to the maximum configured for this provider.
        if (isRegistrationWaitingForVerificationCode(response.getReturnCode())) {
            regStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForVerificationCode);
            regStatus.seIsTwoStepRegistration(true);
            regStatus.setNrAvailableRetries(ProviderInfoDao.getInstance().getMaxRetriesTwoStep(regStatus.getProviderId()));
        } else if (isReturnCodeOk(response.getReturnCode())) {
            // A success without both keys leaves the registration at WaitingForKeys. The pair can
            // later arrive through processProviderKeysResponse.
            if (StrUtils.isNullOrEmpty(response.getPublicKey()) || StrUtils.isNullOrEmpty(response.getPrivateKey())) {
                regStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForKeys);
            } else {
                boolean keysStored = updateProviderKeys(regStatus.getProviderId(), regStatus.getClientId(), regStatus.getCorrelationId(), regStatus.getClientKey(), response.getPublicKey(), response.getPrivateKey());
                regStatus.setRegistrationStep(keysStored ? RegistrationStatus.REGISTRATION_STATUS_STEP.Completed : RegistrationStatus.REGISTRATION_STATUS_STEP.Fail);
            }
        } else if (isRegistrationBadVerificationCode(response.getReturnCode())) {
            regStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.BadVerificationCode);
            // The retry count is lowered but kept at zero or above. For example, 3 becomes 2 and 0
            // stays 0.
            if (regStatus.getNrAvailableRetries() > 0)
                regStatus.setNrAvailableRetries(regStatus.getNrAvailableRetries() - 1);
            RegistrationStatusDao.getInstance().updateStatus(regStatus);
        } else if (isRegistrationExpiredVerificationCode(response.getReturnCode())) {
            regStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.VerificationCodeExpired);
            RegistrationStatusDao.getInstance().updateStatus(regStatus);
        } else {
            regStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Fail);
        }
        RegistrationStatusDao.getInstance().updateStatus(regStatus);

        HistoryTable.getInstance().insertRegistrationStatus(regStatus);
        LoggingUtil.error(TAG, ".updateRegistrationStatus() - successfully. New registration step " + regStatus.getRegistrationStep());
        return regStatus;
    }
}
