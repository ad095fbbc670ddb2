/*
 * Keeps one shared Paho Android MQTT client and drives its connect, subscribe, unsubscribe and
 * publish calls. Each asynchronous call gets an MqttConnectionCallback tagged with its action.
 * connect creates the client on first use, with the stored app id and the cache-directory file
 * persistence. It chooses SSL or plain options by scanning the server URIs and sets
 * connectionState to Connecting; onConnected and connectionLost move it on. As the client's
 * MqttCallback the manager forwards arriving messages to MqttResultNotifier. When the link drops,
 * or a call is made while disconnected, it marks itself NotConnected and asks ReconnectScheduler
 * for a reconnect; onConnected stops any scheduled reconnect.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt;

import android.content.Context;
import android.util.Log;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.config.ServerConfig;
import ish.de.ibm.com.bluepostboxsdk.mqtt.ssl.SslSocketFactoryProvider;
import ish.de.ibm.com.bluepostboxsdk.network.manager.AuthenticationManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.SharedPreferencesUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class MqttClientManager implements MqttCallback
{
	private static final String TAG = MqttClientManager.class.getName();


	private static MqttClientManager instance;
	/**
	 * The context is read when the field is initialised, so BluePostBoxConfig must hold a context
	 * before the first getInstance call.
	 */
	private Context context = BluePostBoxConfig.getContext();

	/// connection related stuff ----------------------------------------------
	private MemoryPersistence memoryPersistence;
	private MqttDefaultFilePersistence filePersistence;
	/**
	 * The manager's own view of the link, read only by isMqttConnecting; isMqttConnected asks the
	 * client instead.
	 */
	private ConnectionState connectionState = ConnectionState.NotConnected;
	/**
	 * Null until the first connect, then kept and reused for every later connect; hasClient and
	 * isMqttConnected both treat null as no connection.
	 */
	private MqttAndroidClient mqttClient = null;
	/**
	 * The CONNECTING callback shared by every connect call. It is also told directly of failures
	 * that throw before the asynchronous connect starts.
	 */
	private MqttConnectionCallback actionListener;


	private MqttClientManager()
	{
		initPersistence();
	}

	public static MqttClientManager getInstance()
	{
		LoggingUtil.debug(TAG, ".getInstance() entered" );

		// The first call also builds the shared connect callback; the constructor has already set
		// up the persistence stores.
		if(instance == null) {
			instance = new MqttClientManager();
			instance.actionListener = new MqttConnectionCallback(BluePostBoxConfig.getContext(), ServerConfig.ConnectionAction.CONNECTING);
		}
		return instance;
	}


	private boolean isSslUri( final String [] uris ){
		boolean b = false;
		for(String s : uris){
			if (s.toLowerCase().contains("ssl://")){
				b = true;
			}
		}

		return b;
	}

	/**
	 * Clean session is off, so the broker keeps the session across reconnects. The user name is
	 * fixed and the password is built by AuthenticationManager each time options are built, which
	 * happens on every SSL connect.
	 */
	private MqttConnectOptions buildSslConnectOptions( final String[] uris ){
		MqttConnectOptions connOpts = new MqttConnectOptions();
		connOpts.setCleanSession(false);
		connOpts.setServerURIs(uris);
		connOpts.setUserName("IMA_OAUTH_ACCESS_TOKEN");
		connOpts.setPassword(AuthenticationManager.getInstance().buildOAuthPassword());
		// Uses the cached socket factory from SslSocketFactoryProvider.
		connOpts.setSocketFactory(SslSocketFactoryProvider.getSocketFactory());
		return connOpts;
	}

	/**
	 * Same session handling as the SSL options, but with no credentials and no custom socket
	 * factory.
	 */
	private MqttConnectOptions buildPlainConnectOptions( final String[] uris ){
		MqttConnectOptions connOpts = new MqttConnectOptions();
		connOpts.setCleanSession(false);
		connOpts.setServerURIs(uris);
		return connOpts;
	}


	/**
	 * Synchronized on the manager, so concurrent publishes hand their messages to the client one
	 * at a time. The delivery result arrives later through the PUBLISH callback, so true only
	 * means the client accepted the request.
	 */
	private synchronized boolean publishMessage(String topic, String input, boolean isRetained, int pubTopicQoS) throws MqttException
	{
		// The payload is the UTF-8 bytes of input.
		final MqttMessage msg = new MqttMessage(StrUtils.getBytesAsUtf8(input));
		msg.setRetained(isRetained);
		msg.setQos(pubTopicQoS);

		MqttConnectionCallback listener = new MqttConnectionCallback( context, ServerConfig.ConnectionAction.PUBLISH );

		LoggingUtil.debug(TAG,
		".publish() - Publishing to: " + topic + ", with QoS: " + pubTopicQoS + " with retained flag set to " + isRetained + " message: " + input);
		try
		{
			mqttClient.publish(topic, msg, context, listener );
		} catch (MqttException e)
		{
			e.printStackTrace();
			// Rethrown after printing, so the callers of publish and publishWithPersistence
			// receive the MqttException.
			throw e;
		}
		return true;
	}

	/**
	 * Connects using the SSL options; the connection callback is the shared action listener.
	 * @param uris
	 */
	private void connectWithSsl(String[] uris){
		// Set up the options specific to the connection.
		MqttConnectOptions connOpts = buildSslConnectOptions(uris);

		try
		{
			mqttClient.connect(connOpts, context, actionListener );
		} catch (MqttException e)
		{
			// A connect that throws right away never reaches the callback, so the failure is
			// reported and the state reset here; this leaves isMqttConnecting false.
			actionListener.handleConnectFailure(e);
			connectionState = ConnectionState.NotConnected;
			LoggingUtil.error(TAG, "Exception caught while attempting to connect to server " + e.getMessage());
		}
	}

	private void connectWithoutSsl(String[] uris){

		MqttConnectOptions connOpts = buildPlainConnectOptions(uris);
		try
		{
			mqttClient.connect(connOpts, context, actionListener );
		} catch (MqttException e)
		{
			// Same handling of an immediate connect failure as in connectWithSsl.
			actionListener.handleConnectFailure(e);
			connectionState = ConnectionState.NotConnected;
			LoggingUtil.error(TAG, "Exception caught while attempting to connect to server " + e.getMessage());
		}
	}

	/**
	 * File persistence lives under the app cache directory. connect uses the memory store only if
	 * filePersistence is null.
	 */
	private void initPersistence()
	{
		filePersistence = new MqttDefaultFilePersistence( BluePostBoxConfig.getContext().getCacheDir().getAbsolutePath() );
		memoryPersistence = new MemoryPersistence();
	}

	/**
	 * Stops any scheduled reconnect once a connection is established.
	 */
	private void notifyConnectionListeners()
	{
		ReconnectScheduler.getInstance().stopScheduledReconnect();
	}

	public void unsubscribe(String topic){
		LoggingUtil.debug(TAG, ".unsubscribe() entered" );

		// When disconnected the request is dropped, and connectionLost(null) resets the state and
		// schedules a reconnect.
		if (isMqttConnected())
		{
			try
			{
				MqttConnectionCallback listener = new MqttConnectionCallback(context, ServerConfig.ConnectionAction.UNSUBSCRIBE);
				mqttClient.unsubscribe(topic, context, listener );

			}catch (MqttException e)
			{
				// A thrown MqttException is only logged; the caller is not told.
				LoggingUtil.error(TAG, "Exception caught while attempting to unsubscribe from topic " + topic + " cause " + e.getCause() );
			}
		}
		else
		{
			connectionLost(null);
		}
	}

	public void subscribe(String topic, int pubTopicQoS ){
		LoggingUtil.debug(TAG, ".subscribe() entered " + topic);
		// Like unsubscribe, this drops the request when disconnected and takes the
		// lost-connection path, which also reports a subscribe failure with a null cause.
		if (isMqttConnected())
		{
			try
			{
				MqttConnectionCallback listener = new MqttConnectionCallback(context, ServerConfig.ConnectionAction.SUBSCRIBE);
				LoggingUtil.debug(TAG, ".subscribe() - Subscribing to: " + topic + ", with QoS: " + pubTopicQoS);
				mqttClient.subscribe(topic, pubTopicQoS, context, listener);

			} catch (MqttException e)
			{
				LoggingUtil.error(TAG, "Exception caught while attempting to subscribe to topic " + topic + " cause " + e.getCause());
			}
		}
		else
		{
			connectionLost(null);
		}
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception
	{
		LoggingUtil.debug(TAG, ".messageArrived() entered");
		// Decodes the payload with the platform default charset, while publishing encodes with
		// UTF-8.
		String msgString = new String(message.getPayload());

		LoggingUtil.debug(TAG, ".messageArrived - Message received on topic " + topic + ": message is " + msgString);

		MqttResultNotifier.notifyMessageArrived(topic, msgString);
	}

	@Override
	public void connectionLost(Throwable throwable)
	{
		LoggingUtil.error(TAG, ".connectionLost() entered");

		if (throwable!= null)
		{
			throwable.printStackTrace();
		}
		connectionState = ConnectionState.NotConnected; // prior to onConnectionLost callback
		// Schedules a reconnect through ReconnectScheduler.
		onConnectionLost();
		// The throwable is null when this is reached from subscribe, unsubscribe or publish
		// without a connection.
		MqttResultNotifier.notifySubscribeFailure(throwable);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken)
	{
		LoggingUtil.debug(TAG, ".deliveryComplete() entered");
		if(iMqttDeliveryToken != null){
			Log.d(TAG," delivery token ");
		}
		MqttResultNotifier.notifyConnectionLost();
	}

	/**
	 * When disconnected it returns false without publishing, after connectionLost(null) has
	 * scheduled a reconnect. Otherwise it returns publishMessage's result, which is true unless an
	 * exception is thrown.
	 */
	public boolean publish(String topic, String input, boolean isRetained, int pubTopicQoS ) throws MqttException{
		LoggingUtil.debug(TAG, ".publish() entered " + topic);

		boolean success = false;
		if (isMqttConnected())
		{
			success = publishMessage(topic, input, isRetained, pubTopicQoS );
		} else
		{
			connectionLost(null);
		}
		return success;
	}

	public void onConnected()
	{
		// The state is set before the scheduler is stopped, so isMqttConnecting already reads
		// false by then.
		connectionState = ConnectionState.Connected;
		notifyConnectionListeners();
	}

	/**
	 * Unlike publish, this returns false quietly when disconnected and schedules no reconnect.
	 */
	public boolean publishWithPersistence(String topic, String input, boolean isRetained, int pubTopicQoS) throws MqttException
	{
		LoggingUtil.debug(TAG, ".publishWithPersistence() entered " + topic);

		boolean success = false;

		if (isMqttConnected())
		{
			success = publishMessage(topic, input, isRetained, pubTopicQoS);
		}

		return success;

	}

	public void connect()
	{
		LoggingUtil.debug(TAG, ".connect() entered");


		// Only the client's connected flag is checked, so a call made while a connection is still
		// being established starts another connect.
		if (!isMqttConnected())
		{
			connectionState = ConnectionState.Connecting;


			// The first URI serves as the client's server URI when the client is created. All URIs
			// are set on the options, so Paho can try them in order.
			final String[] uris = ServerConfig.activeServers;

			// The client id and persistence are fixed at first creation; a later change of app id
			// or of the first server URI does not rebuild the client.
			if (mqttClient == null)
			{
				Log.i(TAG, "create MqttAndroidClient instance");

				String appId = SharedPreferencesUtil.getInstance().getAppId();

				MqttClientPersistence mqttClientPersistance = null;

				if(filePersistence != null){
					mqttClientPersistance = filePersistence;
				}
				else{
					mqttClientPersistance = memoryPersistence;
				}

				// -----------------------------------------------------------------------------
				// Service: MqttAndroidClient
				// -----------------------------------------------------------------------------

				mqttClient = new MqttAndroidClient(context, uris[0], appId, mqttClientPersistance );
				// Registers this manager for message arrival, connection loss and delivery events.
				mqttClient.setCallback(this);
			}

			// -----------------------------------------------------------------------------
			// Check mode
			// -----------------------------------------------------------------------------
			if(isSslUri(uris)){
				Log.i(TAG,"MQTT SSL connection required");
				connectWithSsl(uris);
			}
			else {
				Log.i(TAG,"MQTT SSL connection not required");
				connectWithoutSsl(uris);
			}
		}
	}

	public boolean hasClient()
	{
		return mqttClient != null;
	}

	/**
	 * @return true if connected to MQTT server, otherwise false
	 */
	public boolean isMqttConnected()
	{
		LoggingUtil.debug(TAG, ".isMqttConnected() entered");
		boolean state = false;

		try
		{
			// Returns false when there is no client or when the client's check throws.
			if (mqttClient != null)
			{
				state = mqttClient.isConnected();
			}
		} catch (Exception e)
		{

		}

		LoggingUtil.debug(TAG, ".isMqttConnected() - returning " + state);
		return state;
	}

	/**
	 * Returns true if the connection to the MQTT server is currently being
	 * established. Otherwise false is returned.
	 */
	public boolean isMqttConnecting()
	{
		// Reads only the manager's own state, not the client's. It is Connecting from connect
		// until onConnected, connectionLost or a connect that throws right away.
		boolean isConnecting = connectionState.equals(ConnectionState.Connecting);
		LoggingUtil.debug(TAG, ".isMqttConnecting() - returning " + isConnecting);

		return isConnecting;
	}

	public void onConnectionLost()
	{
		// Reached from connectionLost after the state has been set to NotConnected.
		ReconnectScheduler.getInstance().scheduleReconnect();
	}

}
