/*
 * Entry point for password operations: set, change, remove, login and lock, the recover-password
 * flow, and checking whether a password is needed. Requests that talk to the server run as
 * BluePostBoxTask jobs on the AsyncTask thread pool. Inputs are validated first; preconditions are
 * checked either before the task starts (callback forms) or inside the background step (throwing
 * forms). The latest PasswordCallback and RecoverPasswordCallback are kept in fields, and the
 * response interface methods report to those fields, so a new call redirects where earlier, still
 * pending results are reported. remove, login, hasUserPassword, lockSecurity and
 * getRecoverPasswordStatus run on the caller's thread.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordRequiredCallBack;
import ish.de.ibm.com.bluepostboxsdk.client.RecoverPasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask.ACTION_TYPE;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.database.RecoverPasswordStatusDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;
import ish.de.ibm.com.bluepostboxsdk.network.IPasswordResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IRecoverResendVerificationCodeResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PasswordManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.PasswordManager.SET_PASSWORD_STATUS;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RecoverPasswordManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.UnprocessedMessagesManager;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.validation.DataValidator;
import ish.de.ibm.com.bluepostboxsdk.validation.ExtraValidator;
import ish.de.ibm.com.bluepostboxsdk.validation.RegistrationValidator;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import org.eclipse.paho.client.mqttv3.MqttException;

public class PasswordController extends BaseController implements
        IPasswordResponseReceived, IRecoverResendVerificationCodeResponseReceived {

    /**
     * Created lazily by the synchronized getInstance.
     */
    private static PasswordController instance = null;
    private static final String TAG = PasswordController.class.getName();
    /**
     * Set by setUserPassword, changePassword, removeUserPassword and login; read by
     * onChangePasswordResponseReceived; cleared by clearPasswordCallback.
     */
    private PasswordCallback passwordCallback;
    /**
     * Set by recoverPassword, verifyRecoverPassword and setRecoverPasswordCallback; read by
     * notifyRecoverPasswordStatus, onRecoverPasswordResponseReceived and the receiver in
     * recoverPassword. resendRecoveryVerificationCode does not store its callback here.
     */
    private RecoverPasswordCallback recoverPasswordCallback;

    public static synchronized PasswordController getInstance() {
        if (instance == null)
            instance = new PasswordController();
        return instance;
    }

    /**
     * Request recover password flow for setting a new user password
     *
     * @param registrationData      the registration data
     * @param recoveryPasswordEmail the value sent with the recover password request
     * @param recoverPasswordCallback the callback to be notified about the outcome of the operation
     * @throws BluePostBoxError indicates that there was a problem when trying to recover the user's password
     */
    public BluePostBoxTask recoverPassword(final RegistrationData registrationData, final String recoveryPasswordEmail,
                                           final RecoverPasswordCallback recoverPasswordCallback) throws BluePostBoxError {
        // Stays null and no task starts when validation fails, so callers must handle a null
        // return.
        BluePostBoxTask task = null;
        if (DataValidator.checkNotNullObjects(recoverPasswordCallback, registrationData) &&
                DataValidator.checkNotEmptyStrings(recoverPasswordCallback, new String[]{recoveryPasswordEmail})) {

            this.recoverPasswordCallback = recoverPasswordCallback;

    		task = new BluePostBoxTask("action_request_recover_password", 
    				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
                    new IBackgroundExecutor() {
    					
    					@Override
    					public Object executeInBackground() throws Exception {
    						RecoverPasswordStatus recoverPasswordStatus = null;
							// Each check either passes (true, true, false) or throws, so the
							// manager call is reached whenever no exception occurs; the upgrade
							// check is made only in this recover flow.
							if (checkInitialization() && checkNetworkAndMqttConnected() && !throwIfUpgradeRequired()) {
								recoverPasswordStatus = RecoverPasswordManager.getInstance().requestRecoverPassword(registrationData, recoveryPasswordEmail);
							}
    						return recoverPasswordStatus;
    					}
    				}, new IDataReceiver() {
    					
    					@Override
    					public void onReceiveResult(BluePostBoxTaskResponse response) {
    						// Reads the field rather than the parameter, so if another call
    						// replaced the callback in the meantime, the newer callback gets this
    						// result.
    						if (PasswordController.this.recoverPasswordCallback != null) {
    							if(response != null && response.getError() != null) {
    								PasswordController.this.recoverPasswordCallback.onFailure(response.getError());
    							} else {
    								Response<RecoverPasswordStatus> processedResponse = new Response<RecoverPasswordStatus>();
    								processedResponse.setBody((RecoverPasswordStatus) response.getBody());
    								PasswordController.this.recoverPasswordCallback.onSuccess(processedResponse);
    							}
    						}
    					}
    				});
    		// running on multiple threads
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
		return task;
	}	
	
	public BluePostBoxTask changePassword(final String currentUserPassword,
			final String newUserPassword,
			final PasswordCallback passwordCallback) {
		BluePostBoxTask task = null;
		// Callback forms of the checks report their own failure, so no task is created and null is
		// returned. The callback field is stored only after the checks pass.
		if (ExtraValidator.checkNotEmptyStrings(passwordCallback, new String[]{currentUserPassword, newUserPassword})) {
			if (checkInitializationWithCallback(passwordCallback) && !checkUpgradeRequired(passwordCallback)) {
		        this.passwordCallback = passwordCallback;
		        task = new BluePostBoxTask("action_change_user_password",
	        		ACTION_TYPE.INTERNAL_PROCESSING,
		            new IBackgroundExecutor() {
		                public String changeUserPassword() throws MqttException, InterruptedException {
		                    PasswordManager passwordService = PasswordManager.getInstance();
		                    // The status enum travels as its name string and is parsed back with
		                    // valueOf in the receiver.
		                    SET_PASSWORD_STATUS status = passwordService.changePassword(currentUserPassword, newUserPassword);
		                    return status.toString();
		                }

						@Override
						public Object executeInBackground() throws Exception {
							return changeUserPassword();
						}
		            },
		            new IDataReceiver() {
		                public void onReceiveResult(BluePostBoxTaskResponse response) {
		                	// This is the method parameter, not the field, so this task always
		                	// reports to the caller that started it.
		                	if(passwordCallback != null) {
			                    // An error takes precedence. Otherwise the body is parsed back
			                    // into a status, and only Completed produces a success here; any
			                    // other status produces no callback from this receiver.
			                    if (response != null && response.getError() != null) {
			                        passwordCallback.onFailure(response.getError());
			                    } else if (SET_PASSWORD_STATUS.valueOf((String) response.getBody()).equals(SET_PASSWORD_STATUS.Completed)) {
			                    			Response<String> passwordResponse = new Response<String>();
			                    			passwordResponse.setBody("OK");
			                    			passwordCallback.onSuccess(passwordResponse);
			                        }
		                    }
		                }
		            }
		        );
				// running on multiple threads
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    }
		}
		return task;
	}
	
	/**
	 * Unlike recoverPassword, this needs no registration data and makes no upgrade check; its
	 * receiver reports to the parameter, while the field is also set for later responses.
	 */
	public BluePostBoxTask verifyRecoverPassword(final String recoverPasswordSecureCode, final String newUserPassword,
			final RecoverPasswordCallback recoverPasswordCallback) throws BluePostBoxError {
        BluePostBoxTask task = null;
        if (DataValidator.checkNotEmptyStrings(recoverPasswordCallback, new String[]{recoverPasswordSecureCode, newUserPassword})) {
            this.recoverPasswordCallback = recoverPasswordCallback;
            
    		task = new BluePostBoxTask("action_request_verify_recover_password", 
    				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
                    new IBackgroundExecutor() {
    					
    					@Override
    					public Object executeInBackground() throws Exception {
    						RecoverPasswordStatus resendRecoverPasswordStatus = null;
                            // Both checks either return true or throw, so the request is made
                            // whenever neither throws.
                            if (checkInitialization() && checkNetworkAndMqttConnected()) {
                                resendRecoverPasswordStatus = RecoverPasswordManager.getInstance().requestVerifyRecoverPassword(recoverPasswordSecureCode, newUserPassword);
                            }
							return resendRecoverPasswordStatus;
    					}
    				}, new IDataReceiver() {
    					
    					@Override
    					public void onReceiveResult(BluePostBoxTaskResponse response) {
    						if (recoverPasswordCallback != null) {
    							// The response is dereferenced without a null check here, unlike
    							// in the other receivers.
    							if(response.getError() != null) {
    								recoverPasswordCallback.onFailure(response.getError());
    							} else {
    								Response<RecoverPasswordStatus> processedResponse = new Response<RecoverPasswordStatus>();
    								processedResponse.setBody((RecoverPasswordStatus) response.getBody());
    								recoverPasswordCallback.onSuccess(processedResponse);
    							}
    						}
    					}
    				});
    		// running on multiple threads
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return task;
	}

    /**
     * Call this method to check if the user is required to provide the password when unlocking the SDK.
     * @param callBack notified whether a password is required
     */
    public void checkPasswordRequired(final PasswordRequiredCallBack callBack) {
    	// Runs synchronously: getting the security token without an error means no password is
    	// needed, and an error carrying the password-required code means one is; any other error
    	// code produces no callback at all.
    	try {
    		SecurityManager.getInstance().getSecurityToken();
    		callBack.passwordIsNotRequired();
    	} catch (BluePostBoxError e) {
			if(e.getErrorCode() == ErrorManager.getSecurityPasswordRequiredErrorCode()) {
				callBack.passwordIsRequired(e);
			}
		}
    }
    
	/**
	 * The callback is used only by this task's receiver and is not stored, so later pushed status
	 * updates go to the recover callback field instead.
	 */
	public void resendRecoveryVerificationCode(final RecoverPasswordCallback callback) {
    	new BluePostBoxTask("action_request_resend_recover_verification_code", 
				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST, new IBackgroundExecutor() {
					
					@Override
					public Object executeInBackground() throws Exception {
						RecoverPasswordStatus resendRecoverPasswordStatus = null;
                        if (checkInitialization() && checkNetworkAndMqttConnected()) {
                            resendRecoverPasswordStatus = RecoverPasswordManager.getInstance().requestResendRecoverVerificationCode();
                        }
						return resendRecoverPasswordStatus;
					}
				}, new IDataReceiver() {
					
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						if (callback != null) {
							if(response != null && response.getError() != null) {
								callback.onFailure(response.getError());
							} else {
								Response<RecoverPasswordStatus> processedResponse = new Response<RecoverPasswordStatus>();
								processedResponse.setBody((RecoverPasswordStatus) response.getBody());
								callback.onSuccess(processedResponse);
							}
						}
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Does nothing when no recover callback has been stored.
	 */
	public void notifyRecoverPasswordStatus(RecoverPasswordStatus status) {
		if (recoverPasswordCallback != null) {
			Response<RecoverPasswordStatus> processedResponse = new Response<RecoverPasswordStatus>();
			processedResponse.setBody(status);
			recoverPasswordCallback.onSuccess(processedResponse);
		}
	}
	
	/**
	 * On error the stored keys are reset before the failure is reported; on success the backup key
	 * is restored before the fixed "OK" body is reported. The response must not be null.
	 */
	@Override
	public void onChangePasswordResponseReceived(BluePostBoxTaskResponse response) {
        if (passwordCallback != null) {
            if (response.getError() != null) {
                LoggingUtil.error(TAG, ".processChangePasswordResponse() Exception occurred when processing change password response. Message: " + response.getError().getMessage());
                PasswordSecretManager.getInstance().resetStoredKeys();
                passwordCallback.onFailure(response.getError());
            } else {
            	PasswordSecretManager.getInstance().restoreBackupKey();

	            Response<String> changePasswordResponse = new Response<String>();
	            changePasswordResponse.setBody("OK");
	            passwordCallback.onSuccess(changePasswordResponse);
            }
        }
	}
	
	@Override
	public void onRecoverPasswordResponseReceived(BluePostBoxTaskResponse response) {
		// The body is cast to RecoverPasswordStatus, so another body type would throw
		// ClassCastException.
		if (recoverPasswordCallback != null) {
            if (response.getError() != null) {
                LoggingUtil.error(TAG, ".onRecoverPasswordResponseReceived() Exception occurred when processing recover password response. Message: " + response.getError().getMessage());
                recoverPasswordCallback.onFailure(response.getError());
            } else {
                LoggingUtil.error(TAG, ".onRecoverPasswordResponseReceived() onSuccess");
	            Response<RecoverPasswordStatus> processedResponse = new Response<RecoverPasswordStatus>();
	            processedResponse.setBody((RecoverPasswordStatus) response.getBody());
	            recoverPasswordCallback.onSuccess(processedResponse);
            }
        }
	}
	
	@Override
	public void onResendVerificationCodeResponseReceived(Object body) {
		// Sends pushed status through the recover callback field, not through the callback passed
		// to resendRecoveryVerificationCode.
		notifyRecoverPasswordStatus((RecoverPasswordStatus) body);
	}
	
	/**
	 * Lets a caller attach a recover callback without starting a request, so it can receive status
	 * passed to notifyRecoverPasswordStatus.
	 */
	public void setRecoverPasswordCallback(RecoverPasswordCallback recoverPasswordCallback) {
		this.recoverPasswordCallback = recoverPasswordCallback;
	}	
	
	/**
	 * Clears the stored password callback.
	 */
	public void clearPasswordCallback() {
		// After this call, onChangePasswordResponseReceived does nothing until another operation
		// stores a callback.
		passwordCallback = null;
	}

    /**
     * Set the password for the user of the app.
     *
     * @param password the user's password
     * @param passwordCallback the callback to be notified about the outcome of the operation
     */
    public void setUserPassword(final String password, final PasswordCallback passwordCallback) {
        if (DataValidator.checkNotEmptyStrings(passwordCallback, new String[]{password})) {
            // Stored before the checks, unlike in changePassword, so the callback stays in place
            // even when initialization or the upgrade check fails.
            this.passwordCallback = passwordCallback;
            if (checkInitializationWithCallback(passwordCallback) && !checkUpgradeRequired(passwordCallback)) {
                // The task is not returned, so callers cannot cancel or wait on it.
                new BluePostBoxTask("action_set_user_password",
                        ACTION_TYPE.INTERNAL_PROCESSING,
                        new IBackgroundExecutor() {
                            public String setPassword() throws MqttException, InterruptedException {
                                PasswordManager passwordService = PasswordManager.getInstance();
                                SET_PASSWORD_STATUS status = passwordService.setUserPassword(password);
                                return status.toString();
                            }

                            @Override
                            public Object executeInBackground() throws Exception {
                                return setPassword();
                            }
                        },
                        new IDataReceiver() {
                            public void onReceiveResult(BluePostBoxTaskResponse response) {
                                if (passwordCallback != null) {
                                    if (response != null && response.getError() != null) {
                                        passwordCallback.onFailure(response.getError());
                                    } else if (SET_PASSWORD_STATUS.valueOf((String) response.getBody()).equals(SET_PASSWORD_STATUS.Completed)) {
                                        Response<String> passwordResponse = new Response<String>();
                                        passwordResponse.setBody("OK");
                                        passwordCallback.onSuccess(passwordResponse);
                                    }
                                }
                            }
                        }
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Removes the user password.
     *
     * @param password the current user's password
     */
    public void removeUserPassword(String password, final PasswordCallback callback) {
        // Runs synchronously on the caller's thread and, unlike setUserPassword, makes no upgrade
        // check.
        if (DataValidator.checkNotEmptyStrings(callback, new String[]{password})) {
        	this.passwordCallback = callback;
        	if(checkInitializationWithCallback(callback)) {
	            try {
	                // A BluePostBoxError thrown here becomes onFailure; any other exception
	                // propagates to the caller.
	                PasswordSecretManager.getInstance().removePassword(password);
	                if (callback != null) {
	                    Response<String> passwordResponse = new Response<String>();
	                    passwordResponse.setBody("User password removed successfully");
	                    callback.onSuccess(passwordResponse);
	                }
	            } catch (BluePostBoxError e) {
	            	LoggingUtil.error(TAG, "Exception: " + e.getMessage());
	                if (callback != null) {
	                    callback.onFailure(e);
	                }
	            }
        	}
        }
    }

    /**
     * Check if the user password has already been set.
     *
     * @return true if the user password is set, false otherwise
     * @throws BluePostBoxError indicates there was a problem with getting to know if the user password is set
     */
    public boolean hasUserPassword() throws BluePostBoxError {
        // Its return value is ignored because it either returns true or throws.
        checkInitialization();
        return CryptoFacade.getInstance().isPasswordSet();
    }

    /**
     * Lock the security module
     *
     * @throws BluePostBoxError indicates there was a problem when locking the security module
     */
    public void lockSecurity() throws BluePostBoxError {
        checkInitialization();
        CryptoFacade.getInstance().lock();
    }

    /**
     * Login user by specifying the password
     *
     * @param password the user's password
     * @param callback to notify caller with the status of the operation
     */
    public void login(String password, final PasswordCallback callback) {
        // Uses RegistrationValidator rather than DataValidator; unlocking runs synchronously on
        // the caller's thread.
        if (RegistrationValidator.checkNotEmptyStrings(callback, new String[]{password})) {
        	this.passwordCallback = callback;
        	if(checkInitializationWithCallback(callback)) {
	            try {
	                CryptoFacade.getInstance().unlock(password);
	                if (callback != null) {
	                    Response<String> passwordResponse = new Response<String>();
	                    passwordResponse.setBody("Login successful!");
	                    callback.onSuccess(passwordResponse);
	                }
	                
	                // Success is reported before queued unprocessed messages are handled, so the
	                // caller hears the login result without waiting for that step.
	                UnprocessedMessagesManager.getInstance().tryToProcessUnprocessedMessages();
	            } catch (BluePostBoxError e) {
	                LoggingUtil.error(TAG, "Exception: " + e.getMessage());
	                if (callback != null) {
	                    callback.onFailure(e);
	                }
	            }
        	}
        }
    }

    /**
     * Returns the latest stored recover password status
     * @return RecoverPasswordStatus object
     */
    public RecoverPasswordStatus getRecoverPasswordStatus() throws BluePostBoxError {
        // Throws if the SDK is not initialized; otherwise it returns whatever the DAO reports as
        // the latest stored status.
        checkInitialization();
        return RecoverPasswordStatusDao.getInstance().findLatest();
    }
}
