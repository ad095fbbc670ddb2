/*
 * Singleton service behind the SDK's registration calls: it registers the client with providers,
 * verifies, resends codes, deregisters and removes failed registrations, and answers status and
 * history queries. Most asynchronous methods validate their strings with RegistrationValidator,
 * then run a BluePostBoxTask on AsyncTask.THREAD_POOL_EXECUTOR. Each task pairs a background
 * executor with a data receiver. The executor checks initialization (and, for network requests,
 * connectivity and the upgrade state) before calling RegisterManager or the local tables, and the
 * receiver turns the task response into onFailure or onSuccess on the caller's callback. Later
 * replies from the network layer come in through the response-received methods, which answer the
 * callbacks held in fields, so those fields must be set before the reply arrives.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.database.HistoryTable;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderDao;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterCallback;
import ish.de.ibm.com.bluepostboxsdk.client.DeregisterRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.GeneralInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RecoverPasswordHistoryCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationStatusCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.client.VerifyRegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.query.RemoveRegistrationCallback;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask.ACTION_TYPE;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.RecoverPasswordStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;
import ish.de.ibm.com.bluepostboxsdk.network.IDeregisterResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IRegisterResendVerificationCodeResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.IRegisterResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.RegisterManager;
import ish.de.ibm.com.bluepostboxsdk.validation.RegistrationValidator;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONException;

/**
 * Besides its own public operations, it implements the network-layer receiver interfaces, so the
 * same singleton instance both sends requests and gets their later replies.
 */
