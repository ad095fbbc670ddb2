/*
 * Serves provider lists and per-language provider info from the local database, and falls back to
 * an MQTT publish through ProviderManager when the cached data is missing or older than a day.
 * Each asynchronous request runs a BluePostBoxTask on the AsyncTask thread pool. Cache hits are
 * answered from the task's result callback. Network answers arrive later through the
 * IProviderResponseReceived methods, which reply to callbacks kept in shared fields, so a later
 * request replaces an earlier one's callback. The refreshInProgress flag lets
 * refreshProvidersIfNeeded fetch the list without notifying any caller.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import android.os.AsyncTask;

import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProvidersCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask.ACTION_TYPE;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderDao;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.network.IProviderResponseReceived;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ProviderManager;
import ish.de.ibm.com.bluepostboxsdk.validation.ExtraValidator;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttException;

public class ProviderService extends BaseController implements
		IProviderResponseReceived {

	public static final String TAG = ProviderService.class.getName();

	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls share a
	 * single instance.
	 */
	private static ProviderService instance = null;

	/**
	 * Set by getProviders and read by onProvidersListReceived. Each getProviders call replaces it,
	 * even when that call is then answered from cache.
	 */
	private ProvidersCallback providersCallback;
	/**
	 * Set only in requestProviderInfo, just before a network request, and read by
	 * onProviderInfoReceived when the answer arrives.
	 */
	private ProviderInfoCallback providerInfoCallback;

	/**
	 * True from refreshProvidersIfNeeded until the next list answer, or until its publish task
	 * reports an error. While it is set, the next onProvidersListReceived call is consumed without
	 * notifying providersCallback.
	 */
	private boolean refreshInProgress = false;

	public static synchronized ProviderService getInstance() {
		if (instance == null) {
			instance = new ProviderService();
		}
		return instance;
	}

	private void requestProviderInfo(final String providerId,
			final String language, final ProviderInfoCallback callback) {
		LoggingUtil.debug(TAG, ".requestProviderInfo()");
		providerInfoCallback = callback;
		// The publish is sent only when both initialization checks return true and
		// throwIfUpgradeRequired returns false. Otherwise nothing is sent and the task returns
		// null.
		BluePostBoxTask task = new BluePostBoxTask("",
				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
				new IBackgroundExecutor() {
					@Override
					public Object executeInBackground() throws MqttException,
							InterruptedException {
						if (checkInitialization() && checkNetworkAndMqttConnected()
								&& !throwIfUpgradeRequired()) {
							ProviderManager.getInstance().requestProviderInfo(
									providerId, language);
						}
						return null;
					}

					
				}, new IDataReceiver() {
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						// Only errors are reported here. A successful publish returns null, and
						// the provider info itself reaches the caller through
						// onProviderInfoReceived via providerInfoCallback.
						if (response != null && response.getError() != null
								&& callback != null) {
							callback.onFailure(response.getError());
						}
					}

					
				});
		task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	private void requestProvidersList(final ProvidersCallback callback) {
		LoggingUtil.debug(TAG, ".requestProvidersList()");
		BluePostBoxTask task = new BluePostBoxTask("",
				ACTION_TYPE.PUBLISH_WITH_LOCK_REQUEST,
				new IBackgroundExecutor() {
					@Override
					public Object executeInBackground() throws MqttException,
							InterruptedException {
						if (checkInitialization() && checkNetworkAndMqttConnected()
								&& !throwIfUpgradeRequired()) {
							ProviderManager.getInstance().requestProviders();
						}
						return null;
					}
					

					
				}, new IDataReceiver() {
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						// The refresh path passes a null callback, so its error clears
						// refreshInProgress instead of being reported.
						if (response != null && response.getError() != null
								&& callback != null) {
							callback.onFailure(response.getError());
						} else if (response != null && response.getError() != null) {
							// A refresh that published nothing gets no answer to swallow.
							refreshInProgress = false;
						}
					}
				});
		task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	public BluePostBoxTask getProviderInfo(final String providerId,
			final String language, final ProviderInfoCallback callback) {
		LoggingUtil.debug(TAG, ".getProviderInfo()");
		// When the check fails, no task is started and null is returned, so callers must handle a
		// null task.
		if (!ExtraValidator.checkNotEmptyStrings(callback, providerId, language)) {
			return null;
		}
		// The task name combines the fixed prefix with providerId, so each provider gets its own
		// name.
		BluePostBoxTask task = new BluePostBoxTask(StrUtils.getString(
				"action_get_provider_info_", providerId),
				ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

					private ProviderInfo loadProviderInfo() {
						if(!checkInitialization()){
							return null;
						}
						return ProviderInfoDao.getInstance() 
								.findProviderInfoByLanguage(providerId,
										language);
					}

					@Override
					public Object executeInBackground() throws Exception {
						return loadProviderInfo();
					}
				}, new IDataReceiver() {

					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						// A failed cache read is not reported; it falls back to the network
						// request instead.
						if (response.getError() != null) {
							requestProviderInfo(providerId, language, callback);
						} else {
							// Worked example: info updated at t is returned from cache until t +
							// 86,400,000 ms (24 × 60 × 60 × 1000). At exactly that instant it
							// still counts as fresh, while refreshProvidersIfNeeded already
							// refreshes at the same boundary.
							ProviderInfo result = (ProviderInfo) response
									.getBody();
							// cached provider info is considered fresh for one day
							if (result == null
									|| result.getLastUpdateTime() + 86400000L < System
											.currentTimeMillis()) {
								// Missing or stale info goes to the network, and the callback is
								// answered later by onProviderInfoReceived rather than from this
								// branch.
								requestProviderInfo(providerId, language,
										callback);
							} else {
								if (callback != null) {
									Response<ProviderInfo> cachedResponse = new Response<ProviderInfo>();
									cachedResponse.setBody(result);
									callback.onSuccess(cachedResponse);
								}
							}
						}
					}
				});
		task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
		return task;
	}

	public Provider getProvider(final String providerId)
			throws BluePostBoxError {
		// Unlike the asynchronous methods, an empty id is signalled by throwing instead of through
		// a callback.
		if (!ExtraValidator.checkNotEmptyStrings(null, providerId)) {
			throw BluePostBoxError.nullOrEmptyParameterError();
		}
		checkInitialization();
		// The database is read synchronously on the caller's thread.
		return ProviderDao.getInstance().findProvider(providerId);
	}

	public void getProviders(final ProvidersCallback callback) {
		// The callback is stored before the cache is checked, so a network answer triggered below
		// can still reach it.
		providersCallback = callback;
		BluePostBoxTask task = new BluePostBoxTask("action_get_providers",
				ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

					private List<Provider> loadProviders() {
						if(!checkInitialization()){
							return null;
						}
						return ProviderDao.getInstance().getAllProviders();
					}

					@Override
					public Object executeInBackground() throws Exception {
						return loadProviders();
					}

				}, new IDataReceiver() {

					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						@SuppressWarnings("unchecked")
						List<Provider> result = (List<Provider>) response
								.getBody();
						// A null or empty cache triggers the network request, and its reply is
						// delivered by onProvidersListReceived.
						if (result == null || result.isEmpty()) {
							requestProvidersList(callback);
						} else {
							if (callback != null) {
								Response<List<Provider>> cachedResponse = new Response<List<Provider>>();
								// Callers receive the list produced by getProvidersListClone
								// rather than the list read from the database.
								cachedResponse.setBody(BluePostBoxSdkUtils
										.getProvidersListClone(result));
								callback.onSuccess(cachedResponse);
							}
						}
					}

				});
		task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
	}

	public BluePostBoxTask getProvidersWithMessages(final ProvidersCallback callback) {
		BluePostBoxTask task = new BluePostBoxTask(
				"action_get_providers_with_messages",
				ACTION_TYPE.INTERNAL_PROCESSING, new IBackgroundExecutor() {

					private List<Provider> loadProviders() throws Exception {
						if(!checkInitialization()){
							return null;
						}
						return ProviderDao.getInstance()
								.getProvidersWithMessages();
					}

					@Override
					public Object executeInBackground() throws Exception {
						return loadProviders();
					}
				}, new IDataReceiver() {
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						// There is no network fallback here. A null body is delivered as a success
						// whose body is null.
						if (response != null && response.getError() != null
								&& callback != null) {
							callback.onFailure(response.getError());
						} else if (callback != null) {
							Response<List<Provider>> result = new Response<List<Provider>>();
							@SuppressWarnings("unchecked")
							List<Provider> array = (List<Provider>) response
									.getBody();
							result.setBody(array);
							callback.onSuccess(result);
						}
					}
				});
		task.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] {});
		return task;
	}

	public Provider getCurrentProvider() throws BluePostBoxError {
		checkInitialization();
		// The database is read synchronously on the caller's thread.
		return ProviderDao.getInstance().findDefaultProvider();
	}

	public void refreshProvidersIfNeeded() {
		LoggingUtil.debug(TAG, ".refreshProvidersIfNeeded() entered");
		long time = SharedPreferencesUtil.getInstance()
				.getProvidersLastUpdateTime();
		// refresh once the stored providers are at least one day old
		if (time != 0
				&& time + 86400000L <= System.currentTimeMillis()) {
			// The flag is set before the request, so the answer is swallowed by
			// onProvidersListReceived. For a stored time t, a call at t + 86,399,999 does nothing
			// and a call at t + 86,400,000 starts a refresh. A stored time of 0 never triggers
			// one.
			refreshInProgress = true;
			requestProvidersList(null);
		}
	}

	@Override
	public void onProviderInfoReceived(BluePostBoxTaskResponse response) {
		// Without an error the body is delivered, even when the reply held no provider info.
		if (providerInfoCallback != null) {
			if (response.getError() == null) {
				Response<ProviderInfo> result = new Response<ProviderInfo>();
				result.setBody((ProviderInfo) response.getBody());
				providerInfoCallback.onSuccess(result);
			} else if (response.getError() != null) {
				LoggingUtil.error(TAG,
						".messageArrived() Exception occured when processing providerInfo response. Message: "
								+ response.getError().getMessage());
				providerInfoCallback.onFailure(response.getError());
			}
		}
	}

	@Override
	public void onProvidersListReceived(BluePostBoxTaskResponse response) {
		// A missing caller and a pending refresh both consume the answer and clear the flag, so a
		// refresh answer is never passed to providersCallback.
		if (providersCallback == null || refreshInProgress) {
			refreshInProgress = false;
			return;
		}
		// A non-null body takes precedence. An error is reported only when the body is null, and
		// when neither is present no callback is called.
		if (response.getBody() != null) {
			Response<List<Provider>> result = new Response<List<Provider>>();
			@SuppressWarnings("unchecked")
			List<Provider> array = (List<Provider>) response.getBody();
			result.setBody(array);
			providersCallback.onSuccess(result);
		} else if (response.getError() != null) {
			LoggingUtil.error(TAG,
					".messageArrived() Exception occured when processing providers response. Message: "
							+ response.getError().getMessage());
			providersCallback.onFailure(response.getError());
		}
	}
}
