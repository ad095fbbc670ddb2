/*
 * Offers two manual checks of the OAuth flow. One button fetches an access token through the SDK
 * and shows it in the token field. The other sends a GET to the URL field with that field's token
 * as a bearer header and reports the outcome. Both fields are editable, so the request uses
 * whatever text they hold, not necessarily a fetched token. Each action shows a progress dialog
 * that every outcome path of its callbacks hides.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.dialogs.DialogHelper;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.utils.ActivityTracker;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import ish.de.ibm.com.bluepostboxsdk.client.AccessTokenResponseCallback;
import ish.de.ibm.com.bluepostboxsdk.client.MqttConnectCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTask;
import ish.de.ibm.com.bluepostboxsdk.core.BluePostBoxTaskResponse;
import ish.de.ibm.com.bluepostboxsdk.core.IBackgroundExecutor;
import ish.de.ibm.com.bluepostboxsdk.core.IDataReceiver;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.AccessTokenResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class TestOAuthTokenActv extends BaseCompactActivity {

    private ActionBar actionBar;
    private Toolbar toolbar;

    private Button getTokenButton;
    private Button accessUrlButton;

    private EditText tokenText;
    private EditText urlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.test_oauth_token_actv);

        findViewStub();
        initViews();
        fillDefaultUrl();
        setupGetTokenListener();
        setupAccessUrlListener();
    }

    private void findViewStub(){
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.test_oauth_token_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
        }
    }

    private void initViews(){
        tokenText = (EditText) findViewById(AppResources.ViewIds.et_token);
        urlText = (EditText) findViewById(AppResources.ViewIds.et_url_to_access);
        getTokenButton = (Button) findViewById(AppResources.ViewIds.btn_get_token);
        accessUrlButton = (Button) findViewById(AppResources.ViewIds.btn_access_url);
    }

    private void fillDefaultUrl(){
        // Prefills the target URL from a string resource; the user can overwrite it before
        // testing.
        urlText.setText(getResources().getString(AppResources.StringIds.oauth_token_test_url));
    }

    private void setupGetTokenListener(){
        getTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTracker.getInstance().track(TestOAuthTokenActv.this);
                showProgressDialog(getString(AppResources.StringIds.loading));
                // The token request is made only after connect reports success, so a connect
                // failure ends the chain at its own onFailure.
                PhotoSDK.getInstance().connect(new MqttConnectCallback() {
                    @Override
                    public void onFailure(BluePostBoxError error) {
                        hideProgressDialog();
                        // Both failure branches hide progress before passing the error on, so no
                        // failure leaves the progress dialog showing.
                        ErrorHandler.getInstance().handleBluePostBoxError(TestOAuthTokenActv.this, error);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        PhotoSDK.getInstance().getAccessToken(new AccessTokenResponseCallback() {
                            @Override
                            public void onFailure(BluePostBoxError error) {
                                hideProgressDialog();
                                ErrorHandler.getInstance().handleBluePostBoxError(TestOAuthTokenActv.this, error);
                            }

                            @Override
                            public void onSuccess(Response<AccessTokenResponse> response) {
                                hideProgressDialog();
                                // The response body wraps a token object whose getAccessToken
                                // returns the raw string placed in the field.
                                tokenText.setText(response.getBody().getAccessToken().getAccessToken());
                            }
                        });
                    }
                });

            }
        });
    }

    private void setupAccessUrlListener(){
        accessUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessUrlWithToken();
            }
        });
    }

    /**
     * Runs the HTTP check off the UI thread inside a BluePostBoxTask. The executor computes a
     * status string, and the receiver hides progress and shows that string in an info dialog
     * titled Request status.
     */
    private void accessUrlWithToken() {
        ActivityTracker.getInstance().track(this);
        showProgressDialog(getString(AppResources.StringIds.loading));
        BluePostBoxTask fetchTask = new BluePostBoxTask("", null, new IBackgroundExecutor() {
            @Override
            public Object executeInBackground() throws Exception {
                return fetchStatus();
            }
            // The URL and token are read from the fields when this background work runs, not at
            // click time. A 200 reply gives OK and any other code gives ERROR followed by the
            // code, so 401 becomes ERROR 401. If an exception is caught, its message becomes the
            // result.
            public String fetchStatus() throws Exception{
                String message = "";
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlText.getText().toString());
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("GET");
                    // An empty token field still sends the header, as Bearer followed by nothing.
                    conn.setRequestProperty("Authorization", "Bearer " + tokenText.getText().toString());

                    int responseCode = conn.getResponseCode();

                    message = (responseCode == HttpURLConnection.HTTP_OK) ? "OK" : "ERROR "+responseCode;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                } finally {
                    // conn stays null when the URL fails to parse, hence the check before
                    // disconnecting; in every other case the connection is released.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return message;
            }
        }, new IDataReceiver() {
            @Override
            public void onReceiveResult(BluePostBoxTaskResponse response) {
                hideProgressDialog();
                // The body is the String returned by fetchStatus, hence the cast.
                DialogHelper.getInstance().showInfo(TestOAuthTokenActv.this, "Request status" , (String) response.getBody());
            }
        });
        // Runs on AsyncTask's shared thread pool instead of the default serial executor, so it
        // does not wait behind other serially queued tasks.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
