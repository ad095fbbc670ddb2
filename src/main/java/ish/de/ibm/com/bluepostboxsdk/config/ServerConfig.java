/*
 * Static connection settings: three fixed lists of broker URIs (plain TCP, SSL and staging, each
 * with two hosts on two ports), a list of key hash strings, an empty list, and two mutable
 * statics, activeServers and selectedServer, that any code can reassign while the app runs.
 */
package ish.de.ibm.com.bluepostboxsdk.config;

/**
 * This is an internal class responsible for defining server lists and
 * configuring other MQTT related configurations.
 */
public class ServerConfig {
	
	public enum ConnectionAction {
		CONNECTING,
		DISCONNECTING,
		SUBSCRIBE,
		UNSUBSCRIBE,
		PUBLISH
	}
	
	public static final String[] tcpServers = {"tcp://node1.broker.example:1883", "tcp://node1.broker.example:80", "tcp://node2.broker.example:1883", "tcp://node2.broker.example:80"};
	public static final String[] sslServers = {"ssl://secure2.broker.example:1884", "ssl://secure2.broker.example:80", "ssl://secure1.broker.example:1884", "ssl://secure1.broker.example:80"};
	public static final String[] stagingServers = {"tcp://staging2.broker.example:1883", "tcp://staging1.broker.example:1883", "tcp://staging2.broker.example:80", "tcp://staging1.broker.example:80"};

	public static final String[] keyHashes = {"Eem779QllyN/lmdl5KbPiuf1RP26uUq72yoGSpY7LJw=","iFztBdkJUG6BnTStanujFBdoyytLMyi0GsujIFwrVVU=","u2tLVDE/A78Pi0TsesYwY397mgtBt/lCA7ELUObOQaI=","2HzD9l6qWRqZauEFXXdLtDnc/OGAfjzzyjXoak9B3UQ="};
	public static final String[] noServers = {};
	
	/** The list of MQTT servers in use */
	public static String[] activeServers = sslServers;
		
	/**
	 * Starts null, and nothing in this class assigns it.
	 */
	public static String selectedServer;
	
}
