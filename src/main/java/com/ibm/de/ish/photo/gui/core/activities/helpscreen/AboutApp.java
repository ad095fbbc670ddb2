/*
 * Shows the about screen: a toolbar with a title and back button, text views for the app version,
 * the SDK version and the BluePostBox SDK version, and a license row that opens LicensActv.
 * onCreate sets the layout, then sets up the toolbar, finds the views, fills them and attaches the
 * click listener. Each step needs the views found by the steps before it, so the order matters.
 */
package com.ibm.de.ish.photo.gui.core.activities.helpscreen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

public class AboutApp extends BaseCompactActivity {

    private TextView appVersionView;
    private TextView bpbVersionView;
    private ActionBar actionBar;
    private LinearLayout licenseContainer;
    private TextView sdkVersionView;
    private Toolbar toolbar;

    /**
     * setSupportActionBar must come before getSupportActionBar; the ToolbarHelper setup runs only
     * when an action bar results.
     */
    private void findViewStub() {
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.help_actv_about_app_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
        }
    }

    private void initViews() {
        appVersionView = (TextView) findViewById(AppResources.ViewIds.settings_app_version);
        sdkVersionView = (TextView) findViewById(AppResources.ViewIds.settings_sdk_version);
        bpbVersionView = (TextView) findViewById(AppResources.ViewIds.settings_bpb_version);

        licenseContainer = (LinearLayout) findViewById(AppResources.ViewIds.settings_license_container);
    }

    /**
     * Needs initViews to have run; a view id missing from the layout leaves its field null, and
     * the call on it throws.
     */
    private void populateInfo() {
        appVersionView.setText(getAppVersion());
        sdkVersionView.setText(getSdkVersion());
        bpbVersionView.setText(getBluePostBoxSdkVersion());
        // Uses the same selector that HelpActv gives its list, as the row background.
        licenseContainer.setBackground(getListSelector());
    }

    /**
     * Reads versionName from this app's own package info. If the lookup fails, the stack trace is
     * printed and an empty string is shown.
     */
    private String getAppVersion() {
        String appVersion = "";
        try {
            // Flag 0 asks for no extra package data beyond the basic info that holds versionName.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    private String getBluePostBoxSdkVersion() {
        return PhotoSDK.getInstance().getBluePostBoxSDKVersion();
    }

    private String getSdkVersion() {
        return PhotoSDK.getInstance().getSDKVersion();
    }

    private void setLicenseClickListener() {
        licenseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutApp.this, LicensActv.class);
                startActivity(intent);
                // Enter animation 0 means the license screen appears without animation, while this
                // screen leaves with the slide-left animation.
                overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the findViewById calls in the following steps.
        setContentForActivity(AppResources.LayoutIds.settings_actv);
        findViewStub();
        initViews();
        populateInfo();
        setLicenseClickListener();
    }
}
