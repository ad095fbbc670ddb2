/*
 * Lets the user set, change or remove an app password on one screen whose layout depends on
 * whether a password already exists. onCreate picks the layout, wraps its views in
 * PasswordManagerActvView and attaches listeners. The set-password button checks the input and
 * then calls setPassword or changePassword. Unchecking the password-set checkbox leads through two
 * dialogs to removePassword. Each request shows a progress dialog; on success an info dialog
 * finishes the activity, and on failure disabled controls are re-enabled, either directly or when
 * a modal message dialog is dismissed.
 */
package com.ibm.de.ish.photo.gui.core.activities.password;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.AppResources.AnimIds;
import com.ibm.de.ish.photo.gui.core.AppResources.LayoutIds;
import com.ibm.de.ish.photo.gui.core.AppResources.StringIds;
import com.ibm.de.ish.photo.gui.core.AppResources.ViewIds;
import com.ibm.de.ish.photo.gui.core.activities.password.views.PasswordManagerActvView;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.password.PasswordPolicy;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.utils.ActivityTracker;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;

/*
 * Change password Activity that contains following use cases.
 * 1. When user hasn't set a password to app container displays the layout on how to set it.
 * 2. When user has set a password the layout displays that the password was set and
 * gives a button to change the already set password.
 * 3. Even if an existing password was set a checkbox displays, so if user want's to remove an existing
 * password from app container.
 */
public class PasswordManagerActv extends BaseCompactActivity {

    /**
     * Wraps the views of whichever layout findViewStub chose; the setup methods null-check its
     * getters and skip listeners for any view that comes back null.
     */
    private PasswordManagerActvView passwordManagerView;

    /**
     * Holds the deactivation password dialog; it is assigned only in
     * showDeactivationPasswordDialog.
     */
    private AlertDialog passwordDialog;

    private boolean customDialogShowing = false;


    /**
     * Set a new password.
     *
     * @param passwordString
     */
    private void setPassword(String passwordString) {
        // The checkbox is disabled here, and both it and the set-password button are re-enabled
        // on failure.
        showProgressDialog(getString(StringIds.loading));
        passwordManagerView.getCheckBox().setEnabled(false);
        // Calls BluePostBoxSDK directly, while change and remove go through PhotoSDK. The
        // set-password button was already disabled by its click handler, so onFailure must
        // re-enable it or the screen stays blocked.
        BluePostBoxSDK.getInstance().setUserPassword(passwordString, new PasswordCallback() {

            @Override
            public void onFailure(BluePostBoxError bluePostBoxError) {
                hideProgressDialog();
                passwordManagerView.getSetPasswordBtn().setEnabled(true);
                passwordManagerView.getCheckBox().setEnabled(true);
                ErrorHandler.getInstance().handleBluePostBoxError(PasswordManagerActv.this, bluePostBoxError);
            }

            @Override
            public void onSuccess(Response<String> passwordStringResponse) {
                hideProgressDialog();
                // Nothing is re-enabled on success because the info dialog finishes the activity
                // when its OK is pressed.
                showInfoDialogAndFinish(getString(StringIds.info), getString(StringIds.password_manager_dialog_info_activated));
            }
        });
    }

    /**
     * Shows a dialog with a custom title and message.
     *
     * @param title
     * @param messaggeDialog
     * @param viewToReactivate view that is reactivated when the dialog's button is pressed.
     */
    private void showMessageDialog(String title, String messaggeDialog, final View viewToReactivate) {
        // The dialog can be closed neither by Back nor by an outside touch, so OK is the only way
        // out and the only place viewToReactivate gets re-enabled; callers disable that view
        // before calling here.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(messaggeDialog);
        builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                viewToReactivate.setEnabled(true);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        // Styling is applied after show(), once the AlertDialog has built its views and buttons.
        DialogStyler.getInstance().applyDialogTheme(dialog, this);
    }

    /**
     * Exact, case-sensitive comparison of strings the caller has already trimmed: "Secret1 " and
     * "Secret1" match after trimming, but "secret1" does not. pass1 must not be null.
     */
    private boolean equalsPasswords(String pass1, String pass2) {
        return pass1.equals(pass2);
    }

