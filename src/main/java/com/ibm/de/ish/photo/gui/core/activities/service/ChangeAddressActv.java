/*
 * Shows a form for changing a postal address and, on confirmation, sends the entered values as
 * key/value pairs through the photo SDK. The send button runs isInputValid first. If any field
 * fails, it shows an alert and marks the fields through markInvalidFields. Otherwise it posts the
 * five pairs from getPairsToSend and, on success, opens HistoryScreenActv with the change-address
 * extra. The date field opens a bounded date picker whose last choice is kept in
 * validSinceCalendar. The changeSaved flag links the success callback to onResume, so navigation
 * still happens when the success arrives while the app is not in front.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.service.utils.GeneralTextWatcher;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.utils.ActivityTracker;
import com.ibm.de.ish.photo.gui.core.utils.DateFormatUtils;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SendInvoiceCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ChangeAddressActv extends BaseCompactActivity {

   private Toolbar toolbar;
   private ActionBar actionBar;
   // general views
   private EditText validSinceField;
   private EditText nameField;
   private EditText streetNumberField;
   private EditText zipCodeField;
   private EditText cityField;

   /**
    * Stays null until the user picks a date; while null, the picker opens on the current date
    * instead of a previous choice.
    */
   private Calendar validSinceCalendar;
   /**
    * Set to true by the send success callback and read in onResume, covering the case where the
    * app was in the background when the response arrived.
    */
   private boolean changeSaved = false;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentForActivity(AppResources.LayoutIds.change_address_actv);

      // The keyboard starts hidden so the date field is not focused into an immediate picker, and
      // the layout resizes instead of being covered when the keyboard does appear.
      this.getWindow().setSoftInputMode(
         WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
      );

      // init toolbar
      findViewStub();
      // init views
      initViews();

      // set current date
      setTodayDate();

      // init date listeners for date fields which has popups
      setupDateListeners();
   }

   @Override
   protected void onResume() {
      super.onResume();

      // if data saved and still needed history view
      if (appIsInFront && changeSaved) {
         // Reached only after a successful send whose callback ran while the app was not in front,
         // so the pending navigation to the history screen is done now.
         Intent i = new Intent(ChangeAddressActv.this, HistoryScreenActv.class);
         i.putExtra("EXTRA_CHANGE_ADDRESS", true);
         startActivity(i);
         finish();
         // Cleared so that the saved change triggers this navigation only once.
         changeSaved = false;
      }

   }

   @SuppressWarnings("deprecation")
   private void showDatePickerDialog(final EditText value) {
      final Calendar cal = Calendar.getInstance();
      final int year;
      final int month;
      final int day;
      // Preselects the date the user picked last, so reopening the picker does not jump back to
      // today.
      if (validSinceCalendar != null) {
         year = validSinceCalendar.get(Calendar.YEAR);
         month = validSinceCalendar.get(Calendar.MONTH);
         day = validSinceCalendar.get(Calendar.DAY_OF_MONTH);
      } else {
         year = cal.get(Calendar.YEAR);
         month = cal.get(Calendar.MONTH);
         day = cal.get(Calendar.DAY_OF_MONTH);
      }

      final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

         @Override
         public void onDateSet(DatePicker datePicker, int yearInput, int monthInput, int dayInput) {
            // A fresh Calendar keeps the current time of day and only replaces year, month and
            // day; the month index from DatePicker is zero-based like Calendar's, so no offset is
            // needed.
            validSinceCalendar = Calendar.getInstance();
            validSinceCalendar.set(yearInput, monthInput, dayInput);
            value.setText(DateFormatUtils.getInstance().formatMillis(validSinceCalendar.getTimeInMillis(), "dd.MM.yyyy"));
         }
      }, year, month, day);

      // DatePickerDialog is itself a click listener, and passing it here makes the positive button
      // deliver the selected date to onDateSet.
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(AppResources.StringIds.registration_calendar_positive_btn), dialog);
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(AppResources.StringIds.registration_calendar_negative_btn), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int i) {
            dialog.dismiss();
         }
      });
      // allow dates from today up to roughly six months ahead
      dialog.getDatePicker().setMaxDate(cal.getTimeInMillis() + 15556000000L);
      // Both bounds derive from cal, the current moment, not from validSinceCalendar. The upper
      // bound adds 15,556,000,000 ms, which divided by 86,400,000 ms per day is about 180 days.
      dialog.getDatePicker().setMinDate(cal.getTimeInMillis());
      dialog.show();
   }

   /**
    * Walks the fields in list order and gives focus only to the first invalid one, while every
    * invalid field gets the error background. Valid fields are not reset here. The zip field must
    * have exactly five characters; the others only need to be non-empty.
    */
   private void markInvalidFields(ArrayList<EditText> textFieldList) {
      boolean focusOnField = false;

      for (EditText editText : textFieldList) {
         if (editText.equals(zipCodeField)) {
            // Only the length is checked, so "1234" or "123456" fail while any five characters
            // pass, digits or not.
            if (editText.getText().length() != 5) {
               //zip code invalid
               if (!focusOnField) {
                  editText.requestFocus();
                  focusOnField = true;
               }
               editText.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
            }
         }

         //all other fields
         if (!editText.equals(zipCodeField)) {
            if (editText.getText().length() == 0) {
               if (!focusOnField) {
                  editText.requestFocus();
                  focusOnField = true;
               }
               editText.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
            }
         }
      }
   }

   /**
    * Init toolbar
    */
   private void findViewStub() {
      toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
      setSupportActionBar(toolbar);
      actionBar = getSupportActionBar();
      // Toolbar setup through ToolbarHelper is skipped entirely if no support action bar was
      // created.
      if (actionBar != null) {
         //show title for screen and set visibility for left button
         ToolbarHelper.getInstance().init(this, toolbar, false);
         ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.change_address_toolbar_title));
         ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.VISIBLE);
      }
   }

   private void initViews() {
      // get EditText fields
      nameField = (EditText) findViewById(AppResources.ViewIds.change_address_name);
      streetNumberField = (EditText) findViewById(AppResources.ViewIds.change_address_street_number);
      zipCodeField = (EditText) findViewById(AppResources.ViewIds.change_address_plz);
      validSinceField = (EditText) findViewById(AppResources.ViewIds.change_address_date);
      cityField = (EditText) findViewById(AppResources.ViewIds.change_address_ort);

      //set listeners
      nameField.addTextChangedListener(new GeneralTextWatcher(nameField, this));
      // Only the four text fields get watchers; the date field is filled through the picker and is
      // excluded from validation.
      streetNumberField.addTextChangedListener(new GeneralTextWatcher(streetNumberField, this));
      zipCodeField.addTextChangedListener(new GeneralTextWatcher(zipCodeField, this));
      cityField.addTextChangedListener(new GeneralTextWatcher(cityField, this));

      // get send button and add onClickListener
      Button sendButton = (Button) findViewById(AppResources.ViewIds.send_btn);
      // The null check lets a layout without a send button load without crashing; the form then
      // simply cannot be sent.
      if (sendButton != null) {
         sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               //general touch event
               ActivityTracker.getInstance().track(ChangeAddressActv.this);
               // validate if all required fields are filled
               if (isInputValid()) {
                  // call loading animation
                  showProgressDialog(getString(AppResources.StringIds.loading));
                  // The send is asynchronous, so the progress dialog stays up until one of the two
                  // callbacks hides it.
                  PhotoSDK.getInstance().sendKeyValues(
                     getPairsToSend(),
                     200,
                     new SendInvoiceCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                           hideProgressDialog();
                           // Set before the foreground check so that, if the activity is in the
                           // background now, onResume performs the navigation later.
                           changeSaved = true;
                           if (appIsInFront) {
                              //finish display ready view
                              Intent i = new Intent(ChangeAddressActv.this, HistoryScreenActv.class);
                              i.putExtra("EXTRA_CHANGE_ADDRESS", true);
                              startActivity(i);
                              finish();
                           }
                        }

                        @Override
                        public void onFailure(PhotoSdkException exception) {
                           hideProgressDialog();
                           // On failure the form keeps its contents, so the user can correct or
                           // retry without retyping.
                           ErrorHandler.getInstance().handleSdkException(ChangeAddressActv.this, exception);
                        }
                     }
                  );
               }
            }
         });
      }
   }

   /**
    * Sets the todays date to validSinceField
    */
   private void setTodayDate() {
      // Only the text is set; validSinceCalendar stays null, so the picker also opens on today
      // until the user chooses another date.
      String today = DateFormatUtils.getInstance().formatMillis(System.currentTimeMillis(), "dd.MM.yyyy");
      validSinceField.setText(today);
   }

   private void setupDateListeners() {
      // Both a focus gain and a click open the picker, so it can be reopened while the field
      // already has focus.
      validSinceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
         @Override
         public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
               UiUtils.getInstance().enableViewDelayed(validSinceField);
               //general touch event
               ActivityTracker.getInstance().track(ChangeAddressActv.this);

               showDatePickerDialog(validSinceField);
            }
         }
      });
      validSinceField.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            UiUtils.getInstance().enableViewDelayed(validSinceField);
            //general touch event
            ActivityTracker.getInstance().track(ChangeAddressActv.this);

            showDatePickerDialog(validSinceField);
         }
      });
   }

   /**
    * Uses the same rules as markInvalidFields. Returns false after showing a modal alert and
    * marking fields, and returns true only when all four text fields pass.
    */
   private boolean isInputValid() {
      // test all fields for content
      if ( nameField.getText().length() <= 0
         || streetNumberField.getText().length() <= 0
         || cityField.getText().length() <= 0
         || zipCodeField.getText().length() != 5 ) {

         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(getString(AppResources.StringIds.change_address_dialog_title));
         builder.setMessage(getString(AppResources.StringIds.change_address_dialog_message));
         builder.setPositiveButton(getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });

         AlertDialog alertDialog = builder.create();
         // The alert can be closed only through its OK button, not by tapping outside or pressing
         // back.
         alertDialog.setCanceledOnTouchOutside(false);
         alertDialog.setCancelable(false);
         alertDialog.show();
         //theme dialog
         DialogStyler.getInstance().applyDialogTheme(alertDialog, ChangeAddressActv.this);
         // The list order decides which invalid field receives focus first.
         ArrayList<EditText> textFieldList = new ArrayList<>();
         textFieldList.addAll(Arrays.asList(nameField, streetNumberField, zipCodeField, cityField));

         markInvalidFields(textFieldList);

         return false;
      } else {
         return true;
      }
   }

   /**
    * Collects the entered address data as key/value pairs to send.
    *
    * @return address specific key values
    */
   public List<KeyValue> getPairsToSend() {
      // Builds five pairs in a fixed order: name, address, zipCode, city, validSince. Values are
      // the raw field texts without trimming, and validSince is sent as the displayed dd.MM.yyyy
      // text rather than as milliseconds.
      List<KeyValue> pairs = new ArrayList<>();

      KeyValue nameKeyValue = new KeyValue();
      nameKeyValue.setKey("name");
      nameKeyValue.setValue(nameField.getText().toString());
      pairs.add(nameKeyValue);

      KeyValue streetNumberKeyValue = new KeyValue();
      streetNumberKeyValue.setKey("address");
      streetNumberKeyValue.setValue(streetNumberField.getText().toString());
      pairs.add(streetNumberKeyValue);

      KeyValue zipCodeKeyValue = new KeyValue();
      zipCodeKeyValue.setKey("zipCode");//zip code
      zipCodeKeyValue.setValue(zipCodeField.getText().toString());
      pairs.add(zipCodeKeyValue);

      KeyValue cityKeyValue = new KeyValue();
      cityKeyValue.setKey("city");
      cityKeyValue.setValue(cityField.getText().toString());
      pairs.add(cityKeyValue);

      KeyValue validSinceKeyValue = new KeyValue();
      validSinceKeyValue.setKey("validSince");
      validSinceKeyValue.setValue(validSinceField.getText().toString());
      pairs.add(validSinceKeyValue);

      return pairs;
   }
}
