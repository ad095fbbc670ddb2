/*
 * Builds a registration form from the fields that the default provider's info lists, then sends
 * the entered values to the PhotoSDK registration call. Views are bound in onCreateView, and
 * onActivityCreated loads the saved data, starts the provider request and wires the listeners.
 * When the request answers, one row per field is inflated and restored from the saved data. Every
 * text or spinner change recomputes isFormValid to enable the send button. Sending first sets a
 * password through the SDK when the password checkbox is checked, then saves the form to
 * AppPreferences, registers, and on success opens the second tab of RegisterActv.
 */
package com.ibm.de.ish.photo.gui.core.fragments.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.BaseFragment;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.fragments.register.model.SavedRegistrationData;
import com.ibm.de.ish.photo.gui.core.fragments.register.util.RegisterFieldHolder;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.gui.core.password.PasswordPolicy;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.utils.ActivityTracker;
import com.ibm.de.ish.photo.gui.core.utils.HintArrayAdapter;
import com.ibm.de.ish.photo.gui.core.views.switchsilent.AppSilentCheckbox;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import de.torrato.ish.photo.gui.core.fragments.register.extension.RegisterExtension;

import ish.de.ibm.com.bluepostboxsdk.client.PasswordCallback;
import ish.de.ibm.com.bluepostboxsdk.client.ProviderInfoCallback;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.client.RegistrationRequestCallback;
import ish.de.ibm.com.bluepostboxsdk.client.Response;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;
import ish.de.ibm.com.bluepostboxsdk.model.ProviderInfo;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * <h1>RegisterStepOneFragment</h1>
 * Register Step One page
 * <p>
 * Fills required fields to register as a user
 * <p>
 * {@link #onActivityCreated}
 * {@link #onAttach}
 * {@link #onCreate}
 * {@link #onCreateView}
 * {@link #onDestroy}
 * {@link #onDestroyView}
 * {@link #onDetach}
 */
public class RegisterStepOneFragment extends BaseFragment {
    // Classes
    private BaseCompactActivity activity; // android activity
    /**
     * Root of the inflated layout. Set in onCreateView and read by bindViews, so bindViews must
     * run after inflation.
     */
    private View rootView; // android view

    // Collections
    private List<RegistrationField> registrationFields; // Data for registration

    /**
     * Maps each registration field key to the holder of its input view. buildInputRows fills it,
     * and isFormValid and saveRegistrationData read it. A key seen twice keeps only the last
     * holder.
     */
    private HashMap<String, RegisterFieldHolder> fieldHolders; // Dynamic field holder

    // Other objects
    private Provider provider; // Data for the provider to process with

    /**
     * Form values and checkbox state loaded from AppPreferences before rows are built. It is
     * replaced by a fresh object each time a registration is submitted.
     */
    private SavedRegistrationData savedData;

    // Layouts
    private LinearLayout
            parentLayout,
            inputsContainer, // Container for all input fields
            loadContainer, // Container for loading spinner
            passwordContainer; // Container for password fields and strength

    // Buttons
    private Button sendButton; // Button to send data

    // CheckBoxes
    private AppSilentCheckbox passwordCheckbox; // Password checkbox

    // EditTexts
    private EditText
        passwordInput, // Password input element
        confirmPasswordInput; // Password confirm input element

    // Progrss bars
    private ProgressBar passwordProgressBar; // Strength bar

    // TextViews
    private TextView passwordStrengthText; // Strength text element


    // Input types
    private final int
        TYPE_PLAIN = 1,
        TYPE_NUMERIC = 2,
        TYPE_DATE =  3;

    /**
     * Tag for debug log output, taken from the runtime class name.
     */
    private String
        logTag = getClass().getSimpleName();

    /**
     * Parts of the birthday collected from the three spinners. A value of 0 means the part has not
     * been chosen yet, and the date is composed only when all three are above 0.
     */
    private int
        selectedDay = 0,
        selectedMonth = 0,
        selectedYear = 0;

    /**
     * Send Button Setup
     */
    private void setupSendButton(){
        // The click path depends on the checkbox. When it is visible and checked, the password
        // must pass checks before anything is sent. In every other case the form is submitted at
        // once.
        sendButton.setOnClickListener( new View.OnClickListener(){

            /**
             * Sends registration data
             *
             * @param view
             */
            @Override
            public void onClick(View view){
                // Disabled first so a second tap cannot start a second request. Failure paths turn
                // it back on through isFormValid.
                sendButton.setEnabled( false );
                ActivityTracker.getInstance().track( activity );

                // The checkbox is GONE when password protection is off, and then no password is
                // asked for.
                if( passwordCheckbox.getVisibility() == View.VISIBLE ){
                    if( passwordCheckbox.isChecked() ){
                        // Both entries are trimmed before comparing, so "abc " and "abc" count as
                        // the same password.
                        String input = passwordInput.getText().toString().trim(),
                               inputConfirm = confirmPasswordInput.getText().toString().trim();

                        // Updates the shared PasswordPolicy strength, which getStrength below
                        // reads. These two calls must stay in this order.
                        PasswordPolicy.getInstance().updateStrength( inputConfirm );

                        if( isSamePassword( input, inputConfirm ) ){
                            // Only a strength of exactly 9 passes. Any other value shows the
                            // weak-password dialog and empties both fields.
                            if( PasswordPolicy.getInstance().getStrength() == 9 ){
                                if( isFormValid() ){
                                    // setPasswordAndContinue calls submitRegistration once the SDK
                                    // accepts the password. Registration therefore never starts
                                    // before the password is set.
                                    setPasswordAndContinue( activity, input );
                                }
                            }else{
                                String errorMessage = getString( AppResources.StringIds.register_step_one_wrong_pass );

                                showErrorDialog( errorMessage );
                                clearPasswordFields();
                            }
                        }else{
                            String errorMessage = getString( AppResources.StringIds.register_step_one_mismatch_pass );

                            showErrorDialog( errorMessage );
                            clearPasswordFields();
                        }
                    }else{
                        submitRegistration();
                    }
                }else{
                    submitRegistration();
                }
            }
        });
    }

    /**
     * Empties both password inputs and removes a mismatch error that the confirm field's text
     * watcher may have set.
     */
    private void clearPasswordFields(){
        passwordInput.setText( "" );
        confirmPasswordInput.setText( "" );
        confirmPasswordInput.setError( null );
    }

    /**
     * Copies the current text of every field, in registrationFields order, into a RegistrationData
     * and persists it together with the checkbox state. restoreFieldValue later reads items back
     * by that same index, so the saved order must match the field list.
     */
    private void saveRegistrationData(){
        savedData = new SavedRegistrationData();

        RegistrationData result = new RegistrationData();

        for( RegistrationField currentField : registrationFields ){
            // Looks up the holder by field key. Every field in registrationFields gets a holder in
            // buildInputRows, so the lookup finds one once the rows exist.
            String key = currentField.getKey(),
                   value = String.valueOf( fieldHolders.get( key ).getValue().getText() );

            result.addItem( key, value );
        }

        savedData.setRegistrationData( result );
        savedData.setCheckBoxState( passwordCheckbox.isChecked() );

        AppPreferences.getInstance().setRegistrationData( savedData );
    }

    /**
     * Sends registration data to the server
     */
    private void submitRegistration(){
        // The progress dialog stays up until one of the callbacks below, or the else branch, hides
        // it.
        activity.showProgressDialog( getString( AppResources.StringIds.loading ) );
        // Saving happens before the request, so the entered values survive even if the server call
        // fails.
        saveRegistrationData();

        if( savedData.getRegistrationData() != null ){
            // The false argument and the saved data are passed through as they are. The callback
            // hides the dialog on every path.
            PhotoSDK.getInstance().registerWithProviderId( provider.getProviderID(), false, savedData.getRegistrationData(), new RegistrationRequestCallback() {

                @Override
                public void onFailure( BluePostBoxError error ){
                    activity.hideProgressDialog();

                    ErrorHandler.getInstance().handleBluePostBoxError( activity, error );
                    // Re-enables the button only if the form is still valid, so the user can retry
                    // after the error is shown.
                    sendButton.setEnabled( isFormValid() );
                }

                @Override
                public void onSuccess( Response<RegistrationStatus> response ){
                    // Only a response that carries a body moves on to the next step. An empty
                    // response just returns the button to its validity state.
                    if( response != null && response.getBody() != null ){
                        activity.hideProgressDialog();
                        openRegisterActivity();
                    }else{
                        activity.hideProgressDialog();
                        sendButton.setEnabled( isFormValid() );
                    }
                }
            });
        }else{
            activity.hideProgressDialog();
        }
    }

    /**
     * Hides Password Checkbox and Password Container if password protection is off
     */
    private void updatePasswordVisibility(){
        // With protection disabled, both the checkbox and the password fields are removed from the
        // layout. The click handler then always takes the direct submit path.
        if( !AppConfig.isPasswordProtectionEnabled() ){
            passwordCheckbox.setVisibility( View.GONE );
            passwordContainer.setVisibility( View.GONE );
        }
    }

    /**
     * Open the register activity on its second tab
     */
    private void openRegisterActivity(){
        // The next screen opens only while the app is in the foreground, so a callback arriving in
        // the background does not launch it.
        if( activity.appIsInFront ){
            Intent registerActivityIntent = new Intent( activity, RegisterActv.class );

            // Tab index 1 is the second tab of the register activity.
            registerActivityIntent.putExtra( "EXTRA_REGISTER_TAB", 1 );
            // REORDER_TO_FRONT brings an existing RegisterActv instance to the front instead of
            // stacking a new copy.
            registerActivityIntent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            startActivity( registerActivityIntent );
            activity.overridePendingTransition( 0, AppResources.AnimIds.activity_slide_left );
        }
    }

    /**
     * Fills a spinner with the given choices followed by the label text, so the label is the last
     * adapter item. The spinner then selects the position equal to the adapter count.
     */
    private AppCompatSpinner setupSpinner( AppCompatSpinner spinner, ArrayList list, String label ){
        HintArrayAdapter result = new HintArrayAdapter( activity, AppResources.LayoutIds.register_spinner_item );

        result.addAll( list );
        result.add( label );
        result.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

        spinner.setAdapter( result );
        spinner.setSelection( result.getCount() );

        // The touch is recorded with ActivityTracker. Returning false leaves the spinner's own
        // touch handling (opening the list) untouched.
        spinner.setOnTouchListener( new View.OnTouchListener(){

            @Override
            public boolean onTouch( View view, MotionEvent motionEvent ){
                ActivityTracker.getInstance().track( activity );
                return false;
            }
        });

        return spinner;
    }

    /**
     * Bind all views
     */
    private void bindViews(){
        // All lookups depend on rootView, so this must run after inflation in onCreateView. It
        // also creates the empty fieldHolders map.
        parentLayout = (LinearLayout) rootView.findViewById( AppResources.ViewIds.parent );
        inputsContainer = (LinearLayout) rootView.findViewById( AppResources.ViewIds.container_inputs );
        loadContainer = (LinearLayout) rootView.findViewById( AppResources.ViewIds.load_container );
        passwordContainer = (LinearLayout) rootView.findViewById( AppResources.ViewIds.container_password );
        passwordCheckbox = (AppSilentCheckbox) rootView.findViewById( AppResources.ViewIds.checkbox );
        fieldHolders = new HashMap<>();
        passwordInput = (EditText) rootView.findViewById( AppResources.ViewIds.password );
        confirmPasswordInput = (EditText) rootView.findViewById( AppResources.ViewIds.confirm_password );
        sendButton = (Button) rootView.findViewById( AppResources.ViewIds.send_btn );
        passwordProgressBar = (ProgressBar) rootView.findViewById( AppResources.ViewIds.password_progress_bar );
        passwordStrengthText = (TextView) rootView.findViewById( AppResources.ViewIds.password_strength_text );
    }

    /**
     * Set the password and continue with registration
     *
     * @param activity - android activity
     * @param pass - password entered by the user
     */
    private void setPasswordAndContinue( final Activity activity, String pass ){
        // Show progress bar
        ((BaseCompactActivity) activity).showProgressDialog( getString( AppResources.StringIds.loading ) );
        // Setting a password replaces any password the SDK already holds. The reset runs first so
        // the new one is not set on top of an old one.
        ActivityTracker.getInstance().track( activity );

        // Reset a password that is already set in the framework
        if( PhotoSDK.getInstance().frameworkHasASetPassword() ){
            PhotoSDK.getInstance().resetUserPassword();
        }

        // submitRegistration shows the progress dialog again on success. It hides it when the
        // registration request ends.
        PhotoSDK.getInstance().setPassword( pass, new PasswordCallback(){
            @Override
            public void onFailure( BluePostBoxError error ){
                // Hide progress bar
                ((BaseCompactActivity) activity).hideProgressDialog();

                // Handle error
                ErrorHandler.getInstance().handleBluePostBoxError( activity, error );
                sendButton.setEnabled( isFormValid() );
            }

            @Override
            public void onSuccess( Response<String> response ){
                submitRegistration();
            }
        });
    }

    /**
     * Restore the value of the specified EditText field
     *
     * @param field the EditText to fill
     * @param position the position of the data (index)
     */
    private void restoreFieldValue( AppCompatEditText field, int position ){
        // Restores text by list position, not by key. Position i of the saved data is assumed to
        // belong to field i of the current field list.
        if( savedData != null ){
            RegistrationData data = savedData.getRegistrationData();

            // Saved items are read as Pair objects, and the second element is the value. Any
            // missing layer (data, list, item or value) leaves the field unchanged.
            if( data != null && data.getData() != null && data.getData().get( position ) != null && ((Pair) data.getData().get( position )).second != null ){
                field.setText( (CharSequence) ((Pair) data.getData().get( position )).second );
            }
        }
    }

    /**
     * Reads the restored "dd.MM.yyyy" text from the hidden date input and selects the matching
     * spinner entries. Text that does not split into three parts leaves the spinners on their
     * label.
     */
    private void restoreBirthdaySpinners( View dataEntryRow ){
        String[] content = ((AppCompatEditText) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_input )).getText().toString().split( "\\." );

        if( content.length == 3 ){
            AppCompatSpinner daySpinner = (AppCompatSpinner) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_spinner_day ),
                             monthSpinner = (AppCompatSpinner) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_spinner_month ),
                             yearSpinner = (AppCompatSpinner) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_spinner_year );

            // The day list holds "1" to "31" without leading zeros, so the zeros are stripped:
            // "07" becomes "7". The lookahead keeps a lone "0" from becoming empty.
            selectSpinnerItem( content[ 0 ].replaceFirst( "^0+(?!$)", "" ), daySpinner );
            // The month spinner shows names, so the number is turned into a name. For example,
            // "03" parses to 3 and selects the third entry of the months array.
            selectSpinnerItem( getMonthName( content[ 1 ] ), monthSpinner );
            selectSpinnerItem( content[ 2 ], yearSpinner );
        }
    }

    /**
     * Add and customize input fields dynamically
     *
     * @param field
     * @param holder
     */
    private void setupField( RegistrationField field, RegisterFieldHolder holder ){

        // Field setup applies to every row type. For date rows, this makes the date input visible
        // again below the spinners, where it shows the composed date.
        holder.getValue().setVisibility( View.VISIBLE );
        // The server-supplied display name is shown as the hint, so empty fields show what to
        // enter.
        holder.getValue().setHint( field.getDisplayName() );

        // Type 2 switches the keyboard to digits. Other types keep the layout's input type.
        if(field.getType() == TYPE_NUMERIC){
            holder.getValue().setInputType( InputType.TYPE_CLASS_NUMBER );
        }

        if( field.getType() == TYPE_DATE ){
        }

        // Each change re-checks the Latin-1 rule and recomputes form validity. Typing in any field
        // can therefore enable or disable the send button.
        holder.getValue().addTextChangedListener( new TextWatcher(){
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){
                // ignore
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ){
                // Only sets an error. The error is not cleared here once the text becomes valid
                // again.
                if( !isValidISOLatin( holder.getValue().getText().toString() ) ){
                    holder.getValue().setError( getString( AppResources.StringIds.register_step_one_special_characters_error ) );
                }

                sendButton.setEnabled( isFormValid() );
            }

            @Override
            public void afterTextChanged( Editable s ){
                // ignore
            }
        });

        // Hands the field and its holder to RegisterExtension after the standard setup, so any
        // data it injects arrives after the text watcher is attached.
        RegisterExtension.setRegistrationFieldDataInjection( getActivity(), field, holder );
    }

    /**
     * Selects the first item whose text equals the value, ignoring case. If nothing matches, the
     * selection stays where it was.
     */
    private void selectSpinnerItem( String value, AppCompatSpinner spinner ){
        SpinnerAdapter adapter = spinner.getAdapter();

        for( int currentIndex = 0; currentIndex < spinner.getAdapter().getCount(); currentIndex ++ ){
            if( value.equalsIgnoreCase( spinner.getAdapter().getItem( currentIndex ).toString() ) ){
                spinner.setSelection( currentIndex );
                break;
            }
        }
    }

    /**
     * Stores one birthday part and, once all three parts are set, writes the composed date into
     * the date input. The selected parts live in fields, so each later spinner change composes the
     * date again from the latest three values.
     */
    private void onBirthdayPartChanged( String part, String value, EditText dateInput ){
        // Handle initial value
        if( value.equalsIgnoreCase( getString( AppResources.StringIds.register_dateofbirth_day ) ) ||
            value.equalsIgnoreCase( getString( AppResources.StringIds.register_dateofbirth_month ) ) ||
            value.equalsIgnoreCase( getString( AppResources.StringIds.register_dateofbirth_year ) ) ){
            // Spinner labels arrive here when a spinner first selects its label item. They are
            // skipped, so Integer.parseInt never sees label text.
            Log.d( logTag, "Initialized Datepicker" );
        }else{
            switch( part ){
                case "day":
                    selectedDay = Integer.parseInt( value );
                    break;

                case "month":
                    // The month value is the number from monthNameToNumber. An unknown name gives
                    // "0", which keeps selectedMonth at 0 and stops the date from being composed.
                    selectedMonth = Integer.parseInt( value );
                    break;

                case "year":
                    selectedYear = Integer.parseInt( value );
                    break;
            }
        }

        // If all three are not 0 (not assigned)
        if( selectedDay > 0 && selectedMonth > 0 && selectedYear > 0 ){
            // Check if the date is valid
            if( RegisterExtension.validateRegistrationBirthdayDay( selectedDay, selectedMonth, selectedYear ) ){
                // Day and month are padded to two digits. For example, day 7, month 3 and year
                // 1985 become "07.03.1985", the same form restoreBirthdaySpinners splits on dots.
                String enteredValue = String.format( "%02d", selectedDay ) + "." +
                                      String.format( "%02d", selectedMonth ) + "." +
                                      selectedYear;

                // Setting the text fires the date input's text watcher, which re-validates the
                // form. The placeholder's error from an earlier invalid date is cleared.
                dateInput.setText( enteredValue );
                ((TextView) getView().findViewById( AppResources.ViewIds.register_dateofbirth_placeholder )).setError( null );
            }else{
                RegisterExtension.showInvalidBirthdayDialog( getActivity() );
                // Clearing the date makes a mandatory date field empty again, so isFormValid fails
                // until a valid date is picked.
                dateInput.setText( null );

                // Add error indicator to the date placeholder
                Drawable errorIcon = ContextCompat.getDrawable( getContext(), AppResources.DrawableIds.ic_error );

                // Bounds must be set before the drawable is passed to setError, or the icon has no
                // size to draw at.
                errorIcon.setBounds( 0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight() );

                ((TextView) getView().findViewById( AppResources.ViewIds.register_dateofbirth_placeholder )).setError( getString( AppResources.StringIds.register_dialog_invalid_date_today ), errorIcon );
            }
        }
    }

    /**
     * Sets the state of the CheckBox
     *
     * @param checked - checkbox state
     */
    private void setCheckBoxChecked( boolean checked ){
        // The null check allows calls before views are bound. setCheckedProgrammatically is used
        // instead of setChecked when the dialog answers.
        if( passwordCheckbox != null ){
            passwordCheckbox.setCheckedProgrammatically( checked );
        }
    }

    /**
     * Compares two passwords
     *
     * @param input - First password
     * @param inputConfirm - Second password
     * @return boolean - true if the two passwords are equal
     */
    private boolean isSamePassword( String input, String inputConfirm ){
        // Exact, case-sensitive comparison. The input must not be null, since equals is called on
        // it.
        return input.equals( inputConfirm );
    }


    /**
     * Convert month name to month number
     *
     * @param monthName - name of the month
     * @return String - number of the month, 0 if the name is unknown
     */
    private String monthNameToNumber( String monthName ){
        // Case-insensitive lookup in the months array. "march" at index 2 gives "3", and an
        // unknown name gives "0". The result has no leading zero.
        String
            monthNumber,
            monthNameToCompare;

        String[]
            monthArray = getResources().getStringArray( AppResources.ArrayIds.register_dateofbirth_months );

        for(int iterator = 0; iterator < monthArray.length; iterator++){
            monthNameToCompare = monthArray[ iterator ].toString();
            if( monthName.equalsIgnoreCase( monthNameToCompare ) ){
                monthNumber = Integer.toString( iterator + 1 );
                return monthNumber;
            }
        }

        monthNumber = Integer.toString( 0 );
        return monthNumber;
    }


    private String getMonthName( String monthNumber ){
        String[] monthArray = getResources().getStringArray( AppResources.ArrayIds.register_dateofbirth_months );
        // The reverse of monthNameToNumber: "1" gives the first array entry. The input must lie
        // within 1 and the array length.
        return monthArray[ Integer.parseInt( monthNumber ) - 1 ];
    }

    /**
     * Shows an error dialog
     *
     * @param errorMessage - Message describing the error
     */
    private void showErrorDialog( String errorMessage ){
        // No dialog is built for a missing or finishing activity, since showing one there is not
        // possible.
        if( activity != null && !activity.isFinishing() ){
            AlertDialog.Builder
                    dialogBuilder = new AlertDialog.Builder( activity );

            dialogBuilder.setTitle( activity.getString( AppResources.StringIds.achtung ) );
            dialogBuilder.setMessage( errorMessage );

            dialogBuilder.setPositiveButton( activity.getString( AppResources.StringIds.ok ), new DialogInterface.OnClickListener(){
                @Override
                public void onClick( DialogInterface dialog, int which ){
                    // After dismissal, focus returns to the password field, which has just been
                    // cleared so the user can type again.
                    dialog.dismiss();
                    passwordInput.requestFocus();
                }
            });

            AlertDialog
                errorDialog = dialogBuilder.create();

            // The dialog can only be closed with its button. The focus step above therefore always
            // runs.
            errorDialog.setCanceledOnTouchOutside( false );
            errorDialog.setCancelable( false );
            errorDialog.show();
            // The theme is applied after show(), because the dialog's views only exist once it is
            // shown.
            DialogStyler.getInstance().applyDialogTheme( errorDialog, activity );
        }
    }

    /**
     * Loads the saved registration data
     */
    private void loadSavedData(){
        // Must run before rows are built and before setupPasswordCheckbox, since both read
        // savedData.
        savedData = AppPreferences.getInstance().getRegistrationData();
    }

    /**
     * Loads data from SDK needed for the current provider
     */
    private void initProvider(){
        // The form is hidden behind the loader until the provider info request answers.
        showLoading();
        provider = PhotoSDK.getInstance().getDefaultProvider();
        fetchProviderInfo();
    }

    /**
     * Get the provider info
     */
    private void fetchProviderInfo(){
        // The provider ID comes from getDefaultProvider in initProvider, so initProvider must run
        // first. "Deutsch" is passed as is.
        PhotoSDK.getInstance().getProviderInfo( provider.getProviderID(), "Deutsch", new ProviderInfoCallback() {

            /**
             * Handle error when get provider info
             * @param error - the error
             */
            @Override
            public void onFailure( BluePostBoxError error ){
                // On failure no rows are built. The loader is hidden and the error is handed to
                // ErrorHandler.
                hideLoading();
                ErrorHandler.getInstance().handleBluePostBoxError( activity, error );
            }

            /**
             * Get the needed registration fields from the provider if not null and process them
             * @param response - Get the response here
             */
            @Override
            public void onSuccess( Response<ProviderInfo> response ){
                // A body replaces the field list. Without one, the existing list is kept, or an
                // empty list is used if none exists yet, so buildInputRows never sees null.
                if( response != null && response.getBody() != null ){
                    registrationFields = response.getBody().getRegistrationFields();
                }else if( registrationFields == null ){
                    registrationFields = new ArrayList<>();
                }

                // This runs whether or not a body arrived, so registrationFields keeps any earlier
                // value, or becomes an empty list, when the response is empty.
                onProviderInfoLoaded();
            }
        });
    }

    /**
     * Build the rows for the needed registration info
     */
    private void onProviderInfoLoaded(){
        // The response is asynchronous and may arrive after the fragment is detached. Building
        // rows then would call getString and getResources without a host, so the work is skipped.
        if( this.isAdded() ){
            buildInputRows();
            hideLoading();
        }
    }

    /**
     * Build the rows for the needed registration info
     */
    private void buildInputRows(){
        // Clears earlier rows so a second load does not add a duplicate set of inputs.
        inputsContainer.removeAllViews();
        View dataEntryRow;
        AppCompatEditText inputElement;

        // One row, and one spacer after it, per field in server order. Type 3 fields get a date
        // row with three spinners, and all others get a plain text row.
        for( int i = 0; i < registrationFields.size(); i++ ){

            // Add date picker for the date of birth field
            if( registrationFields.get( i ).getType() == TYPE_DATE ){
                dataEntryRow = activity.getLayoutInflater().inflate( AppResources.LayoutIds.register_data_entry_date_row, null );
                final AppCompatEditText dateInput = (AppCompatEditText) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_input );
                // setupField shows the date input again, below the spinners. It carries the
                // composed date text that validation and saving read.
                dateInput.setVisibility( View.GONE );

                // Get the spinners
                ArrayList<String> daysList = new ArrayList<>();

                // Days 1 to 31 are offered for every month. Impossible dates are rejected later by
                // validateRegistrationBirthdayDay.
                for( int day = 1; day <= 31; day++ ){
                    daysList.add( Integer.toString( day ) );
                }

                final AppCompatSpinner
                    daySpinner = setupSpinner( (AppCompatSpinner) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_spinner_day ),
                                               daysList, getString( AppResources.StringIds.register_dateofbirth_day ) ),
                    monthSpinner = setupSpinner( (AppCompatSpinner) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_spinner_month ),
                                                 new ArrayList<String>( Arrays.asList( getResources().getStringArray( AppResources.ArrayIds.register_dateofbirth_months ) ) ),
                                                 getString( AppResources.StringIds.register_dateofbirth_month ) ),
                    yearSpinner;

                // The selection listeners are attached before restoreBirthdaySpinners runs.
                // Restoring a saved date therefore also sets selectedDay and the other parts.
                daySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ){
                        onBirthdayPartChanged( "day", daySpinner.getSelectedItem().toString(), dateInput );
                    }

                    @Override
                    public void onNothingSelected( AdapterView<?> parent ){
                        // ignore
                    }

                });
                // Makes the day spinner focusable so the previous field's "next" action can move
                // focus to it.
                daySpinner.setFocusable( true );

                monthSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ){
                        // The month spinner shows names, so the selected name is turned into its
                        // number before it is stored.
                        onBirthdayPartChanged( "month", monthNameToNumber( monthSpinner.getSelectedItem().toString() ), dateInput );
                    }

                    @Override
                    public void onNothingSelected( AdapterView<?> parent ){
                        // ignore
                    }

                });

                ArrayList<String> yearArray = new ArrayList<String>();

                int currentYear = Calendar.getInstance().get( Calendar.YEAR );

                // Years run from 1900 up to and including the current year. For current year Y
                // that gives Y − 1899 entries.
                for( int year = 1900; year <= currentYear; year++ ){
                    yearArray.add( Integer.toString( year ) );
                }

                yearSpinner = setupSpinner( (AppCompatSpinner) dataEntryRow.findViewById( AppResources.ViewIds.register_dateofbirth_spinner_year ),
                                            yearArray, getString( AppResources.StringIds.register_dateofbirth_year ) );
                yearSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected( AdapterView<?> parent, View view, int position, long id ){
                        onBirthdayPartChanged( "year", yearSpinner.getSelectedItem().toString(), dateInput );
                    }

                    @Override
                    public void onNothingSelected( AdapterView<?> parent ){
                        // ignore
                    }

                });

                // The text is restored first because restoreBirthdaySpinners reads the spinner
                // positions from this restored text.
                restoreFieldValue( dateInput, i );
                restoreBirthdaySpinners( dataEntryRow );

                // Move from the previous field to the day spinner on "next"
                if( i > 0 ){
                    // The previous field's holder already exists because rows are built in order.
                    // Its "next" key moves to the day spinner and opens its list. Returning false
                    // lets the default handling run as well.
                    fieldHolders.get( registrationFields.get( i - 1 ).getKey() ).getValue().setOnEditorActionListener( new TextView.OnEditorActionListener(){
                        @Override
                        public boolean onEditorAction( TextView v, int actionId, KeyEvent event ){
                            if( actionId == EditorInfo.IME_ACTION_NEXT ){
                                v.clearFocus();
                                daySpinner.requestFocus();
                                ActivityTracker.getInstance().track( activity );
                                daySpinner.performClick();
                            }
                            return false;
                        }
                    });
                }

                // For date rows the date input is the value the holder tracks. The spinners only
                // feed it.
                inputElement = dateInput;
            }else{
                dataEntryRow = activity.getLayoutInflater().inflate( AppResources.LayoutIds.register_data_entry_row, null );
                inputElement = (AppCompatEditText) dataEntryRow.findViewById( AppResources.ViewIds.input );
                restoreFieldValue( inputElement, i );
            }

            // The holder must be stored before setupField, which reads it back through the map.
            fieldHolders.put( registrationFields.get( i ).getKey(), new RegisterFieldHolder( inputElement ) );
            setupField( registrationFields.get( i ), fieldHolders.get( registrationFields.get( i ).getKey() ) );

            inputsContainer.addView( dataEntryRow );
            addSpacer();
        }

        // Sets the button state once for the restored values, since restoring text before the
        // watchers are attached does not trigger them.
        sendButton.setEnabled( isFormValid() );
    }

    /**
     * Adds a fixed 10 dp gap after each row. For example, density 2.0 gives 20 pixels. The height
     * of 1 given in the constructor is overwritten.
     */
    private void addSpacer(){
        View
            spacerView = new View( activity );
        LinearLayout.LayoutParams
            viewParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 1 );

        viewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewParams.height = (int) ( 10 * activity.getResources().getDisplayMetrics().density );
        spacerView.setLayoutParams( viewParams );
        spacerView.setBackgroundColor( activity.getResources().getColor( AppResources.ColorIds.transparent ) );
        inputsContainer.addView( spacerView );
    }

    /**
     * Check if form is valid and can be send
     * @return boolean - true if the form is valid
     */
    private boolean isFormValid(){
        // Both flags start true, so an absent field list or an unchecked password box counts as
        // valid.
        boolean
            fieldsValid = true,
            passwordValid = true;

        if( registrationFields != null ){
            String input;
            RegisterFieldHolder holder;

            for( RegistrationField field : registrationFields ){
                if( field != null ){
                    holder = fieldHolders.get( field.getKey() );

                    if( holder != null && holder.getValue() != null ){
                        input = holder.getValue().getText().toString().trim();

                        // A Latin-1 failure marks the form invalid but keeps the loop going. An
                        // empty mandatory field stops the loop, since the result is already false.
                        if( !isValidISOLatin( input ) ){
                            fieldsValid = false;
                        }

                        // Input is trimmed before this check, so a mandatory field holding only
                        // spaces counts as empty.
                        if( field.getMandatory() && TextUtils.isEmpty( input ) ){
                            fieldsValid = false;
                            break;
                        }
                    }
                }
            }
        }

        if( passwordCheckbox != null && passwordCheckbox.isChecked() ){
            String
                password = passwordInput.getText().toString().trim(),
                passwordConfirm = confirmPasswordInput.getText().toString().trim();
            // A checked box makes the password invalid until both entries match and the strength
            // is exactly 9.
            passwordValid = false;

            if( isSamePassword( password, passwordConfirm ) ){
                PasswordPolicy.getInstance().updateStrength( passwordConfirm );
                passwordValid = PasswordPolicy.getInstance().getStrength() == 9;
            }

            // With protection disabled, the password is not required even if the box is checked.
            if( !AppConfig.isPasswordProtectionEnabled() ){
                passwordValid = true;
            }
        }

        return fieldsValid && passwordValid;
    }

    /**
     * Show the the loading progress bar
     */
    private void showLoading(){
        // Null checks let this run before views are bound or after they are released.
        if( parentLayout != null ){
            parentLayout.setVisibility( View.GONE );
        }

        if( loadContainer != null ){
            loadContainer.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Hide the the loading progress bar
     */
    private void hideLoading(){
        if( loadContainer != null ){
            loadContainer.setVisibility( View.GONE );
        }

        if( parentLayout != null ){
            parentLayout.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Setup the password checkbox
     */
    private void setupPasswordCheckbox(){
        // The saved state is applied before the listener is attached below. Restoring a checked or
        // unchecked box therefore does not open the password dialog.
        if( savedData != null ){
            passwordCheckbox.setChecked( savedData.isCheckBoxState() );

            if( passwordCheckbox.isChecked() ){
                passwordContainer.setVisibility( View.VISIBLE );
            }else{
                passwordContainer.setVisibility( View.GONE );
            }
        }

        passwordCheckbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){
            /**
             * Checked = true if AlertDialog is confirmed
             * @param buttonView - Instance of button
             * @param isChecked - State of button
             */
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ){
                ActivityTracker.getInstance().track( activity );

                // Checking the box with protection on just shows the password fields. Unchecking,
                // or any change with protection off, asks the user through the dialog and hides
                // and clears the fields until the dialog answers.
                if( isChecked && AppConfig.isPasswordProtectionEnabled() ){
                    passwordContainer.setVisibility( View.VISIBLE );
                    sendButton.setEnabled( isFormValid() );
                }else{
                    // Moves focus away from the password inputs before they are hidden and
                    // cleared.
                    parentLayout.requestFocus();
                    showPasswordDialog();
                    passwordContainer.setVisibility( View.GONE );
                    clearPasswordFields();
                }
            }
        });
    }

    /**
     * Show password AlertDialog
     */
    private void showPasswordDialog(){
        // The dialog's buttons decide the final checkbox state. Keeping the protection re-checks
        // the box and shows the fields again. Declining leaves it unchecked.
        if( activity != null && !activity.isFinishing() ) {
            AlertDialog.Builder
                    dialogBuilder = new AlertDialog.Builder( activity );

            dialogBuilder.setTitle( activity.getString( AppResources.StringIds.achtung ) );
            dialogBuilder.setMessage( activity.getString( AppResources.StringIds.register_step_one_alertdialog_message ) );

            dialogBuilder.setPositiveButton( activity.getString( AppResources.StringIds.register_step_one_alertdialog_button1 ), new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ){
                    dialog.dismiss();
                    // Re-checks through setCheckedProgrammatically rather than setChecked. The
                    // send button is then recomputed for the now-empty password fields.
                    setCheckBoxChecked( true );
                    sendButton.setEnabled( isFormValid() );
                    passwordContainer.setVisibility( View.VISIBLE );
                }
            });

            dialogBuilder.setNegativeButton( activity.getString( AppResources.StringIds.register_step_one_alertdialog_button2 ), new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int which ){
                    dialog.dismiss();
                    setCheckBoxChecked( false );
                    passwordContainer.setVisibility( View.GONE );
                }

            });

            AlertDialog
                    passwordDialog = dialogBuilder.create();

            // Unlike the error dialog, this one can be dismissed by tapping outside. The box then
            // stays unchecked with the fields hidden.
            passwordDialog.setCanceledOnTouchOutside( true );
            passwordDialog.setCancelable( true );
            passwordDialog.show();
            DialogStyler.getInstance().applyDialogTheme( passwordDialog, activity );
        }
    }

    /**
     * Set the listeners for each element
     */
    private void setupListeners(){
        // On the password field, "done" with a key event submits, while Enter or "next" only
        // checks strength. Returning false keeps the default editor handling.
        passwordInput.setOnEditorActionListener( new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction( TextView view, int actionId, KeyEvent event ){
                // Go one to confirm and complete registration if the button is pressed
                if( event != null && actionId == EditorInfo.IME_ACTION_DONE ){
                    sendButton.callOnClick();
                }

                // Check if the user hits the enter key
                if( ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) || actionId == EditorInfo.IME_ACTION_NEXT ){
                    validatePassword();
                }

                return false;
            }
        });

        confirmPasswordInput.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange( View v, boolean hasFocus ){
                // Strength is checked on entering the confirm field only when a password was
                // typed, so an empty first field shows no dialog.
                if( !StrUtils.isNullOrEmpty( passwordInput.getText().toString() ) ){
                    if (hasFocus) {
                        validatePassword();
                    }
                }
            }
        });

        confirmPasswordInput.setOnEditorActionListener( new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction( TextView view, int actionId, KeyEvent event ){
                // Complete registration if the user pressed enter
                if( ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) || actionId == EditorInfo.IME_ACTION_DONE ){
                    sendButton.callOnClick();
                }

                return false;
            }
        });

        passwordInput.addTextChangedListener( new TextWatcher(){
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ){
                // Each keystroke recomputes form validity and shows the strength bar, which
                // PasswordPolicy fills from the current text.
                sendButton.setEnabled( isFormValid() );
                passwordProgressBar.setVisibility( View.VISIBLE );
                passwordStrengthText.setVisibility( View.VISIBLE );
                PasswordPolicy.getInstance().updateStrengthBar( activity, s, passwordProgressBar );
            }

            @Override
            public void afterTextChanged( Editable s ){
            }
        });

        confirmPasswordInput.addTextChangedListener( new TextWatcher(){
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ){
            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ){
                sendButton.setEnabled( isFormValid() );

                // A mismatch is only flagged once the confirm text is at least as long as the
                // password. For password "abc12", "abc" shows nothing, while "abc13" shows the
                // mismatch error.
                if( s.length() >= passwordInput.getText().length() ){
                    if( !isSamePassword( passwordInput.getText().toString(), confirmPasswordInput.getText().toString() ) ){
                        confirmPasswordInput.setError( getString( AppResources.StringIds.register_step_one_mismatch_pass ) );
                    }
                }
            }

            @Override
            public void afterTextChanged( Editable s ){
            }
        });
    }

    /**
     * Check if the given password has the minimum needed strength to be accepted.
     * Send error message to the user otherwise
     */
    private void validatePassword(){
        // Checks the first password field alone. Any strength other than 9 shows the dialog and
        // clears both fields so the user starts over.
        PasswordPolicy.getInstance().updateStrength( passwordInput.getText().toString() );

        if( PasswordPolicy.getInstance().getStrength() != 9 ){
            String errorMessage = getString( AppResources.StringIds.register_step_one_wrong_pass );
            showErrorDialog( errorMessage );
            clearPasswordFields();
        }
    }

    /**
     * Checks if string contains only ISO latin 1 characters
     *
     * @param content - the string to check
     * @return true if the string is null, empty or encodable in ISO latin 1
     */
    public boolean isValidISOLatin( String content ){
        // Null and empty text count as valid, so empty optional fields pass. For example, "Grüße"
        // can be encoded in ISO-8859-1, while "€" cannot.
        return content == null || content.length() == 0 || Charset.forName( "ISO-8859-1" ).newEncoder().canEncode( content );
    }

    /**
     * Runs only when the activity was captured in onAttach and the fragment is added. Saved data
     * loads first because the checkbox setup and the rows built after the provider request both
     * read it.
     */
    @Override
    public void onActivityCreated( Bundle savedInstanceState ){
        super.onActivityCreated( savedInstanceState );

        if( activity != null && isAdded() ){
            loadSavedData();
            initProvider();
            setupPasswordCheckbox();
            setupListeners();
            setupSendButton();
        }
    }

    /**
     * Assign custom activity
     *
     * @param activity - android activity
     */
    @Override
    public void onAttach( Activity activity ){
        // Casts the host to BaseCompactActivity, so this fragment must be attached to such an
        // activity.
        super.onAttach( activity );
        this.activity = (BaseCompactActivity) activity;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        // Registers the fragment for options menu callbacks.
        setHasOptionsMenu( true );
    }

    /**
     * Prepare layout
     *
     * @param inflater - android layout inflater
     * @param container
     * @param savedInstanceState
     * @return View - android view
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
        // Inflated without attaching to the container. The framework adds the returned view
        // itself.
        rootView = inflater.inflate( AppResources.LayoutIds.register_step_one, container, false );
        bindViews();
        // Hides the password controls right after binding, before onActivityCreated wires their
        // listeners.
        updatePasswordVisibility();

        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }
}
