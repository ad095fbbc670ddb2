/*
 * Handles replies to a resend-verification-code request, which can belong to either a registration
 * flow or a password-recovery flow. processResendVerificationCodeResponse parses and applies the
 * reply on the AsyncTask thread pool. processResendVerificationCodeMessage finds the matching
 * stored status by correlation id, updates its step, retries and dates, saves it and adds a
 * history entry. The updated status is wrapped in RegistrationResult or RecoverPasswordResult, so
 * the receiver can tell by type whether to notify RegistrationService or PasswordController.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import com.google.gson.Gson;

import ish.de.ibm.com.bluepostboxsdk.service.PasswordController;
import ish.de.ibm.com.bluepostboxsdk.service.RegistrationService;
import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.RecoverPasswordStatusDao;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoResendVerificationCodeResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;

public class CommonsManager extends BaseManager {
    private static final String TAG = CommonsManager.class.getName();

    private static CommonsManager instance;

    public static synchronized CommonsManager getInstance() {
        if (instance == null) {
            instance = new CommonsManager();
        }
        return instance;
    }

    /**
     * Returns null when the reply belongs to neither flow. In that case nothing is written and the
     * receiver notifies nobody.
     */
    private ResultHolder processResendVerificationCodeMessage(String message) throws BluePostBoxError {
        ResultHolder resultHolder = null;
        final BoResendVerificationCodeResponse response = new Gson().fromJson(message, BoResendVerificationCodeResponse.class);
        // The upgrade check comes before any flow handling, so an upgrade code throws without
        // updating any stored status.
        if (BoResendVerificationCodeResponse.isUpgradeRequired(response.getReturnCode())) {
            SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
            throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
        }
        if (response.isRegistrationPasswordProcess()) {
            //- Case 1 Registration Password process

            LoggingUtil.debug(TAG, ".processResendVerificationCodeMessage as registration response");

            RegistrationStatusDetailed registrationStatus = RegistrationStatusDao.getInstance().getStatusByCorrelationId(response.getCorrelationId());
            // A reply whose correlation id matches no stored registration raises an error; it is
            // not ignored.
            if (registrationStatus == null) {
                throw BluePostBoxError.missingDbRegistrationStatusError();
            }
            registrationStatus.setReturnCode(response.getReturnCode());
            registrationStatus.setReturnMessage(response.getReturnMessage());
            registrationStatus.setDate(DateUtils.getNowDateTime());

            // Other non-OK codes do not throw. They are recorded on the status and set the step to
            // Fail, so the failure reaches listeners as a delivered status.
            if (response.getReturnCode() == RETURN_CODE_OK) {

                registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.WaitingForVerificationCode);
                // On success the retry count is reset to the provider's two-step maximum and the
                // started date is set to now, so retries and timing start over from this resend.
                registrationStatus.setNrAvailableRetries(ProviderInfoDao.getInstance().getMaxRetriesTwoStep(registrationStatus.getProviderId()));
                registrationStatus.setStartedDate(DateUtils.getNowDateTime());
            } else {
                registrationStatus.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Fail);
            }
            // The status row is updated first, and then a history record with the same values is
            // inserted.
            RegistrationStatusDao.getInstance().updateStatus(registrationStatus);
            HistoryTable.getInstance().insertRegistrationStatus(registrationStatus);
            resultHolder = new RegistrationResult(registrationStatus);
        } else {
            if (response.isRecoverPasswordProcess()) {
                //- Case 2 Password recovery process

                LoggingUtil.debug(TAG, ".processResendVerificationCodeMessage as recover response");

                RecoverPasswordStatus recoverPasswordStatus = RecoverPasswordStatusDao.getInstance().findByCorrelationId(response.getCorrelationId());
                if (recoverPasswordStatus == null) {
                    throw BluePostBoxError.missingDbRecoverStatusError();
                }

                recoverPasswordStatus.setDate(DateUtils.getNowDateTime());
                recoverPasswordStatus.setReturnCode(response.getReturnCode());
                recoverPasswordStatus.setReturnMessage(response.getReturnMessage());

                // Follows the same outcome rule as the registration case, but the steps here are
                // plain strings, "WaitingForVerificationCode" or "Failed".
                if (response.getReturnCode() == RETURN_CODE_OK) {

                    recoverPasswordStatus.setRecoverPasswordStep("WaitingForVerificationCode");
                    recoverPasswordStatus.setNrAvailableRetries(ProviderInfoDao.getInstance().getMaxRetriesTwoStep(recoverPasswordStatus.getProviderId()));
                    recoverPasswordStatus.setStartedDate(DateUtils.getNowDateTime());
                } else {
                    recoverPasswordStatus.setRecoverPasswordStep("Failed");
                }
                RecoverPasswordStatusDao.getInstance().update(recoverPasswordStatus);
                HistoryTable.getInstance().insertRecoverPasswordStatus(recoverPasswordStatus);
                resultHolder = new RecoverPasswordResult(recoverPasswordStatus);
            }
        }
        return resultHolder;
    }

    /**
     * The receiver logs an error when one is present and then dispatches on the body's type. A
     * null response, or a body of neither wrapper type, produces no notification.
     */
    public void processResendVerificationCodeResponse(final String responseBody) {
        IBackgroundExecutor executor = new IBackgroundExecutor() {
            public ResultHolder processMessage() throws Exception {
                return CommonsManager.this.processResendVerificationCodeMessage(responseBody);
            }

            @Override
            public Object executeInBackground() throws Exception {
                return processMessage();
            }
        };
        new BluePostBoxTask("", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING, executor, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                if (response != null && response.getError() != null) {
                    LoggingUtil.error(TAG, ".processResendVerificationCodeResponse error " + response.getError().getMessage());
                }
                if (response != null && response.getBody() instanceof RegistrationResult) {
                    RegistrationService.getInstance().deliverRegistrationStatus(((RegistrationResult) response.getBody()).getValue());
                } else if (response != null && response.getBody() instanceof RecoverPasswordResult) {
                    PasswordController.getInstance().notifyRecoverPasswordStatus(((RecoverPasswordResult) response.getBody()).getValue());
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Generic wrapper whose subclasses serve as type tags for the receiver's instanceof dispatch.
     * Because these are inner classes, each instance also holds a reference to its CommonsManager.
     */
    private class ResultHolder<T> {
        public final T value;

        public ResultHolder(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    private class RegistrationResult extends ResultHolder<RegistrationStatus> {
        public RegistrationResult(RegistrationStatus value) {
            super(value);
        }
    }

    private class RecoverPasswordResult extends ResultHolder<RecoverPasswordStatus> {
        public RecoverPasswordResult(RecoverPasswordStatus value) {
            super(value);
        }
    }
}
