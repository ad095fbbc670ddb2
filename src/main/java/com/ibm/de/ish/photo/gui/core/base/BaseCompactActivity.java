/*
 * Base activity whose layout holds a ViewStub that subclasses fill with their own layout through
 * setContentForActivity; onCreate must run first because it locates the stub. It manages one
 * non-cancelable progress dialog, guarded by a flag so repeated show calls create only one. It
 * tracks whether the activity is in the foreground. On every resume it checks the password policy,
 * and only when no password is required does it register this activity with the registration and
 * new-message callback singletons.
 */
package com.ibm.de.ish.photo.gui.core.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewStub;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.callbacks.NewMessagesNotifier;
import com.ibm.de.ish.photo.gui.core.callbacks.RegistrationManager;
import com.ibm.de.ish.photo.gui.core.password.PasswordPolicy;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;

public class BaseCompactActivity extends AppCompatActivity {

    /**
     * True from the moment a dialog is created until hideProgressDialog runs; it blocks a second
     * dialog from being created.
     */
    private boolean progressShowing;
    private ProgressDialog progressDialog;
    /**
     * Null until onCreate finds it in the base layout.
     */
    public ViewStub viewStub;

    public boolean appIsInFront;
    public boolean passwordIsRequired;

    private void findViewStub() {
        viewStub = (ViewStub) findViewById(AppResources.ViewIds.stub);
    }

    /**
     * Returns Statelist drawable.
     * @return list selector
     */
    public StateListDrawable getListSelector() {
        // StateListDrawable picks the first state set that matches. The empty array matches every
        // state, so it must stay last; otherwise it would hide the pressed and focused entries.
        // Color 0 is fully transparent.
        StateListDrawable myResult = new StateListDrawable();
        int mySelectorColor = getResources().getColor(AppResources.ColorIds.color_list_selector);

        myResult.addState(new int[]{android.R.attr.state_pressed }, new ColorDrawable(mySelectorColor));
        myResult.addState(new int[]{android.R.attr.state_focused }, new ColorDrawable(mySelectorColor));
        myResult.addState(new int[]{}, new ColorDrawable(0));

        return myResult;
    }

    public void showProgressDialog(String message) {
        // A call made while a dialog is already showing is ignored, so that dialog keeps the first
        // message.
        if (!progressShowing) {
            progressShowing = true;

            progressDialog = new ProgressDialog(this);
            Drawable progressBarDrawable = getResources().getDrawable(AppResources.DrawableIds.progress_load_dialog_bg);
            progressDialog.setIndeterminateDrawable(progressBarDrawable);
            if (message != null) {
                progressDialog.setMessage(message);
            }
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // The flag is cleared on both paths, so this can run when no dialog was ever shown, as
        // onDestroy does.
        if (progressDialog!= null && progressShowing) {
            progressShowing = false;

            progressDialog.cancel();
        } else {
            progressShowing = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so it replaces the default transition: no enter animation, and the
        // leaving screen slides right.
        overridePendingTransition(0, AppResources.AnimIds.activity_slide_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.base_compact_actv);
        // Must follow setContentView, because the stub only exists once the base layout is
        // inflated.
        findViewStub();
        UiUtils.getInstance().setSecureFlag(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appIsInFront = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appIsInFront = true;

        // passwordIsRequired is read only after this check call, and it decides whether the
        // callbacks below are registered.
        PasswordPolicy.getInstance().checkPasswordRequired(this);
        passwordIsRequired = PasswordPolicy.getInstance().passwordRequired;

        // While a password is required, the SDK callbacks stay bound to whichever activity
        // registered last.
        if (!passwordIsRequired) {
            RegistrationManager.getInstance().register(this);
            NewMessagesNotifier.getInstance().register(this);
        }
    }

    public void setContentForActivity(int layoutId) {
        // A ViewStub can be inflated only once, because inflating replaces it in its parent. A
        // second call on the same activity throws.
        viewStub.setLayoutResource(layoutId);
        viewStub.inflate();
    }
}
