/*
 * Opens HTTPS connections for the SDK's POST requests, pinned against the certificates in a
 * bundled raw resource and the encoded keys from SdkConfig. A factory is built for each request
 * with a URL and a content type. openPinnedConnection then returns a connection with the method,
 * timeouts and device and authorization headers already set but not yet connected. Callers can
 * therefore still add headers before they open its streams.
 */
package com.ibm.de.ish.photo.sdk.network;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.SdkResourceIds;
import com.ibm.de.ish.photo.sdk.utils.SharedPreferencesManager;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.security.SecurityAPI;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionFactory {

    private static final String TAG = ConnectionFactory.class.getName();

    private String url;
    private String contentType;

    protected ConnectionFactory(String url, String contentType) {
        this.url = url;
        this.contentType = contentType;
    }

    /**
     * I/O exceptions are rethrown as IllegalStateException carrying the original cause, so the
     * result is never null and always has all of its headers set.
     */
    protected HttpsURLConnection openPinnedConnection(){

        // Load CAs from a raw resource
        InputStream caInput = null;
        HttpsURLConnection urlConnection = null;

        // The certificate resource is opened through the app context, so SdkConfig must hold a
        // context before any request is made.
        caInput = SdkConfig.getAppContext().getResources().openRawResource(SdkResourceIds.RawResourceIds.cacerts);

        try {
            SecurityAPI securityAPI = BluePostBoxSDK.getInstance().securityAPI;
            urlConnection = SecurityAPI.getPinnedHttpsURLConnection(SdkConfig.getEncodedKeys(), new URL(this.url),caInput);

            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            // Both timeouts are 60 * 1000 = 60000 ms: 60 seconds to connect and another 60 seconds
            // for each read.
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(60 * 1000);
            urlConnection.setRequestProperty("Content-type", contentType);
            // The device token and the stored authorization key are read on every call, so a key
            // updated in SharedPreferencesManager applies to the next connection.
            urlConnection.setRequestProperty("From", SdkConfig.getDeviceToken());
            urlConnection.setRequestProperty("Authorization", SharedPreferencesManager.getInstance().getAuthorizationKey());
            urlConnection.setRequestProperty("User-Agent", "RechnungApp");
            urlConnection.setRequestProperty("Connection", "Keep-Alive");


        } catch (ProtocolException e) {
            throw new IllegalStateException(e);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return urlConnection;
    }
}
