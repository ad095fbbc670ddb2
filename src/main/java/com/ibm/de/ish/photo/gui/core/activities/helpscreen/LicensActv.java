package com.ibm.de.ish.photo.gui.core.activities.helpscreen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicensActv extends BaseCompactActivity {

    private ActionBar actionBar;
    private TextView licenseText;
    private Toolbar toolbar;

    private void findViewStub() {
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.help_actv_license_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
        }
    }

    private void initViews() {
        licenseText = (TextView) findViewById(AppResources.ViewIds.licens);
    }

    private void setLicenseText() {
        // Html.fromHtml turns the HTML tags into styled text; an empty string from a failed read
        // gives an empty view.
        licenseText.setText(Html.fromHtml(readLicenseFromAssets()));
    }

    /**
     * Copies the asset into an in-memory buffer and decodes it as a string. On IOException the
     * stack trace is printed and an empty string is returned, because the result is assigned only
     * after the whole copy succeeds.
     */
    private String readLicenseFromAssets() {
        InputStream inputStream = null;
        String licenseText = "";

        try {
            inputStream = getAssets().open("license_text.html");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            // Copy the data from the stream to the output
            // one byte at a time.
            int b = inputStream.read();
            // read returns -1 at the end of the stream, which ends the copy.
            while (b != -1) {
                byteArrayOutputStream.write(b);
                b = inputStream.read();
            }

            inputStream.close();

            // toString() decodes the bytes with the platform default charset, so the asset must be
            // encoded in that charset.
            licenseText = byteArrayOutputStream.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return licenseText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewStub and initViews look up their views.
        setContentForActivity(AppResources.LayoutIds.licens_actv);
        findViewStub();
        initViews();
        setLicenseText();
    }
}