    /**
     * Removes the password using the text typed in the deactivation dialog. On failure the
     * checkbox, which the user unchecked to get here, is checked again, and the set-password
     * button is re-enabled when the message dialog's OK is pressed.
     */
    private void removePassword(String currentPassword) {
        showProgressDialog(getString(StringIds.loading));
        ActivityTracker.getInstance().track(this);
        PhotoSDK.getInstance().removePassword(currentPassword, new PasswordCallback() {

            @Override
            public void onFailure(BluePostBoxError bluePostBoxError) {
                hideProgressDialog();
                showMessageDialog(getString(StringIds.password_manager_title_dialog),
                        getString(StringIds.password_manager_dialog_not_deactivated),
                        passwordManagerView.getSetPasswordBtn());
                // password has not been removed, set the checkbox checked
                passwordManagerView.getPasswordSetCheckBox().setChecked(true);
            }

            @Override
            public void onSuccess(Response<String> passwordStringResponse) {
                hideProgressDialog();
                showInfoDialogAndFinish(getString(StringIds.info), getString(StringIds.password_manager_dialog_info_deactivated));
            }
        });
    }

    /**
     * Shows a info dialog that appears after a password operation succeeded. After Ok button pressed it finishes
     * the activity.
     *
     * @param title
     * @param message
     */
    private void showInfoDialogAndFinish(String title, String message) {
        // Cannot be cancelled, so the user must press OK, which is the path that finishes the
        // activity after a successful operation.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                // Runs right after finish(): there is no enter animation (0), and the slide-right
                // resource is used as the exit animation.
                overridePendingTransition(0, AnimIds.activity_slide_right);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        DialogStyler.getInstance().applyDialogTheme(dialog, this);
    }

    /**
     * buttonToEnable is the set-password button passed from its click handler, which disabled it
     * before this call.
     */
    private void changePassword(final String currentPassword, final String newPassword, final View buttonToEnable) {
        showProgressDialog(getString(StringIds.loading));
        PhotoSDK.getInstance().changePassword(currentPassword, newPassword, new PasswordCallback() {
            @Override
            public void onFailure(BluePostBoxError bluePostBoxError) {
                // The failure dialog is shown only for a non-null error; its OK re-enables
                // buttonToEnable so the user can retry.
                if (bluePostBoxError != null) {
                    hideProgressDialog();
                    showMessageDialog(getString(StringIds.password_manager_title_dialog), getString(StringIds.password_manager_message_dialog),
                            buttonToEnable);
                }
            }

            @Override
            public void onSuccess(Response<String> passwordStringResponse) {
                hideProgressDialog();
                showInfoDialogAndFinish(getString(StringIds.info), getString(StringIds.password_manager_dialog_info_pssword_changed));
                // Re-enabled after the info dialog is shown; the activity finishes when that
                // dialog's OK is pressed.
                buttonToEnable.setEnabled(true);
            }
        });
    }

    /**
     * Sets the layout depending on whether the user has already set a password.
     */
    private void findViewStub() {
        // The layout is chosen once per activity instance: setting, changing or removing a
        // password finishes the activity instead of switching layouts.
        if (BluePostBoxSDK.getInstance().isUserPasswordSet()) {
            setContentForActivity(AppResources.LayoutIds.password_manager_actv_with_password_set);
        } else {
            setContentForActivity(AppResources.LayoutIds.password_manager_actv_no_password_set);
        }
    }

    private void initViews() {
        passwordManagerView = new PasswordManagerActvView(this);
        passwordManagerView.initItems();
    }

