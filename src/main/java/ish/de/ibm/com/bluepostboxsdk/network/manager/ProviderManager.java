/*
 * Keeps the locally stored provider list and per-provider info in step with server replies, and
 * sends the requests that trigger those replies. Each request builds a JSON body, checks the MQTT
 * connection and publishes at QoS 1. Each reply is parsed and written to the database inside a
 * BluePostBoxTask on the AsyncTask thread pool, and the task response goes to a ProviderService
 * callback. The provider list is rebuilt only when the reply's checksum differs from the one
 * stored in shared preferences. A provider's public key is read from stored info or, failing that,
 * fetched once by HTTP GET and saved.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import ish.de.ibm.com.bluepostboxsdk.service.ProviderService;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderInfoDao;
import ish.de.ibm.com.bluepostboxsdk.database.ProviderDao;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.mqtt.MqttClientManager;
import ish.de.ibm.com.bluepostboxsdk.network.RequestHandler;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProviderInfoResponse;
import ish.de.ibm.com.bluepostboxsdk.network.bo.BoProvidersResponse;
import ish.de.ibm.com.bluepostboxsdk.utils.BluePostBoxSdkUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.DateUtils;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

/**
 * provider manager class
 */
public class ProviderManager extends BaseManager {
	/**
	 * Shared instance, created on first use by getInstance.
	 */
	private static ProviderManager instance;
	private static final String TAG = ProviderManager.class.getName();

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ProviderManager getInstance() {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	/**
	 * Returns the saved providers, or null when the list was not rebuilt. A non-OK return code
	 * throws with the server's own message and code, after setting the upgrade flag if that code
	 * calls for it.
	 */
	private static List<Provider> processProvidersMessage(String json)
			throws JsonSyntaxException, BluePostBoxError {
		Gson gson = new Gson();
		BoProvidersResponse response = gson.fromJson(json, BoProvidersResponse.class);

		// If return code in the received message is different from zero,
		// an error is raised to the client app.
		if (response.getReturnCode() != RETURN_CODE_OK) { 
			if (BoProvidersResponse.isUpgradeRequired(response.getReturnCode()))
				SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
			throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
		}

		List<Provider> providers = null;
	
		// If the checksum of the received message is different from the
		// current checksum of the provider list, then update the list
		boolean rebuildProviderList = true;
		// A missing or empty checksum leaves rebuildProviderList true, so the list is always
		// rebuilt. For example, with a stored checksum "a" and a received "a", nothing is saved
		// and null is returned. With "b" received, the list is rebuilt.
		if (!StrUtils.isNullOrEmpty(response.getChecksum()))
			rebuildProviderList = !response.getChecksum().equals(SharedPreferencesUtil.getInstance().getProvidersCheckSum());
		if (rebuildProviderList) {
			// The new checksum is stored before the database writes, so it is already recorded if
			// saving then fails.
			SharedPreferencesUtil.getInstance().setProvidersCheckSum(
					response.getChecksum());
			providers = saveProvidersToDb(response);
			LoggingUtil.debug(TAG, ".processProvidersResponse() success ");
		}
		// Recorded on every OK reply, whether or not the list changed.
		SharedPreferencesUtil.getInstance().setProvidersLastUpdateTime(
				System.currentTimeMillis());
		return providers;
	}

	/**
	 * Merges the received list into the database. Existing providers are indexed by ID, each
	 * received provider is saved and removed from that index, and any left over are marked deleted
	 * rather than removed. For example, with previous {A, B} and received {B, C}: B and C are
	 * saved, and A is marked deleted.
	 */
	private static List<Provider> saveProvidersToDb(BoProvidersResponse response) {
		LoggingUtil.debug(TAG, ".saveProvidersToDb()");

		List<Provider> providerList = new ArrayList<>();
		List<Provider> previousList = ProviderDao.getInstance().getAllProviders();

		Map<String, Provider> providersMap = new HashMap<>(
				previousList.size());

		for (Provider p: previousList) {
			providersMap.put(p.getProviderID(), p);
		}

		// replace with new providers data
		for (Provider provider : response.getProviders()) {
			// Exactly the provider whose ID equals the response's default ID is flagged as
			// default; all the others are cleared.
			provider.setIsDefault(provider.getProviderID().equals(response.getDefaultProviderID()));
			// The choice depends on whether any providers existed before, not on whether this
			// particular one did. An empty table means plain inserts; otherwise every provider
			// goes through saveProvider with the flag set to true.
			if (previousList.size() > 0)
				ProviderDao.getInstance().saveProvider(provider, true);
			else
				ProviderDao.getInstance().insertProvider(provider);
			if (providersMap.containsKey(provider.getProviderID()))
				providersMap.remove(provider.getProviderID());
			providerList.add(provider);
		}

		LoggingUtil.debug(TAG, "saveProvidersToDb() - nr of providers to be marked as deleted:" + providersMap.size());
		for (Provider p: providersMap.values()) {
			LoggingUtil.debug(TAG, "saveProvidersToDb() provider with id: " + p.getProviderID() + " will be marked as deleted!");
			ProviderDao.getInstance().markProviderAsDeleted(p);
		}

		return providerList;
	}

	/**
	 * Copies the language and the registration template's texts onto the provider info, then
	 * stores the result both as a provider (flag false) and as provider info. It returns the copy
	 * re-read from the database by provider ID and language, or null when the response carried no
	 * info.
	 */
	private ProviderInfo saveProviderInfoToDb(BoProviderInfoResponse response) {
		LoggingUtil.debug(TAG, ".saveProviderInfoToDb()");
		ProviderInfo pi = response.getProviderInfo();
		if (pi != null) {
			pi.setTemplateLanguage(response.getTemplateLanguage());
			pi.setLastUpdateTime(DateUtils.getNowDateTime());

			// Requires the info to carry a registration template, since its fields are read
			// without a null check.
			pi.setDescription(pi.getRegistrationTemplate().getDescription());
			pi.setLongDescription(pi.getRegistrationTemplate().getLongDescription());
			pi.setTwoStepMessage(pi.getRegistrationTemplate().getTwoStepMessage());
			pi.setTosUrl(pi.getRegistrationTemplate().getTosUrl());
			ProviderDao.getInstance().saveProvider(pi, false);
			ProviderInfoDao.getInstance().saveProviderInfo(response.getProviderInfo());
		}
		return pi == null ? null : ProviderInfoDao.getInstance().findProviderInfoByLanguage(
				pi.getProviderID(), pi.getTemplateLanguage());
	}

	/**
	 * get public key of provider from providerInfo
	 * 
	 * @param providerID
	 * @return provider public key, or null if none is found
	 */
	public String getProviderPublicKey(String providerID) {
		// Looks in order for a stored key, then a key URL. A key fetched from the URL is written
		// back, so later calls use the stored value. Null is returned when there is no info or
		// both fields are empty.
		ProviderInfo providerInfo = ProviderInfoDao.getInstance()
				.findProviderInfo(providerID);
		String providerPublicKey = null;

		if (providerInfo != null) {
			if (! StrUtils.isNullOrEmpty(providerInfo.getPublicKey()))
				providerPublicKey = providerInfo.getPublicKey();
			else if (! StrUtils.isNullOrEmpty(providerInfo.getPublicKeyUrl())) {
				// The GET request runs synchronously on the calling thread.
				providerPublicKey = RequestHandler.getInstance().sendGETRequest(providerInfo.getPublicKeyUrl());
				ProviderInfoDao.getInstance().updatePublicKey(providerInfo.getProviderID(), providerPublicKey);
			}
		}
		return providerPublicKey;
	}

	/**
	 * process the provider info response received from the server
	 * @param json
	 */
	public  synchronized void processProviderInfoResponse(final String json) {
		// The synchronized lock covers only building and submitting the task; parsing and saving
		// run later on the pool.
		BluePostBoxTask bluePostBoxTask = new BluePostBoxTask("",
				BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING,
				new IBackgroundExecutor<ProviderInfo>() {
					@Override
					public ProviderInfo executeInBackground() {
						return processProviderInfoMessage(json);
					}
				},
				new IDataReceiver() {
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						ProviderService.getInstance().onProviderInfoReceived(response);
					}
				});
		// On the thread-pool executor, this task may run at the same time as other SDK tasks.
		bluePostBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * parse the provider info response and store the provider info in the database
	 * 
	 * @param json
	 * @return the stored provider info
	 */
	private ProviderInfo processProviderInfoMessage(String json)
			throws JsonSyntaxException, BluePostBoxError {
		Gson gson = new Gson();
		BoProviderInfoResponse response = gson.fromJson(json,
				BoProviderInfoResponse.class);
		
		// Same return-code handling as for the provider list: the upgrade flag is set if needed,
		// then a server error is thrown.
		if (response.getReturnCode() != RETURN_CODE_OK) {
			if (BoProviderInfoResponse.isUpgradeRequired(response.getReturnCode()))
				SharedPreferencesUtil.getInstance().setUpgradeRequired(true);
			throw BluePostBoxError.serverError(response.getReturnMessage(), response.getReturnCode());
		}
		
		ProviderInfo providerInfo = saveProviderInfoToDb(response);
		
		LoggingUtil.debug(TAG, ".processProviderInfoResponse() success ");
		return providerInfo;
	}

	/**
	 * Process the providers list update received from the server
	 * 
	 * @param json
	 */
	public void processProvidersResponse(final String json) {
		BluePostBoxTask bluePostBoxTask = new BluePostBoxTask(
				"", BluePostBoxTask.ACTION_TYPE.INTERNAL_PROCESSING,
				new IBackgroundExecutor<List<Provider>>() {
					@Override
					public List<Provider> executeInBackground() {
						// The list is cloned before it is handed to ProviderService, so the
						// receiver does not get the instances that were just written to the
						// database.
						return BluePostBoxSdkUtils.getProvidersListClone(processProvidersMessage(json));
					}
				},
				new IDataReceiver() {
					@Override
					public void onReceiveResult(BluePostBoxTaskResponse response) {
						ProviderService.getInstance().onProvidersListReceived(response);
					}
				});
		bluePostBoxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Publishes at QoS 1. A missing connection throws before publishing, and a publish that
	 * returns false throws through throwExceptionWhenPublishFailed.
	 */
	public void requestProviderInfo(String providerID, String templateLanguage) throws MqttException, InterruptedException {
		JSONObject json = NetworkUtils.getInstance().getBodyParamsForProviderInfoCall(providerID, templateLanguage);
		LoggingUtil.debug(TAG, ".requestProviderInfo() .json :" + json.toString());
		if (!MqttClientManager.getInstance().isMqttConnected())
			throw BluePostBoxError.networkConnectError();
		boolean response = PublishManager.getInstance().publishToTopic(TopicFactory.getProviderInfoTopic_Publish(), json.toString(), 1);
		if (!response) {
			throwExceptionWhenPublishFailed();
		}
	}

	/**
	 * send a request for providers to the server
	 * 
	 */
	public void requestProviders() throws MqttException, InterruptedException {
		// Same publish pattern as requestProviderInfo, but with a body that carries no provider or
		// language.
		JSONObject json = NetworkUtils.getInstance().getBodyParamsForProvidersCall();
		LoggingUtil.debug(TAG, ".requestProviders() .json :" + json.toString());
		if (!MqttClientManager.getInstance().isMqttConnected())
			throw BluePostBoxError.networkConnectError();
		boolean response = PublishManager.getInstance().publishToTopic(TopicFactory.getProvidersTopic_Publish(), json.toString(), 1);
		if (!response) {
			throwExceptionWhenPublishFailed();
		}
	}
	
}
