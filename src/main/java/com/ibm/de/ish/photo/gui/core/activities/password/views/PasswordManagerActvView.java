/*
 * Wraps the views of a password screen for the activity passed in. The constructor only stores
 * that activity, and initItems looks up each view by id and sets up the toolbar, so initItems has
 * to run after the activity's content view is set. Until initItems has run, or when the activity
 * is null, every getter returns null. The owning activity then reads the check boxes, text fields,
 * buttons and containers through the getters.
 */
package com.ibm.de.ish.photo.gui.core.activities.password.views;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;

public class PasswordManagerActvView {

    private ActionBar actionBar;
    private Toolbar toolbar;
    /**
     * Also used as a BaseCompactActivity in initToolbar; when it is null, initItems does nothing.
     */
    private Activity activity;
    private CheckBox checkBox;
    private EditText passwordEdtx;
    private EditText confirmPassEdtx;
    private Button setPasswordBtn;
    private LinearLayout passwordContainer;
    private Button changePasswordBtn;
    private LinearLayout changePasswordContainer;
    private CheckBox passwordSetCheckBox;
    private EditText oldPassword;

    public PasswordManagerActvView(Activity currentActivity){
        activity = currentActivity;
    }

    /**
     * Runs the toolbar setup first, then resolves two check boxes, two containers, three text
     * fields and two buttons. A view id missing from the current layout leaves its field null.
     */
    public void initItems(){
        if(activity != null){
            initToolbar();
            checkBox = (CheckBox) activity.findViewById(AppResources.ViewIds.password_manager_checkbox);
            passwordSetCheckBox = (CheckBox) activity.findViewById(AppResources.ViewIds.password_manager_checkbox2);
            passwordContainer = (LinearLayout) activity.findViewById(AppResources.ViewIds.container_password);
            changePasswordContainer = (LinearLayout) activity.findViewById(AppResources.ViewIds.container_password2);
            passwordEdtx = (EditText) activity.findViewById(AppResources.ViewIds.password);
            confirmPassEdtx = (EditText) activity.findViewById(AppResources.ViewIds.confirm_password);
            oldPassword = (EditText) activity.findViewById(AppResources.ViewIds.old_password);
            setPasswordBtn = (Button) activity.findViewById(AppResources.ViewIds.set_password_btn);
            changePasswordBtn = (Button) activity.findViewById(AppResources.ViewIds.change_password);
        }
    }

    /**
     * Casts the activity to BaseCompactActivity to install the toolbar as the support action bar,
     * so any other activity type throws here. Only when that yields an action bar are the title
     * set, the left button shown and the right-side actions hidden.
     */
    private void initToolbar(){
        toolbar = (Toolbar) activity.findViewById(AppResources.ViewIds.toolbar);
        ((BaseCompactActivity) activity).setSupportActionBar(toolbar);
        actionBar = ((BaseCompactActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            ToolbarHelper.getInstance().init(activity,toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar,activity.getString(AppResources.StringIds.password_manager_toolbar_title));

            // show toolbar button, hide actions
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
            ToolbarHelper.getInstance().hideRightActions(toolbar, View.INVISIBLE);
        }
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public Button getChangePasswordBtn() {
        return changePasswordBtn;
    }

    public LinearLayout getChangePasswordContainer() {
        return changePasswordContainer;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public CheckBox getPasswordSetCheckBox() {
        return passwordSetCheckBox;
    }

    public EditText getConfirmPassEdtx() {
        return confirmPassEdtx;
    }

    public EditText getOldPassword() {
        return oldPassword;
    }

    public LinearLayout getPasswordContainer() {
        return passwordContainer;
    }

    public EditText getPasswordEdtx() {
        return passwordEdtx;
    }

    public Button getSetPasswordBtn() {
        return setPasswordBtn;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