    private void setupCheckBoxListener() {
        if (passwordManagerView.getCheckBox() != null) {
            passwordManagerView.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking shows the new-password container. Unchecking hides it and clears
                    // both fields, so reopening the container starts with empty inputs.
                    if (isChecked) {
                        passwordManagerView.getPasswordContainer().setVisibility(View.VISIBLE);
                    } else {
                        passwordManagerView.getPasswordContainer().setVisibility(View.GONE);
                        passwordManagerView.getPasswordEdtx().setText("");
                        passwordManagerView.getConfirmPassEdtx().setText("");
                    }
                }
            });
        }

    }

    private void setupSetPasswordListener() {
        if (passwordManagerView.getSetPasswordBtn() != null) {
            passwordManagerView.getSetPasswordBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Disabled first so repeated taps or Enter presses cannot start a second
                    // request. The mismatch and weak-password dialogs re-enable it through
                    // showMessageDialog's OK.
                    passwordManagerView.getSetPasswordBtn().setEnabled(false);
                    ActivityTracker.getInstance().track(PasswordManagerActv.this);
                    String passString = null;
                    String confirmPassString = null;
                    String currentPassString = null;
                    if (passwordManagerView.getPasswordEdtx() != null && passwordManagerView.getConfirmPassEdtx() != null) {
                        // Both values are trimmed, so leading or trailing spaces never count
                        // toward matching or strength.
                        passString = passwordManagerView.getPasswordEdtx().getText().toString().trim();
                        confirmPassString = passwordManagerView.getConfirmPassEdtx().getText().toString().trim();
                        if (passwordManagerView.getOldPassword() != null) {
                            // When getOldPassword() returns null, currentPassString stays null and
                            // is passed to changePassword as is.
                            currentPassString = passwordManagerView.getOldPassword().getText().toString().trim();
                        }
                        // Strength is computed from the confirm field before the equality test;
                        // when both fields match, it therefore reflects the value that gets
                        // submitted.
                        PasswordPolicy.getInstance().updateStrength(confirmPassString);
                        if (equalsPasswords(passString, confirmPassString)) {
                            // Proceeds only when the policy reports a strength of exactly 9; any
                            // other value shows the wrong-password dialog. For example, matching
                            // inputs with strength 7 end at showMessageDialog, which re-enables v
                            // on OK.
                            if (PasswordPolicy.getInstance().getStrength() == 9) {
                                // The framework's answer selects the call: true sends the old and
                                // new password to changePassword, false sends only the new one to
                                // setPassword.
                                if (PhotoSDK.getInstance().frameworkHasASetPassword()) {
                                    changePassword(currentPassString, confirmPassString, v);
                                } else {
                                    setPassword(confirmPassString);
                                }

                            } else {
                                String messageDialog = getString(StringIds.register_step_one_wrong_pass);
                                showMessageDialog(getString(StringIds.achtung), messageDialog, v);
                            }

                        } else {
                            String messageDialog = getString(StringIds.register_step_one_mismatch_pass);
                            showMessageDialog(getString(StringIds.achtung), messageDialog, v);
                        }
                    }
                }
            });
        }

    }

    /**
     * Scenario when user push enter button on virtual keyboard.
     * Triggers the set password button click.
     *
     */
    private void setupPasswordEditorListeners() {
        if (passwordManagerView.getPasswordEdtx() != null) {
            passwordManagerView.getPasswordEdtx().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Fires on an Enter key event or the IME Done action. The isEnabled check
                    // blocks a duplicate submission: if Enter reaches here twice, the first click
                    // disables the button and the second is ignored.
                    if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE)) {
                        if (passwordManagerView.getSetPasswordBtn().isEnabled()) {
                            passwordManagerView.getSetPasswordBtn().callOnClick();
                        }
                    }
                    // Returning false leaves the event to the editor's default handling.
                    return false;
                }
            });
        }

        // Same Enter/Done handling for the confirm field, so submitting from either field behaves
        // the same way.
        if (passwordManagerView.getConfirmPassEdtx() != null) {
            passwordManagerView.getConfirmPassEdtx().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE)) {
                        if (passwordManagerView.getSetPasswordBtn().isEnabled()) {
                            passwordManagerView.getSetPasswordBtn().callOnClick();
                        }
                    }
                    return false;
                }
            });
        }
        if (passwordManagerView.getPasswordEdtx() != null) {
            passwordManagerView.getPasswordEdtx().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * The change button only reveals the change fields; the request itself is sent by the
     * set-password button.
     */
    private void setupChangePasswordListener() {
        if (passwordManagerView.getChangePasswordBtn() != null && passwordManagerView.getChangePasswordContainer() != null) {
            passwordManagerView.getChangePasswordBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChangePasswordFields();
                }
            });
        }
    }

    private void setupPasswordSetCheckBoxListener() {
        if (passwordManagerView.getPasswordSetCheckBox() != null) {
            // A click listener rather than a checked-change listener, so by the time it runs the
            // click has already toggled the checkbox. Each way out of the following dialogs that
            // keeps the password checks the box again.
            passwordManagerView.getPasswordSetCheckBox().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityTracker.getInstance().track(PasswordManagerActv.this);
                    // Collapses any open change-password fields and clears their text before the
                    // removal flow starts.
                    resetPasswordFields();
                    showDeactivateConfirmDialog();
                }
            });
        }
    }

    private void showDeactivateConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringIds.achtung));
        builder.setMessage(getString(StringIds.register_step_one_alertdialog_message));
        // The positive button keeps the password; the negative button continues to the password
        // entry dialog.
        builder.setPositiveButton(getString(StringIds.register_step_one_alertdialog_button1), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // keep the check box checked
                if (passwordManagerView.getPasswordSetCheckBox() != null) {
                    passwordManagerView.getPasswordSetCheckBox().setChecked(true);
                }
            }
        });
        builder.setNegativeButton(getString(StringIds.register_step_one_alertdialog_button2), new DialogInterface.OnClickListener() {

            // Remove Password Start
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDeactivationPasswordDialog();
            }
        });
        // Back or an outside touch also keeps the password, so the checkbox is re-checked here
        // too. Dismissing through a button does not call this listener, which is why the positive
        // button sets the box itself.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // password has not been removed, set the checkbox checked
                dialog.dismiss();
                passwordManagerView.getPasswordSetCheckBox().setChecked(true);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        DialogStyler.getInstance().applyDialogTheme(dialog, this);
    }


    private void showChangePasswordFields() {
        if (passwordManagerView.getChangePasswordBtn() != null && passwordManagerView.getChangePasswordContainer() != null) {
            // Swaps the button for the fields; resetPasswordFields reverses this swap.
            passwordManagerView.getChangePasswordBtn().setVisibility(View.GONE);
            passwordManagerView.getChangePasswordContainer().setVisibility(View.VISIBLE);
        }
    }

    private void resetPasswordFields() {
        // Nothing is reset unless all three views exist, so the new-password fields are cleared
        // only together with the old-password field.
        if (passwordManagerView.getChangePasswordBtn() != null && passwordManagerView.getChangePasswordContainer() != null && passwordManagerView.getOldPassword() != null) {
            passwordManagerView.getChangePasswordBtn().setVisibility(View.VISIBLE);
            passwordManagerView.getChangePasswordContainer().setVisibility(View.GONE);
            passwordManagerView.getOldPassword().setText("");
            passwordManagerView.getPasswordEdtx().setText("");
            passwordManagerView.getConfirmPassEdtx().setText("");
        }
    }

    private void showDeactivationPasswordDialog() {
        View dialogView = getLayoutInflater().inflate(LayoutIds.password_manager_custom_dialog, null);
        final EditText editText = (EditText) dialogView.findViewById(ViewIds.password_manager_dialog_edtx);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setMessage(getString(StringIds.password_manager_editText_dialog_msj));
        builder.setTitle(getString(StringIds.password_manager_dezactivate_psw_editText));
        // In this dialog the negative button confirms removal with the trimmed typed password,
        // while the positive button, labelled as cancel, keeps it.
        builder.setNegativeButton(getString(StringIds.register_step_one_alertdialog_button2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String password = editText.getText().toString().trim();
                removePassword(password);
            }

        });
        builder.setPositiveButton(getString(StringIds.password_manager_dialog_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // password is kept, set the checkbox checked again
                dialog.dismiss();
                // The password is kept, so the checkbox that the earlier click unchecked is
                // restored.
                passwordManagerView.getPasswordSetCheckBox().setChecked(true);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                passwordManagerView.getPasswordSetCheckBox().setChecked(true);
            }
        });

        // Marks the custom dialog as showing just before it is built and displayed.
        customDialogShowing = true;
        passwordDialog = builder.create();
        passwordDialog.setCanceledOnTouchOutside(true);
        passwordDialog.setCancelable(true);
        passwordDialog.show();
        DialogStyler.getInstance().applyDialogTheme(passwordDialog, this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before the views are wrapped, and the views must
        // be wrapped before any setup method reads passwordManagerView.
        super.onCreate(savedInstanceState);
        findViewStub();
        initViews();
        setupCheckBoxListener();
        setupPasswordEditorListeners();
        setupSetPasswordListener();
        setupPasswordSetCheckBoxListener();
        setupChangePasswordListener();
    }

}
