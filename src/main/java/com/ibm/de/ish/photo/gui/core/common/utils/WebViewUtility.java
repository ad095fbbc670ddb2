/*
 * Shows a web page in an Activity whose URL, toolbar title, back-button mode and optional margin
 * come from the launching intent's extras. onCreate runs a fixed order: layout, extras, view
 * lookup, toolbar, then WebView setup, and each step reads fields the one before it filled. A
 * nested WebChromeClient hides the loading dialog and swaps the page for a full-screen custom view
 * and back again. A nested WebViewClient hands market, mailto and tel links to other apps. Back
 * presses and onStop leave the full-screen view before doing anything else.
 */
package com.ibm.de.ish.photo.gui.core.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewUtility extends BaseCompactActivity {

	private WebView webView;
	private boolean homeBack;
	private String webViewUrl;
	private String toolbarTitle;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private ChromeClient chromeClient;
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Non-null only while a full-screen view is shown; customViewCallback belongs to it and must
	 * be told when it is hidden.
	 */
	private View customView;
	private FrameLayout customViewContainer;
	/**
	 * Stays false unless the intent sets EXTRA_WEBVIEW_MARGIN, so the page fills its parent by
	 * default.
	 */
	private boolean webViewMargin = false;

	private class ChromeClient extends WebChromeClient {

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// Guard makes repeated hides (from back, onStop or the page itself) do nothing once
			// the view is gone.
			if (customView != null) {
				webView.setVisibility(View.VISIBLE);
				customViewContainer.setVisibility(View.GONE);
				customView.setVisibility(View.GONE);
				customViewContainer.removeView(customView);
				customView = null;
				customViewCallback.onCustomViewHidden();
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The loading dialog shown in bindViews is dismissed before the page finishes, for
			// example at progress 71 but not at 70.
			if (newProgress > 70)
				hideProgressDialog();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one full-screen view at a time: a second request is rejected at once through
			// its own callback.
			if (customView != null)
				callback.onCustomViewHidden();
			else {
				customView = view;
				webView.setVisibility(View.GONE);
				customViewContainer.setVisibility(View.VISIBLE);
				customViewContainer.addView(view);
				customViewCallback = callback;
			}
		}
	}

	private class WebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean shouldOverrideUrl = false;

			if (url != null) {
				if (url.startsWith("market://")) {
					view.getContext()
							.startActivity(
									new Intent(Intent.ACTION_VIEW, Uri
											.parse(url)));
					shouldOverrideUrl = true;
				} else {

					if (url.startsWith("mailto:")) {
						// Splits the mailto link into recipients, cc, bcc, subject and body
						try {
							List<String> toList = new ArrayList<String>();
							List<String> ccList = new ArrayList<String>();
							List<String> bccList = new ArrayList<String>();
							String subject = null;
							String body = null;

							// Turns the query's leading '?' into '&' so that one split yields
							// recipients first, then parameters; e.g.
							// "mailto:a,b?cc=c&subject=Hi%20there" becomes
							// "a,b&cc=c&subject=Hi%20there", giving to [a, b], cc [c] and subject
							// "Hi there".
							url = url.replaceFirst("mailto:", "").replaceFirst("\\?", "&");
							String[] params = url.split("&");

							// Fewer than two parts means there was no query, so the whole
							// remainder is the comma-separated recipient list.
							if (params.length >= 2) {
								toList.addAll(Arrays.asList(params[0]
										.split(",")));

								for (int i = 1; i < params.length; i++) {
									String keyValuePair[] = params[i]
											.split("=");

									// A pair is used only if it splits into exactly two parts, so
									// "body=" or a value containing '=' is dropped.
									if (keyValuePair.length == 2) {
										String key = keyValuePair[0];
										String param = keyValuePair[1];
										param = URLDecoder.decode(param,
												"UTF-8");

										if (key.equals("cc"))
											ccList.addAll(Arrays.asList(param
													.split(",")));
										else if (key.equals("bcc"))
											bccList.addAll(Arrays.asList(param
													.split(",")));
										else if (key.equals("subject"))
											subject = param;
										else if (key.equals("body"))
											body = param;
									}
								}
							} else {
								toList.addAll(Arrays.asList(url.split(",")));
							}

							final Intent mail = new Intent(
									android.content.Intent.ACTION_SEND);
							mail.setType("message/rfc822");

							mail.putExtra(android.content.Intent.EXTRA_EMAIL,
									toList.toArray(new String[0]));

							if (ccList.size() > 0)
								mail.putExtra(android.content.Intent.EXTRA_CC,
										ccList.toArray(new String[0]));

							if (bccList.size() > 0)
								mail.putExtra(android.content.Intent.EXTRA_BCC,
										bccList.toArray(new String[0]));

							if (subject != null)
								mail.putExtra(android.content.Intent.EXTRA_SUBJECT,
										subject);

							if (body != null)
								mail.putExtra(Intent.EXTRA_TEXT, body);

							view.getContext().startActivity(mail);
							// Returns straight away; if decoding throws, the link instead falls
							// through to the tel and default checks below.
							return true;
						} catch (UnsupportedEncodingException ignored) {
						}
					}

					if (url.startsWith("tel:")) {
						final Intent callIntent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse(url));
						// Opens the dialer with the number prefilled; the page is then reloaded
						// and the link counts as handled.
						startActivity(callIntent);

						view.reload();
						shouldOverrideUrl = true;
					} else {
						// Any other URL gets the WebViewClient default, which leaves loading to
						// the WebView.
						shouldOverrideUrl = super.shouldOverrideUrlLoading(
								view, url);
					}
				}
			}
			return shouldOverrideUrl;
		}
	}

	private void readIntentExtras() {

		Bundle extras = getIntent().getExtras();
		// Without extras the title and URL stay null and homeBack stays false.
		if (extras != null) {
			toolbarTitle = extras
					.getString("EXTRA_TOOLBAR_TITLE");
			webViewUrl = extras
					.getString("EXTRA_WEBVIEW_URL");
			homeBack = extras.getBoolean("EXTRA_HOME_BACK");
			webViewMargin = extras.getBoolean("EXTRA_WEBVIEW_MARGIN", false);
		}
	}

	private void bindViews() {

		showProgressDialog(getString(AppResources.StringIds.loading));
		webView = (WebView) findViewById(AppResources.ViewIds.web_view);
		if (webViewMargin && webView != null) {
			// The cast needs the WebView to sit in a LinearLayout; margins are changed on the
			// existing params object before the first layout pass.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
			int margin = getResources().getDimensionPixelSize(AppResources.DimenIds.margin_20);
			params.setMargins(margin, margin, margin, margin);
		}
		customViewContainer = (FrameLayout) findViewById(AppResources.ViewIds.customViewContainer);
		toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();

		if (actionBar != null) {
			// Toolbar helpers run only once setSupportActionBar has produced an action bar.
			ToolbarHelper.getInstance().init(this, toolbar, homeBack);
			ToolbarHelper.getInstance().setTitle(toolbar, toolbarTitle);
			ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
			ToolbarHelper.getInstance().hideRightActions(toolbar, View.INVISIBLE);
		}
	}

	private void setupWebView() {
		webView.setWebViewClient(new WebClient());
		chromeClient = new ChromeClient();
		webView.setWebChromeClient(chromeClient);
		// The page starts loading before configureWebSettings enables JavaScript, caching, zoom
		// and form saving.
		webView.loadUrl(webViewUrl);
		configureWebSettings();
	}

	private void configureWebSettings() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSaveFormData(true);
	}

	/**
	 * True while a full-screen custom view is showing.
	 */
	public boolean findViewStub() {
		return customView != null;
	}

	public void hideCustomView() {
		// Goes through the chrome client so the page, container and callback are restored
		// together.
		chromeClient.onHideCustomView();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves a full-screen view, then goes back in the page history, and only
		// then closes the screen.
		if (findViewStub()) {
			hideCustomView();
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout must be set before bindViews looks up views, and extras must be read before
		// bindViews, setupToolbar and setupWebView use them.
		setContentForActivity(AppResources.LayoutIds.web_view_utility);
		readIntentExtras();
		bindViews();
		setupToolbar();
		setupWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		if (webView != null)
			webView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null)
			webView.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null)
			webView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen drops full-screen mode, so the page itself shows on return.
		if (findViewStub()) {
			hideCustomView();
		}
	}

}