public class RegistrationService extends BaseController implements
		IDeregisterResponseReceived,
		IRegisterResendVerificationCodeResponseReceived,
		IRegisterResponseReceived {
	/**
	 * Created lazily by getInstance; it is the only instance, so the callback fields below are
	 * shared by every caller.
	 */
	private static RegistrationService instance = null;
	public static final String TAG = RegistrationService.class.getName();

	/**
	 * Single listener for register replies and resent verification codes; setRegistrationCallback
	 * replaces any earlier one, and while it is null those replies are dropped.
	 */
	private RegistrationCallback registrationCallback;
	private DeregisterCallback deregisterCallback;
	/**
	 * Set by removeFailedRegistration each time its validation passes; the later call overwrites
	 * it.
	 */
	private RemoveRegistrationCallback removeRegistrationCallback;
	/**
	 * Held by changeAppIdentifier so onChangeAppIdentifierResponseReceived can answer it after the
	 * publish task has finished.
	 */
	private GeneralInfoCallback generalInfoCallback;

	/**
	 * Synchronized so two threads calling this for the first time at once cannot build two
	 * instances with separate callback fields.
	 */
	public static synchronized RegistrationService getInstance() {
		if (instance == null) {
			instance = new RegistrationService();
		}
		return instance;
	}

	public void setRegistrationCallback(RegistrationCallback callback) {
		this.registrationCallback = callback;
	}

	public void setDeregisterCallback(DeregisterCallback callback) {
		this.deregisterCallback = callback;
	}

	/**
	 * Register with a particular provider.
	 * @param providerID
	 * @param isDefaultProvider
	 * @param registrationData
	 * @param callback - returns registration status object
	 */
	public void registerWithProvider(
			final String providerID,
			final boolean isDefaultProvider,
			final RegistrationData registrationData,
			final RegistrationRequestCallback callback) {
		// When validation fails no task is created; the callback goes to the validator together
		// with the values it checks.
		if (RegistrationValidator.checkRegistrationData(providerID, registrationData, callback)) {
			
			// PUBLISH_WITH_LOCK_REQUEST marks a request published to the server, unlike the
			// INTERNAL_PROCESSING tasks that only read local storage.
			new BluePostBoxTask("", ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
					new IBackgroundExecutor<RegistrationStatus>() {
	
						@Override
						public RegistrationStatus executeInBackground()throws JSONException, MqttException, InterruptedException {
							// The checks short-circuit in order (initialization, then network and
							// MQTT, then the upgrade check), so a later check runs only when the
							// earlier ones pass, and a failing check returns null without
							// publishing anything.
							if (!checkInitialization() || !checkNetworkAndMqttConnected() || throwIfUpgradeRequired()) {
								return null;
							}
							
							// Looking the provider up locally first means an unknown providerID
							// ends the task with itemNotFoundError before any request is sent.
							final Provider currentProvider = ProviderDao.getInstance().findProvider(providerID);
							
							if (currentProvider == null) {
								throw BluePostBoxError.itemNotFoundError(providerID);
							}
							return RegisterManager.getInstance()
									.requestRegisterWithProvider(providerID, isDefaultProvider, registrationData);
	
						}
	
					}, new IDataReceiver<RegistrationStatus>() {
						@Override
						public void onReceiveResult(final BluePostBoxTaskResponse response) {
							// With no callback the task still runs and the request is still
							// published; only the result is discarded.
							if (callback == null) return;
							
							// An error in the response takes precedence; otherwise the body is
							// cast to RegistrationStatus and wrapped in a Response for onSuccess.
							if (response!=null && response.getError() != null) {
								callback.onFailure(response.getError());
							} else {
								final Response<RegistrationStatus> result = new Response<RegistrationStatus>();
								result.setBody((RegistrationStatus) response.getBody());
								callback.onSuccess(result);
							}
						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Synchronous lookup on the caller's thread; returns null when correlationId is empty instead
	 * of reaching RegisterManager.
	 */
	public RegistrationStatusDetailed getRegistrationStatus(String correlationId) {

		
		// No callback is passed because this method reports failure through its null return.
		if (!RegistrationValidator.checkNotEmptyStrings(null, new String[] { correlationId })) {
			return null;
		}

		return RegisterManager.getInstance().getRegistrationStatusByCorrelationId(correlationId);
	}

	
	/**
	 * Returns the started task so the caller can keep a handle on it, or null when providerID
	 * fails validation and no task is started.
	 */
	public BluePostBoxTask getRegistrationHistory(final String providerID,
			final RegistrationStatusCallback registrationStatusListCallback) {

		if(!RegistrationValidator.checkNotEmptyStrings(registrationStatusListCallback, new String[]{providerID}))
			return null;	
		
		
		// The action name is built from providerID, so history requests for different providers
		// get distinct names.
		BluePostBoxTask task = new BluePostBoxTask(
				StrUtils.getString("action_get_registration_history", providerID),
				ACTION_TYPE.INTERNAL_PROCESSING,
				new IBackgroundExecutor<List<RegistrationStatus>>() {
					@Override
					public List<RegistrationStatus> executeInBackground()
							throws Exception {
						
						// Only initialization is checked, because the history comes from the local
						// HistoryTable and needs no network.
						if(!checkInitialization())
							return null;
						
						return HistoryTable.getInstance().getRegistrationHistory(providerID);
					}
				}, new IDataReceiver<List<RegistrationStatus>>() {
					@Override
					public void onReceiveResult(
							final BluePostBoxTaskResponse registrationStatusListResponse) {
						// Errors go to onFailure, and anything else is handed to onSuccess as a
						// list; both branches skip silently when the callback is null.
						if (registrationStatusListResponse!=null && registrationStatusListResponse.getError() != null) {
							if (registrationStatusListCallback != null)
								registrationStatusListCallback
										.onFailure(registrationStatusListResponse
												.getError());
						} else {
							if (registrationStatusListCallback != null) {
								Response<List<RegistrationStatus>> result = new Response<List<RegistrationStatus>>();
								result.setBody((List<RegistrationStatus>) registrationStatusListResponse
										.getBody());
								registrationStatusListCallback.onSuccess(result);
							}

						}
					}
				});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		return task;
		
	}
	
	/**
	 * Like getRegistrationHistory, but it reads the current statuses from RegistrationStatusDao
	 * instead of the history table.
	 */
	public BluePostBoxTask getRegistrationsForProvider(final String providerID,
			final RegistrationStatusCallback registrationStatusListCallback) {

		// The validator sees the list callback and the providerID; when validation fails the
		// method returns null and starts nothing.
		if(!RegistrationValidator.checkNotEmptyStrings(registrationStatusListCallback, new String[]{providerID}))
			return null;	
				
			String taskAction = StrUtils.getString("action_get_registrations_for_provider_", providerID);
			
			BluePostBoxTask task = new BluePostBoxTask(taskAction,
				ACTION_TYPE.INTERNAL_PROCESSING,
				new IBackgroundExecutor<List<RegistrationStatus>>() {
					@Override
					public List<RegistrationStatus> executeInBackground() {

						List<RegistrationStatus> result = null;
						if(!checkInitialization())
							return result;
						
						// Each status stored for the provider is returned; the list may hold
						// several entries for one provider.
						result = RegistrationStatusDao.getInstance()
								.getStatusesByProvider(providerID);
						// no stored registration: report the provider as not registered
						if (result == null || result.size() == 0) {
							// Example: a provider with no stored rows yields a one-element list
							// whose status step is NotRegistered, so an initialized call never
							// produces an empty list.
							result = new ArrayList<RegistrationStatus>(1);
							RegistrationStatus rs = new RegistrationStatus();
							rs.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.NotRegistered);
							result.add(rs);
						}
						return result;
					}
				}, new IDataReceiver<List<RegistrationStatus>>() {
					@Override
					public void onReceiveResult(
							final BluePostBoxTaskResponse registrationStatusListResponse) {
						if (registrationStatusListResponse.getError() != null) {
							if (registrationStatusListCallback != null)
								registrationStatusListCallback
										.onFailure(registrationStatusListResponse
												.getError());
						} else {
							if (registrationStatusListCallback != null) {
								Response<List<RegistrationStatus>> result = new Response<List<RegistrationStatus>>();
								result.setBody((List<RegistrationStatus>) registrationStatusListResponse
										.getBody());
								registrationStatusListCallback.onSuccess(result);
							}

						}
					}
				});

		// Started before returning, so the caller gets a handle to a task that is already queued.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
		
	}
	

	
	/**
	 * Both the verification code and the providerID must be non-empty, or nothing is sent.
	 */
	public void verifyRegistration(
			String verificationCode,
			String providerID,
			VerifyRegistrationRequestCallback verifyRegistrationCallback) {
		
		if(!RegistrationValidator.checkNotEmptyStrings(verifyRegistrationCallback, new String[]{verificationCode, providerID}))
			return;
		
		new BluePostBoxTask("",
				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
				new IBackgroundExecutor<RegistrationStatus>() {

					@Override
					public RegistrationStatus executeInBackground()
							throws MqttException, InterruptedException{
						
						// Same gate as registration: an uninitialized SDK, no network or MQTT
						// connection, or a required upgrade stops the request and returns null.
						if(!checkInitialization() || !checkNetworkAndMqttConnected() || throwIfUpgradeRequired())
							return null;
						
						// The status returned by RegisterManager becomes the body that the
						// receiver passes to onSuccess.
						return RegisterManager
								.getInstance()
								.verifyRegistration(providerID, verificationCode);
					}

				}, new IDataReceiver<RegistrationStatus>() {
					@Override
					public void onReceiveResult(
							final BluePostBoxTaskResponse response) {
						if (verifyRegistrationCallback != null) {

							if (response!=null && response.getError() != null) 
								verifyRegistrationCallback.onFailure(response.getError());
							else {
								Response<RegistrationStatus> result = new Response<RegistrationStatus>();
								result.setBody((RegistrationStatus) response
										.getBody());
								verifyRegistrationCallback.onSuccess(result);
							}
							
						}
					}
				}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	
	/**
	 * Unlike the other history task, its action name is a fixed string that does not include
	 * providerID.
	 */
	public BluePostBoxTask getRecoverPasswordHistory(final String providerID,
			final RecoverPasswordHistoryCallback callback) {
		
		if(!RegistrationValidator.checkNotEmptyStrings(callback, new String[]{providerID}))
			return null;
		
		BluePostBoxTask task = new BluePostBoxTask(
				"action_get_recover_password_history", ACTION_TYPE.INTERNAL_PROCESSING,
				new IBackgroundExecutor<List<RecoverPasswordStatus>>() {
					@Override
					public List<RecoverPasswordStatus> executeInBackground()
							throws Exception {
						
						if(!checkInitialization())
							return null;
						
						// Reads password-recovery entries for this provider from the local history
						// table; only initialization is checked beforehand.
						return HistoryTable.getInstance().getRecoverPasswordHistory(providerID);
					}
				}, new IDataReceiver<List<RecoverPasswordStatus>>() {

					@Override
					public void onReceiveResult(
							final BluePostBoxTaskResponse response) {
						if (response!=null && response.getError() != null) {
							if (callback != null)
								callback.onFailure(response.getError());
						} else {
							if (callback != null) {
								Response<List<RecoverPasswordStatus>> result = new Response<List<RecoverPasswordStatus>>();
								result.setBody((List<RecoverPasswordStatus>) response
										.getBody());
								callback.onSuccess(result);
							}

						}
					}
				});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}


	/**
	 * Request a new verification code for a registration.
	 * @param uid The id the new verification code is requested for.
	 * @param requestVerificationCodeCallback Receives the resulting registration status.
	 */
	public void requestResendVerificationCode(
			final String uid,
			final RegistrationRequestCallback requestVerificationCodeCallback) {
		// Only the uid is validated; no provider is looked up here, unlike registerWithProvider.
		if(!RegistrationValidator.checkNotEmptyStrings(requestVerificationCodeCallback, new String[]{uid}))
			return;
		
		BluePostBoxTask task = new BluePostBoxTask(
				StrUtils.getString("action_request_resend_register_verification_code", uid),
				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
				new IBackgroundExecutor<RegistrationStatus>() {

					@Override
					public RegistrationStatus executeInBackground()
							throws MqttException, InterruptedException {
						
						if(!checkInitialization() || !checkNetworkAndMqttConnected() || throwIfUpgradeRequired())
							return null;

						// The status returned here reaches requestVerificationCodeCallback; a
						// later reply to the resend goes separately through
						// onResendVerificationCodeResponseReceived to registrationCallback.
						return RegisterManager.getInstance().requestResendVerificationCode(uid);
					}

				}, new IDataReceiver<RegistrationStatus>() {
					@Override
					public void onReceiveResult(
							final BluePostBoxTaskResponse response) {
						if (requestVerificationCodeCallback != null) {
							if (response!=null && response.getError() != null)
								
								requestVerificationCodeCallback.onFailure(response.getError());
							else {
								Response<RegistrationStatus> result = new Response<RegistrationStatus>();
								result.setBody((RegistrationStatus) response.getBody());
								requestVerificationCodeCallback.onSuccess(result);
							}
						}
					}
				});

		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	
	/**
	 * Send a deregistration request.
	 * @param uid 
	 * @param username 
	 * @param password 
	 * @param deregisterRequestCallback Receives the result of the request.
	 */
	public void deregisterFromProvider( final String uid,
			final String username,
			final String password,
			final DeregisterRequestCallback deregisterRequestCallback) {

		// All three credentials must be non-empty before a deregistration task is created.
		if(!RegistrationValidator.checkNotEmptyStrings(deregisterRequestCallback, new String[]{uid, username, password}))
			return;
	
		BluePostBoxTask task = new BluePostBoxTask("",
				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
				new IBackgroundExecutor<Void>() {

					@Override
					public Void executeInBackground()throws MqttException, InterruptedException  {
						
						if(!checkInitialization() || !checkNetworkAndMqttConnected() || throwIfUpgradeRequired())
							return null;

						// This only publishes the request; the server's outcome arrives later
						// through onDeregisterResponseReceived and goes to deregisterCallback, not
						// to this method's callback.
						RegisterManager.getInstance().requestDeregistration(uid, username, password);
						return null;
					}

				}, new IDataReceiver<Void>() {
					@Override
					public void onReceiveResult(
							final BluePostBoxTaskResponse response) {
						if (deregisterRequestCallback != null) {
							if (response != null && response.getError() != null)
								deregisterRequestCallback.onFailure(response
										.getError());
							else {
								Response<String> result = new Response<String>();
								// A fixed message is used because the executor returns no data;
								// success here only means the request was handed over.
								result.setBody("Request successfully sent!");
								deregisterRequestCallback.onSuccess(result);
							}
						}
					}
					
				});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Remove a failed registration
	 * @param providerID
	 * @param removeRegistrationCallback
	 */
	public void removeFailedRegistration(final String providerID,final RemoveRegistrationCallback removeRegistrationCallback) {	
		// The callback is stored in the field and also captured by the receiver, which uses the
		// captured parameter.
		if(RegistrationValidator.checkNotEmptyStrings(removeRegistrationCallback, new String[]{providerID})) {
			this.removeRegistrationCallback = removeRegistrationCallback;
			String taskAction = StrUtils.getString("action_delete_registration_", providerID);
			new BluePostBoxTask(taskAction, ACTION_TYPE.INTERNAL_PROCESSING,
					new IBackgroundExecutor<Object>() {

						@Override
						public Object executeInBackground()throws Exception  {
							// When checkInitialization returns false nothing is removed, and the
							// executor still returns null.
							if(checkInitialization())
								RegisterManager.getInstance().requestRemoveFailedRegistration(providerID);
							return null;
						}
					}, new IDataReceiver<Void>() {

						@Override
						public void onReceiveResult(
								BluePostBoxTaskResponse response) {
							
							
							if (response!=null && response.getError() != null) {
								if(removeRegistrationCallback!=null)
									removeRegistrationCallback.onFailure(response.getError());
							} else {
								if(removeRegistrationCallback!=null){
									Response<String> result = new Response<String>();
									// A fixed message stands in for a body, since the background
									// work produces no value.
									result.setBody("Failed registration successfully removed!");
									removeRegistrationCallback.onSuccess(result);
								}
							}
							
						}
					}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * Check if the bluepostbox app is registered to at least one provider.
	 * @return true if it is registered, false otherwise.
	 * @throws BluePostBoxError
	 */
	public boolean isRegistered() throws BluePostBoxError {
		
		// The initialization check comes before the DAO is read.
		checkInitialization();

		// Counts only completed registrations, so a pending or failed one does not make this
		// return true.
		return RegistrationStatusDao.getInstance()
				.hasCompletedRegistrations();
	}
	
	/**
	 * Tell whether the app already has registrations.
	 * 
	 * @return
	 * @throws BluePostBoxError 
	 */
	public boolean hasRegistrations() throws BluePostBoxError {
		
		checkInitialization();
		
		// Any stored status counts here, completed or not, so this can return true while
		// isRegistered returns false.
		return (RegistrationStatusDao.getInstance().count()) > 0;
	}

	
	public boolean isDefaultProviderRegistered() throws BluePostBoxError {
		
		checkInitialization();
		
		// The current provider from ProviderService is treated as the default provider.
		Provider provider = ProviderService.getInstance().getCurrentProvider();
		if (provider == null) {
			LoggingUtil.debug(TAG, ".isDefaultProviderRegistered() - there is no default provider");
			return false; //no default provider
		} else {
			LoggingUtil.debug(TAG, ".isDefaultProviderRegistered() - default provider exists");
		}
		
		final String providerID;
		providerID = provider.getProviderID();
		// Only a completed registration for that one provider counts; registrations with other
		// providers are ignored.
		return RegistrationStatusDao.getInstance().hasCompletedRegistration(providerID);
	}
	
	public RegistrationStatus getDefaultProviderRegistrationStatus() throws BluePostBoxError {
		
		checkInitialization();
		
		RegistrationStatus result = null;
		
		Provider provider = ProviderService.getInstance().getCurrentProvider();
		if (provider == null) {
			return null; //no default provider
		}
		
		String providerID;
		providerID = provider.getProviderID();
		
		// A completed status is preferred; only when none exists does the method fall back to the
		// provider's latest status.
		result = RegistrationStatusDao.getInstance().getCompletedStatusForProvider(providerID);
		
		if (result == null) { 
			// Example: a default provider with one registration still in progress and none
			// completed returns that latest entry; the result is null only when the provider has
			// no stored status at all.
			result = RegistrationStatusDao.getInstance().getLatestStatusForProvider(providerID);
		}
		
		return result;
	}
	
	/**
	 * Get the ids of the providers with that the app is properly registered.
	 * @return a list of provider ids.
	 */
	public ArrayList<String> getRegisteredProviderIds() {
		
		// Synchronous DAO read without an initialization check, returning the IDs from completed
		// registrations only.
		return RegistrationStatusDao.getInstance().getCompletedClientIds();
	}

	/**
	 * Get a list of RegistrationStatus objects, which represents all the existing registrations of the current client.
	 * @return a list of RegistrationStatus objects.
	 */
	public List<RegistrationStatus> getExistingRegistrations() throws BluePostBoxError{
		checkInitialization();
		
		// Delegates to RegisterManager after the initialization check, on the caller's thread.
		return RegisterManager.getInstance().getExistingRegistrations();
	}

	/**
	 * Called by the network layer when a deregistration reply arrives; the reply is delivered only
	 * if setDeregisterCallback was called beforehand.
	 */
	@Override
	public void onDeregisterResponseReceived(BluePostBoxTaskResponse response) {
		if (deregisterCallback != null) {
			// Errors are logged with their message and passed on; any other reply is reported as
			// the fixed body "OK".
			if (response.getError() != null) {
				LoggingUtil.error(TAG, ".processDeregisterResponse() Exception occurred when processing deregister response. Message: " + response.getError().getMessage());
				deregisterCallback.onFailure(response.getError());
			} else {
				Response<String> result = new Response<String>();
				result.setBody("OK");
				deregisterCallback.onSuccess(result);
			}
		}
		
	}
	

	/**
	 * Called by the network layer with the server's register reply; while registrationCallback is
	 * null the reply is dropped.
	 */
	@Override
	public void onRegisterResponseReceived(BluePostBoxTaskResponse response) {
		if (registrationCallback != null) {
			if (response.getError() != null) {
				LoggingUtil.error(TAG, ".onRegisterResponseReceived() Exception occured when processing register response. Message: " + response.getError().getMessage());
				registrationCallback.onFailure(response.getError());
			} else {
				// The reply body is read as RegistrationStatusDetailed, a RegistrationStatus
				// subtype, so it fits a Response of RegistrationStatus.
				final RegistrationStatusDetailed body = (RegistrationStatusDetailed)response.getBody();
				Response<RegistrationStatus> result = new Response<RegistrationStatus>();
				result.setBody(body);
				registrationCallback.onSuccess(result);
				LoggingUtil.error(TAG, ".onRegisterResponseReceived() onSuccess");
			}
		}

	}

	/**
	 * The reply arrives as a plain Object and is cast to RegistrationStatus, then passed to the
	 * shared registrationCallback.
	 */
	@Override
	public void onResendVerificationCodeResponseReceived(Object result) {
		deliverRegistrationStatus((RegistrationStatus)result);
	}

	/**
	 * Public so that other code can push a status to the registration listener; it does nothing
	 * while registrationCallback is null.
	 */
	public void deliverRegistrationStatus(RegistrationStatus result) {
		if (registrationCallback != null) {
			Response<RegistrationStatus> response = new Response<RegistrationStatus>();
			response.setBody(result);
			registrationCallback.onSuccess(response);
		}
	}

	/**
	 * Request a change of the app identifier unless such a request is already running.
	 * @param callback Receives the result of the publish.
	 * @param generalInfoCallback Receives the response to the change request.
	 */
	public void changeAppIdentifier(final GeneralInfoCallback callback,	final GeneralInfoCallback generalInfoCallback) {
		// The lookup by action name keeps a second change request from starting while one is still
		// listed; in that case neither callback is called.
		boolean present=BluePostBoxTask.containsTask("action_change_app_identifier");
		if(!present){
		// Stored before the task starts, so the reply handler can find it even if the reply comes
		// soon after the publish.
		this.generalInfoCallback = generalInfoCallback;
		// PUBLISH_REQUEST is used here rather than the locking variant that the registration
		// requests use.
		BluePostBoxTask task = new BluePostBoxTask("action_change_app_identifier",
				ACTION_TYPE.PUBLISH_REQUEST,
				new IBackgroundExecutor<Void>() {

					@Override
					public Void executeInBackground() throws Exception {

						// The checks are written in positive form; when any fails, no request is
						// published and null is returned.
						if(checkInitialization() && checkNetworkAndMqttConnected() && !throwIfUpgradeRequired()) {
							RegisterManager.getInstance().changeAppIdentifier();
						}
						
						return null;
					}

				}, new IDataReceiver<String>() {
					@Override
					public void onReceiveResult(
							final BluePostBoxTaskResponse response) {

						if(callback!=null) {
							if(response!=null && response.getError()!=null) {
								callback.onFailure(response.getError());
							}else {
								Response<String> res = new Response<String>();
								// A success body is cast to String, so any non-string body would
								// fail here.
								res.setBody((String) response.getBody());
								callback.onSuccess(res);
							}

						}
					}
				});
		
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
		}
		}


	/**
	 * Not part of the implemented interfaces; other code calls it with the change reply, which
	 * goes to the generalInfoCallback stored by the last changeAppIdentifier call.
	 */
	public void onChangeAppIdentifierResponseReceived(BluePostBoxTaskResponse response) {
		if (generalInfoCallback != null) {
			if (response.getError() != null) {
				LoggingUtil.error(TAG, ".onChangeAppIdentifierResponseReceived() Exception occurred when processing change app identifier response. Message:" + response.getError().getMessage());
				generalInfoCallback.onFailure(response.getError());
			} else {
				Response<String> result = new Response<String>();
				result.setBody("OK");
				generalInfoCallback.onSuccess(result);
			}

		}
	}

	
}
