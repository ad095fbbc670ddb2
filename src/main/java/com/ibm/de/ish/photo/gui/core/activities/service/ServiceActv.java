/*
 * Shows a list of service entries and sends a tap on an entry to a web page, an external link or
 * another screen. onCreate sets up the toolbar, finds the views, fills the items list once through
 * initArrayList, writes the version line and attaches the click listener. onResume then hands that
 * same list to a ServiceListAdapter, creating the adapter on the first resume and updating it
 * afterwards. A tap reads the entry's string key from the adapter and handleItemKey dispatches on
 * it, so every key added in initArrayList needs a matching case there or handling in
 * ServiceExtension. AppConfig flags, read while the list is built, decide which optional entries
 * appear.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.details.messages.news.NewsMessagesActv;
import com.ibm.de.ish.photo.gui.core.activities.password.PasswordManagerActv;
import com.ibm.de.ish.photo.gui.core.activities.service.adapter.ServiceListAdapter;
import com.ibm.de.ish.photo.gui.core.activities.service.model.ServiceListModel;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;

import de.torrato.ish.photo.gui.core.activities.service.extension.ServiceExtension;

import java.util.ArrayList;

public class ServiceActv extends BaseCompactActivity {
    private ActionBar actionBar;

    private Toolbar toolbar;

    /**
     * Created on the first onResume and reused afterwards. The click listener reads keys from it,
     * which works because onResume always runs before the list can be tapped.
     */
    private ServiceListAdapter adapter;

    private ListView listView;
    /**
     * Entries in display order, built by initArrayList and passed to the adapter on each resume.
     */
    private ArrayList<ServiceListModel> items;

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.service_actv);
        // findViewStub and initViews must run before showVersion and setupItemClickListener, which
        // use the views they look up.
        findViewStub();
        initViews();
        showVersion();
        setupItemClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. It re-binds items but does not rebuild them, so the
        // entries reflect the AppConfig flags as read in onCreate unless initArrayList is called
        // again.
        setupListAdapter();
    }

    /**
     * Opens the given screen with the boolean extra EXTRA_IS_INFO_MESSAGE set to true. It then
     * sets no enter animation and the slide-left animation for this screen's exit.
     */
    private void startInfoActivity(Class<?> c) {
        Intent intent = new Intent(ServiceActv.this, c);
        intent.putExtra("EXTRA_IS_INFO_MESSAGE", true);
        startActivity(intent);
        overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
    }

    /**
     * Five keys open an in-app web view whose title and URL come from string resources,
     * RATE_APP_KEY opens its URL through an ACTION_VIEW intent, and the other eight start a screen
     * through startInfoActivity. A key with no case passes through the switch untouched.
     */
    private void handleItemKey(String key){
        switch (key) {
            case "TERMS_OF_USE_KEY":
                UiUtils.getInstance().openWebView(ServiceActv.this, getResources().getString(AppResources.StringIds.service_actv_terms_of_use_toolbar_title), getResources().getString(AppResources.StringIds.terms_of_use_url), false);
                break;

            case "DATA_PROTECTION_KEY":
                UiUtils.getInstance().openWebView(ServiceActv.this, getResources().getString(AppResources.StringIds.service_actv_data_protection_toolbar_title), getResources().getString(AppResources.StringIds.data_protection_url), false);
                break;

            case "IMPRESSION_KEY":
                UiUtils.getInstance().openWebView(ServiceActv.this, getResources().getString(AppResources.StringIds.service_actv_impression_toolbar_title), getResources().getString(AppResources.StringIds.impression_url), false);
                break;

            case "ABOUT_IBM_KEY":
                UiUtils.getInstance().openWebView(ServiceActv.this, getResources().getString(AppResources.StringIds.service_actv_about_ibm_toolbar_title), getResources().getString(AppResources.StringIds.about_ibm_url), false);
                break;

            case "NEWSLETTER_SUBSCRIBE_KEY":
                UiUtils.getInstance().openWebView(ServiceActv.this, getResources().getString(AppResources.StringIds.service_actv_newsletter_subscribe_toolbar_title), getResources().getString(AppResources.StringIds.newsletter_subscribe_url), false);
                break;

            case "CHANGE_ADDRESS_KEY":
                startInfoActivity(ChangeAddressActv.class);
                break;

            case "CHANGE_BANK_ACCOUNT_KEY":
                startInfoActivity(ChangeBankAccountActv.class);
                break;

            case "RATE_APP_KEY":
                // The URL goes to whichever installed app handles ACTION_VIEW for it, so the
                // device decides which app opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getResources().getString(AppResources.StringIds.rate_app_url)));
                startActivity(intent);
                overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
                break;

            case "PASSWORD_PROTECTION_KEY":
                startInfoActivity(PasswordManagerActv.class);
                break;

            case "NEWSLETTER_KEY":
                startInfoActivity(NewsMessagesActv.class);
                break;

            case "PHONE_CALL_REQUEST_KEY":
                startInfoActivity(PhoneCallRequestActv.class);
                break;

            case "MY_VSNR_KEY":
                startInfoActivity(MyVsnrActv.class);
                break;

            case "TEST_OAUTH_TOKEN":
                startInfoActivity(TestOAuthTokenActv.class);
                break;

            case "TEST_EMAIL":
                startInfoActivity(TestEmailActv.class);
                break;
        }

        // Runs after the switch for every key, including keys already handled above, so the
        // extension sees both its own keys and the built-in ones.
        ServiceExtension.itemSelection(this, key);
    }

    /**
     * Installs the layout's toolbar as the support action bar. The title and back button are set
     * only when getSupportActionBar returns non-null.
     */
    private void findViewStub() {
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.service_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
        }
    }

    private void initViews() {
        versionText = (TextView) findViewById(AppResources.ViewIds.version_txt);
        listView = (ListView) findViewById(AppResources.ViewIds.lv_service);
        items = new ArrayList<>();
        initArrayList();
    }

    /**
     * The first call creates the adapter over items and attaches it while a transparent selector
     * is in place, then swaps in the selector from getListSelector. Later calls only pass items to
     * updateAdapter. The null-adapter check is what tells the first resume apart from later ones.
     */
    private void setupListAdapter() {
        if (listView.getAdapter() == null) {
            adapter = new ServiceListAdapter(ServiceActv.this, items);
            listView.setSelector(android.R.color.transparent);
            listView.setAdapter(adapter);
            listView.setSelector(getListSelector());
        } else {
            adapter.updateAdapter(items);
        }
    }

    private void setupItemClickListener(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's data, so the key comes from the entry shown at
                // the tapped row.
                String key = adapter.getKey(position);
                handleItemKey(key);
            }
        });
    }


    /**
     * Builds the version line from the version label, a space, the prefix and the package's
     * versionName, with no separator between the last two. For example, label Version, prefix v
     * and versionName 2.1 give Version v2.1.
     */
    private void showVersion() {
        try {
            final StringBuilder version = new StringBuilder();
            version.append(getResources().getText(AppResources.StringIds.version)).append(" ");
            version.append(getResources().getText(AppResources.StringIds.version_prefix));
            version.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            versionText.setText(version.toString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds items in display order. It clears the list first so repeated calls don't duplicate
     * entries, and it does nothing if items has not been created yet, that is, before initViews.
     * About, terms of use and data protection are always added, in that relative order; the rest
     * depend on ServiceExtension and on AppConfig flags.
     */
    public void initArrayList() {
        if (items != null) {
            items.clear();
        } else {
            return;
        }

        items.add(new ServiceListModel(getString(AppResources.StringIds.service_actv_about_ibm), AppResources.DrawableIds.list_icon_about, "ABOUT_IBM_KEY"));

        // Extension entries go directly after the about entry and before every flag-controlled
        // entry. Their keys reach ServiceExtension.itemSelection on tap.
        ServiceExtension.addContactArrayList(this, items);

        if (AppConfig.isPasswordProtectionEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.service_actv_password_protection), AppResources.DrawableIds.list_icon_password_protection, "PASSWORD_PROTECTION_KEY"));
        }

        if (AppConfig.isPhoneCallRequestEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.phone_call_request_actv_title), AppResources.DrawableIds.list_icon_callback, "PHONE_CALL_REQUEST_KEY"));
        }
        if (AppConfig.isChangeBankAccountEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.change_bank_account_title), AppResources.DrawableIds.list_icon_change_bank_account, "CHANGE_BANK_ACCOUNT_KEY"));
        }
        if (AppConfig.isChangeAddressEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.change_address_title), AppResources.DrawableIds.list_icon_address_change, "CHANGE_ADDRESS_KEY"));
        }
        if (AppConfig.isNewsletterSubscribeEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.service_actv_newsletter_subscribe), AppResources.DrawableIds.list_icon_newsletter, "NEWSLETTER_SUBSCRIBE_KEY"));
        }

        if (AppConfig.isNewsEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.news_full_details_screen_title), AppResources.DrawableIds.list_icon_messages, "NEWSLETTER_KEY"));
        }

        if (AppConfig.isRateAppEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.rate_app_title), AppResources.DrawableIds.list_icon_app_rating, "RATE_APP_KEY"));
        }

        items.add(new ServiceListModel(getString(AppResources.StringIds.service_actv_terms_of_use), AppResources.DrawableIds.list_icon_terms_and_conditions, "TERMS_OF_USE_KEY"));

        items.add(new ServiceListModel(getString(AppResources.StringIds.service_actv_data_protection), AppResources.DrawableIds.list_icon_data_protection, "DATA_PROTECTION_KEY"));

        if (AppConfig.isMyVsnrEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.my_vnsr_title), AppResources.DrawableIds.list_icon_contracts, "MY_VSNR_KEY"));
        }

        if (AppConfig.isImpressionEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.service_actv_impression), AppResources.DrawableIds.list_icon_impressum, "IMPRESSION_KEY"));
        }

        // Test entries come last and each has its own flag. Their keys have no _KEY suffix, and
        // handleItemKey matches them exactly as written here.
        if (AppConfig.isTestEmailEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.test_email_title), AppResources.DrawableIds.message_state_20, "TEST_EMAIL"));
        }

        if (AppConfig.isTestOauthTokenEnabled()) {
            items.add(new ServiceListModel(getString(AppResources.StringIds.test_oauth_token_title), AppResources.DrawableIds.list_icon_oauth_data_protection, "TEST_OAUTH_TOKEN"));
        }

    }

}
