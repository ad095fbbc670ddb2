/*
 * Lets the user edit the test e-mail address kept by the SDK. The field is prefilled from
 * getTestEmail, and tapping send stores the text with setTestEmail and closes the screen only when
 * the text matches Patterns.EMAIL_ADDRESS. An invalid address instead shows a modal dialog and
 * leaves the screen open with the text unchanged.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.utils.ActivityTracker;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

public class TestEmailActv extends BaseCompactActivity {

    private ActionBar actionBar;
    private Toolbar toolbar;

    private EditText emailInput;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.test_email_actv);

        findViewStub();
        initViews();
        loadTestEmail();
        setupSendListener();
    }

    private void findViewStub(){
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.test_email_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
        }
    }

    private void initViews(){
        emailInput = (EditText) findViewById(AppResources.ViewIds.email_input);
        sendButton = (Button) findViewById(AppResources.ViewIds.send_email_btn);
    }

    private void loadTestEmail(){
        String testEmail = PhotoSDK.getInstance().getTestEmail();
        // If the SDK returns null, setText shows an empty field, since TextView treats null text
        // as empty.
        if(emailInput!=null){
            emailInput.setText(testEmail);
        }
    }

    private void setupSendListener(){
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking happens before validation, so every tap counts, including rejected
                // ones.
                ActivityTracker.getInstance().track(TestEmailActv.this);
                if(validateEmail()){
                    PhotoSDK.getInstance().setTestEmail(emailInput.getText().toString());
                    finish();
                }
            }
        });
    }

    /**
     * Matches the raw text without trimming, so an empty field or one with a trailing space fails.
     * On failure it shows a dialog that only the OK button can close, because touching outside and
     * pressing back are both disabled.
     */
    private boolean validateEmail() {
        String email = emailInput.getText().toString();
        boolean isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();

        if (!isValid) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(AppResources.StringIds.test_email_title));
            builder.setMessage(getString(AppResources.StringIds.change_address_dialog_message));
            builder.setPositiveButton(getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // Styling runs after show(), once the dialog's views have been created.
            DialogStyler.getInstance().applyDialogTheme(dialog, this);
        }
        return isValid;
    }
}
