/*
 * Runs blocking HTTP GET and POST calls and returns the response body as a string. A lazily
 * created single instance is shared, and both request methods synchronize on it, so requests run
 * one at a time. GET joins body lines with a newline. POST sends a JSON body and concatenates the
 * lines with no separator. Errors are logged rather than thrown, so on a non-200 code or an
 * IOException the caller gets whatever was read, usually an empty string.
 */
package ish.de.ibm.com.bluepostboxsdk.network;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RequestHandler {
    private static RequestHandler instance;
    private static final String TAG = RequestHandler.class.getName();

    private RequestHandler() {
    }

    /**
     * Synchronized so two threads cannot both see null and each create an instance.
     */
    public static synchronized RequestHandler getInstance() {
        if (instance == null) {
            instance = new RequestHandler();
        }
        return instance;
    }

    /**
     * Sends GET requests
     */
    public synchronized String sendGETRequest(String urlString) {
        // A null or empty URL gives "" here, while sendPOSTRequest returns null for the same
        // input.
        if (StrUtils.isNullOrEmpty(urlString)) {
            return "";
        }

        BufferedReader in = null;
        StringBuffer response = new StringBuffer();
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // getResponseCode() opens the connection and sends the request if that has not
            // happened yet.
            int responseCode = urlConnection.getResponseCode();
            LoggingUtil.debug(TAG, "GET response code: " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    // Each line keeps a trailing newline, so body lines "a" and "b" become
                    // "a\nb\n".
                    response.append(line).append("\n");
                }

                in.close();

                LoggingUtil.debug(TAG, response.toString());
            } else {
                LoggingUtil.error(TAG, "GET request did not work");
            }
        } catch (IOException e) {
            LoggingUtil.error(TAG, "Exception occurred during GET request to URL: " + urlString);
        } finally {
            // Runs after an exception part-way through reading too, so the reader and connection
            // are released on every path.
            closeQuietly(in);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // response is not cleared in the catch block, so a read that fails part-way returns the
        // lines read so far.
        return response.toString();
    }

    /**
     * Send POST requests
     */
    public synchronized String sendPOSTRequest(String url, JSONObject data) {
        if (StrUtils.isNullOrEmpty(url)) {
            // Returns null rather than "", so callers of both methods must handle both results.
            return null;
        }

        BufferedReader in = null;
        HttpURLConnection urlConnection = null;
        StringBuffer response = new StringBuffer();
        OutputStreamWriter wr = null;

        URL urlObj;

        try {
            urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            // Output must be enabled before connect(), otherwise getOutputStream() is refused.
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            urlConnection.setRequestMethod("POST");
            urlConnection.connect();
            wr = new OutputStreamWriter(urlConnection.getOutputStream());
            // The OutputStreamWriter is given no charset, so the JSON is encoded with the platform
            // default.
            wr.write(data.toString());

            // Closing flushes the whole body to the server before the response code is read.
            wr.close();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    // Lines are appended with no separator, so body lines "a" and "b" become "ab".
                    response.append(line);
                }
                in.close();
            } else {
                LoggingUtil.error(TAG, "POST request failed with HTTP error code: " + urlConnection.getResponseCode());
            }

            urlConnection.disconnect();

        } catch (IOException e) {
            LoggingUtil.error(TAG, "Exception occurred during POST request to URL: " + url);
            LoggingUtil.error(TAG, "Exception: " + e.getMessage());
        } finally {
            closeQuietly(wr);
            closeQuietly(in);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return response.toString();
    }

    /**
     * Ignores close errors so cleanup in finally cannot replace the result with an exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

}
