/*
 * Lets the user enter a new bank account (owner, IBAN, BIC, account type and start date) and
 * submits it through PhotoSDK. onCreate binds the views and listeners. The send button calls
 * validateInput, which checks the owner, then the IBAN through isIBANValid and the BIC through
 * isBicValid. isIBANValid checks the country length and pattern from buildCountryRules and
 * buildPattern, then runs the mod-97 check. On failure a dialog appears and showValidationErrors
 * marks the fields; valid input goes out as the getPairsToSend key/value list. On success the
 * history screen opens right away if the app is in front, otherwise later from onResume through
 * the historyPending flag.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.service.adapter.AccountTypeSpinnerAdapter;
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
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

import de.torrato.ish.photo.gui.core.activities.service.utils.AccountInformationInputFilter;
import de.torrato.ish.photo.gui.core.activities.service.utils.NonGermanIbanTextWatcher;
import de.torrato.ish.photo.gui.core.common.utils.EditTextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Activity to change the user's bank account information
 */
public class ChangeBankAccountActv extends BaseCompactActivity {

	/**
	 * {@link Toolbar} instance
	 */
	private Toolbar toolbar;
	/**
	 * {@link ActionBar} instance
	 */
	private ActionBar actionBar;
	/**
	 * {@link EditText} instance of the date field
	 */
	private EditText dateField;
	/**
	 * {@link Calendar} instance holding the selected date
	 */
	private Calendar selectedDate;
	/**
	 * {@link Spinner} instance of the account type
	 */
	private Spinner accountTypeSpinner;
	/**
	 * {@link EditText} instance of the owner name.
	 */
	private EditText ownerNameField;
	/**
	 * {@link EditText} instance of the iban
	 */
	private EditText ibanField;
	/**
	 * {@link EditText} instance of the bic
	 */
	private EditText bicField;
	/**
	 * {@link ArrayList} instance holding all available account types.
	 */
	private ArrayList<String> accountTypes;
	/**
	 * {@link AccountTypeSpinnerAdapter} instance to handle the account types
	 * in the spinner
	 */
	private AccountTypeSpinnerAdapter accountTypeAdapter;
	/**
	 * {@link HashMap} instance used to hold the iban country rules
	 */
	private static HashMap<String, HashMap<String, String>> countryRules = new HashMap<String, HashMap<String, String>>();

	/**
	 * Flag to determine if the history screen is pending to be shown
	 */
	private boolean historyPending = false;
	
	/**
	 * Converts a compact country pattern (F = digits, U = upper case letters,
	 * A = digits or upper case letters, each followed by a two digit count)
	 * into a regular expression.
	 */
	private static String buildPattern(final String pattern) {
		String re = "";
		// Reads the pattern in three-character tokens; trailing characters beyond a multiple of
		// three are ignored, and a token starting with another letter adds nothing. Example:
		// "F08F10" becomes "[0-9]{8}[0-9]{10}", which matches exactly 18 digits.
		for (int i = 0; i < pattern.length() / 3; i++) {
			final String tok = pattern.substring(i * 3, i * 3 + 3);
			if ( String.valueOf(tok.charAt(0)).contentEquals("F"))
				re += String.format("[0-9]{%d}", Integer.valueOf(tok.substring(1)));
			if ( tok.substring(0,1).contentEquals("U"))
				re += String.format("[A-Z]{%d}",Integer.valueOf(tok.substring(1)));
			if ( tok.substring(0,1).contentEquals("A"))
				re += String.format("[0-9A-Z]{%d}",Integer.valueOf(tok.substring(1)));
		}
		return re;
	}

	/**
	 * Bundles a country's total IBAN length and compact pattern under the keys "length" and
	 * "pattern", which isIBANValid reads back; both are kept as strings, and the length is parsed
	 * there with Integer.valueOf.
	 */
	private static HashMap<String, String> makeCountryRule(final String length, final String pattern) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("length", length);
		map.put("pattern", pattern);
		return map;
	}
	
	/**
	 * Shows ad-hoc date picker and DD.MM.YYYY date format.
	 * 
	 * @param field
	 *            The calling {@link EditText} instance.
	 */
	private void showDatePicker(final EditText field) {
		int datePickerYear = 0;
		int datePickerMonth = 0;
		int datePickerday = 0;
		// The picker opens on the previously picked date, or on today when nothing has been picked
		// yet; calendarInstance also anchors the allowed date range set below.
		final Calendar calendarInstance = Calendar.getInstance();
		if (selectedDate != null) {
			datePickerYear = selectedDate.get(Calendar.YEAR);
			datePickerMonth = selectedDate.get(Calendar.MONTH);
			datePickerday = selectedDate.get(Calendar.DAY_OF_MONTH);
		} else {
			datePickerYear = calendarInstance.get(Calendar.YEAR);
			datePickerMonth = calendarInstance.get(Calendar.MONTH);
			datePickerday = calendarInstance.get(Calendar.DAY_OF_MONTH);
		}

		final DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
				// A fresh Calendar keeps the current time of day and only replaces year,
				// zero-based month and day; the field shows it as dd.MM.yyyy, the same format
				// setDefaultDate writes.
				selectedDate = Calendar.getInstance();
				selectedDate.set(year, monthOfYear, dayOfMonth);
				field.setText(DateFormatUtils.getInstance().formatMillis(selectedDate.getTimeInMillis(), "dd.MM.yyyy"));
			}
		}, datePickerYear, datePickerMonth, datePickerday);

		// The positive button uses the dialog itself as its listener, so DatePickerDialog hands
		// the picked date to onDateSet; the negative button only dismisses without touching
		// selectedDate or the field.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(AppResources.StringIds.registration_calendar_positive_btn), dialog);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(AppResources.StringIds.registration_calendar_negative_btn), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialogInterface, final int which) {
						dialog.dismiss();
					}
				});

		// Selectable dates run from now up to a fixed 15556000000 ms later, so past dates cannot
		// be picked.
		dialog.getDatePicker().setMaxDate(calendarInstance.getTimeInMillis() + 15556000000L);
		dialog.getDatePicker().setMinDate(calendarInstance.getTimeInMillis());
		dialog.show();
	}

	/**
	 * Returns the state of the bic. If the iban is not valid the bic state is
	 * always valid. For a German iban an empty bic is accepted, otherwise the
	 * bic should match against the regular expression pattern.
	 * 
	 * @param bic
	 *            The bic to be validated.
	 * @return The valid state of the bic.
	 */
	private boolean isBicValid(final String bic) {
		// The BIC is only checked once the IBAN passes isIBANValid; with an invalid IBAN the BIC
		// counts as valid, so showValidationErrors reports the IBAN instead.
		boolean bicValid = true;
		final boolean isIbanValid = isIBANValid(ibanField.getText().toString());
		if (isIbanValid) {
			// IBANs starting with DE after trimming and upper-casing accept an empty BIC, but a
			// non-empty one must match; for every other country the BIC is required. The pattern
			// is four letters, two letters, two letters or digits and an optional three-character
			// branch, so exactly 8 or 11 characters.
			if (ibanField.getText().toString().trim().toUpperCase().startsWith("DE")) {
				if ((bic != null) && (bic.length() > 0)) {
					bicValid = bic.matches("^([a-zA-Z]){4}([a-zA-Z]){2}([0-9a-zA-Z]){2}([0-9a-zA-Z]{3})?$");
				}
			} else {
				bicValid = (!StrUtils.isNullOrEmpty(bic) && bic.matches("^([a-zA-Z]){4}([a-zA-Z]){2}([0-9a-zA-Z]){2}([0-9a-zA-Z]{3})?$"));

			}
		}
		return bicValid;
	}

	/**
	 * Sets up the {@link Toolbar} and the action bar.
	 */
	private void findViewStub() {
		// The toolbar becomes the support action bar; the ToolbarHelper setup runs only if
		// getSupportActionBar returns one.
		toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			ToolbarHelper.getInstance().init(this, toolbar, false);
			ToolbarHelper.getInstance().setTitle(toolbar,
					getString(AppResources.StringIds.change_bank_account_toolbar_title));
			ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, 0);
		}
	}

	/**
	 * Looks up the input views and binds them to their different listeners.
	 */
	private void bindViews() {

		dateField = (EditText) findViewById(AppResources.ViewIds.change_bank_account_date);
		ownerNameField = (EditText) findViewById(AppResources.ViewIds.change_bank_account_owner_name);
		ibanField = (EditText) findViewById(AppResources.ViewIds.change_bank_account_iban);
		bicField = (EditText) findViewById(AppResources.ViewIds.change_bank_account_bic);
		accountTypeSpinner = (Spinner) findViewById(AppResources.ViewIds.change_bank_account_spinner);
		// The spinner takes initial focus here; its focus listener, which opens the dropdown, is
		// attached only afterwards in setupEditorListeners, so it does not react to this request.
		accountTypeSpinner.setFocusable(true);
		accountTypeSpinner.setFocusableInTouchMode(true);
		accountTypeSpinner.requestFocus();
		// The order of these three localized labels is the spinner order, and the selected label
		// text is what getPairsToSend sends as role.
		accountTypes = new ArrayList<String>();
		accountTypes.add(getString(AppResources.StringIds.change_bank_account_current));
		accountTypes.add(getString(AppResources.StringIds.change_bank_account_services));
		accountTypes.add(getString(AppResources.StringIds.change_bank_account_mixt));
		ownerNameField.addTextChangedListener(new GeneralTextWatcher(ownerNameField, this));
		// Capitals are forced both by the input type and by the AllCaps filter;
		// AccountInformationInputFilter gets 34 for the IBAN here and 11 for the BIC below.
		ibanField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		EditTextHelper.addInputFilter(ibanField, new InputFilter.AllCaps(), new AccountInformationInputFilter(ibanField, 34));
		final GeneralTextWatcher ibanTextWatcher = new GeneralTextWatcher(ibanField, this);
		ibanField.addTextChangedListener(ibanTextWatcher);
		final NonGermanIbanTextWatcher ngibanTextWatcher = new NonGermanIbanTextWatcher(bicField,
				findViewById(AppResources.ViewIds.change_bank_account_bic_label));
		ibanField.addTextChangedListener(ngibanTextWatcher);
		bicField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		EditTextHelper.addInputFilter(bicField, new InputFilter.AllCaps(), new AccountInformationInputFilter(bicField, 11));
		final GeneralTextWatcher bicTextWatcher = new GeneralTextWatcher(bicField, this);
		bicField.addTextChangedListener(bicTextWatcher);
		final Button sendBtn = (Button) findViewById(AppResources.ViewIds.send_btn);
		if (sendBtn != null) {
			sendBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// validateInput runs before the progress dialog; when it fails it has already
					// shown its own dialog and nothing is sent.
					ActivityTracker.getInstance().track(ChangeBankAccountActv.this);
					if (validateInput()) {
						showProgressDialog(getString(AppResources.StringIds.loading));
						// The request is asynchronous; both callbacks hide the progress dialog
						// before doing anything else.
						PhotoSDK.getInstance().sendKeyValues(getPairsToSend(), 210,
								new SendInvoiceCallback() {

									@Override
									public void onSuccess(final Response<String> response) {
										hideProgressDialog();
										// historyPending is set before the foreground check so
										// that, if the app is in the background now, onResume
										// opens the history screen later instead.
										historyPending = true;
										if(appIsInFront){
											Intent i = new Intent(ChangeBankAccountActv.this, HistoryScreenActv.class);
											i.putExtra("EXTRA_CHANGE_BANK_ACCOUNT", true);
											startActivity(i);
											finish();
										}
									}

									@Override
									public void onFailure(final PhotoSdkException exception) {
										hideProgressDialog();
										// On failure the form and its input stay as they are, so
										// the user can press send again.
										ErrorHandler.getInstance().handleSdkException(ChangeBankAccountActv.this,
												exception);
									}
								});

					}
				}
			});
		}
	}

	/**
	 * Connects the current activity with the different editors in order to
	 * provide their actions which might be triggered with their editor actions.
	 */
	private void setupEditorListeners() {
		bicField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				// Only the Next action moves focus to the spinner, whose focus listener then opens
				// it; returning true consumes every editor action on the BIC field, including the
				// others.
				switch (actionId) {
				case EditorInfo.IME_ACTION_NEXT: {
					v.clearFocus();
					accountTypeSpinner.requestFocus();
					break;
				}
				default:
					break;
				}
				return true;
			}
		});

		accountTypeSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				if (hasFocus) {
					ActivityTracker.getInstance().track(ChangeBankAccountActv.this);
					// Gaining focus, by keyboard Next or by touch (the spinner is focusable in
					// touch mode), opens the dropdown through performClick.
					accountTypeSpinner.performClick();
				}
			}
		});
	}

	/**
	 * Setups the account type spinner and provides the adapter and the list of
	 * availble values.
	 */
	private void setupAccountTypeSpinner() {
		// The adapter is created once; a repeated call only runs notifyDataSetChanged so it picks
		// up changes made to accountTypes.
		if (accountTypeAdapter == null) {
			accountTypeAdapter = new AccountTypeSpinnerAdapter(this, accountTypes);
			accountTypeSpinner.setAdapter(accountTypeAdapter);
		} else {
			accountTypeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Setups the listener of the account type spinner. On selection of the
	 * element, the selected position is passed to the adapter and the check
	 * mark of the selected view is removed.
	 */
	private void setupSpinnerListener() {

		AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// onItemSelected dereferences accountTypeAdapter, which onCreate assigns in
				// setupAccountTypeSpinner right after this listener is set. The adapter gets the
				// position first, then the check mark is removed from the selected row; view can
				// be null, so the lookup is guarded.
				accountTypeAdapter.updateSelectedPos(position);
				ActivityTracker.getInstance().track(ChangeBankAccountActv.this);
				if (view != null) {
					final CheckedTextView textView = (CheckedTextView) view
							.findViewById(AppResources.ViewIds.radioBtn);
					textView.setCheckMarkDrawable(null);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {

			}

		};

		accountTypeSpinner.setOnItemSelectedListener(spinnerListener);
	}

	/**
	 * Sets the current date as the default be setting it to the date field.
	 */
	private void setDefaultDate() {
		// Writes today's date as dd.MM.yyyy; selectedDate stays null, so the picker also opens on
		// today until the user chooses a date.
		final String dateText = DateFormatUtils.getInstance().formatMillis(System.currentTimeMillis(), "dd.MM.yyyy");
		dateField.setText(dateText);
	}

	/**
	 * Provides select listeners to the date field.
	 */
	private void setupDateFieldListeners() {
		// Both focus and click open the picker, because tapping a field that already has focus
		// causes no new focus change.
		dateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View view, final boolean focused) {
				if (focused) {
					UiUtils.getInstance().enableViewDelayed(dateField);

					ActivityTracker.getInstance().track(ChangeBankAccountActv.this);
					showDatePicker(dateField);
				}
			}
		});
		dateField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				UiUtils.getInstance().enableViewDelayed(dateField);

				ActivityTracker.getInstance().track(ChangeBankAccountActv.this);
				showDatePicker(dateField);

			}
		});
	}
	
	/**
	 * Returns false for null, for strings shorter than 15 characters, for unknown country codes,
	 * for a wrong length or pattern, and when the mod-97 remainder is not 1. It is static, so it
	 * needs no activity state apart from the shared countryRules field.
	 */
	public static boolean isIBANValid(final String iban) {
		boolean valid = false;
		
		// The 15-character minimum is measured before whitespace is removed, so a short value
		// padded with spaces passes this gate and then fails the length rule.
		if ( iban != null && iban.length() >= 15 ) {
			
			// country rules
			final String i = iban.replaceAll("\\s", "");
			// The rule table is rebuilt on every call and stored in the static countryRules field.
			countryRules = buildCountryRules();
			
			// validate length
			final String countryCode = i.length() >= 2 ? i.substring(0, 2) : "";
			// Keys are upper-case, so lower-case or unknown country codes fail here.
			if ( countryRules.containsKey(countryCode) ) {
				final int length = Integer.valueOf(countryRules.get(countryCode).get("length"));
				if ( i.length() == length ) {
					
					// validate pattern
					final String pattern = buildPattern(countryRules.get(countryCode).get("pattern"));
					// substring(4) skips the country code and the two check digits; for DE the
					// remaining 18 characters must match [0-9]{8}[0-9]{10}.
					if( i.substring(4).matches(pattern) ) {
						
						// move start4 to end
						final String start4 = i.substring(0,4);
						final String rest = i.substring(4);
						final String move = rest + start4;
						
						// letters to number
						String number = move;
						// Each letter is replaced by Character.getNumericValue, which runs from
						// A=10 to Z=35, so a trailing "DE89" becomes "131489". String.replace
						// swaps every occurrence of that letter at once, so later repeats of the
						// same letter change nothing.
						for ( int idx = 0; idx < move.length(); idx++) {
							if (Character.isLetter(move.charAt(idx))) {
								final char letter  = move.charAt(idx);
								final String update = String.valueOf(Character.getNumericValue(letter));
								number = number.replace(String.valueOf(letter), update);
							}
						}
						
						// split by 7 mod
						int moduloBegin = 0;
						String rm = number;
						while(rm.length() >= 7) {
							  moduloBegin = Integer.valueOf(String.format("%s%s", String.valueOf(moduloBegin), rm.substring(0, 7))) % 97;
							  rm = rm.substring(7);
						}
						// The last remainder is prefixed to the final 0 to 6 digits, which gives
						// at most eight digits; the modulo is taken in the check below, and a
						// valid IBAN leaves 1.
						moduloBegin = Integer.valueOf(String.format("%s%s", String.valueOf(moduloBegin), rm));
						
						// validate check digits
						if (moduloBegin % 97 == 1) valid = true;
					}
				}
			}
		}		
		return valid;
	}
	
	/**
	 * Each pattern must cover the total length minus the four leading characters. For example,
	 * NL's U04F10 covers 14 characters, plus 4 gives 18. A new country needs both values, and its
	 * code must be upper-case.
	 */
	private static HashMap<String, HashMap<String, String>> buildCountryRules() {
        final HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
        map.put("AD", makeCountryRule("24", "F04F04A12"));
        map.put("AE", makeCountryRule("23", "F03F16"));
        map.put("AL", makeCountryRule("28", "F08A16"));
        map.put("AT", makeCountryRule("20", "F05F11"));
        map.put("AZ", makeCountryRule("28", "U04A20"));
        map.put("BA", makeCountryRule("20", "F03F03F08F02"));
        map.put("BE", makeCountryRule("16", "F03F07F02"));
        map.put("BG", makeCountryRule("22", "U04F04F02A08"));
        map.put("BH", makeCountryRule("22", "U04A14"));
        map.put("CH", makeCountryRule("21", "F05A12"));
        map.put("CR", makeCountryRule("21", "F03F14"));
        map.put("CY", makeCountryRule("28", "F03F05A16"));
        map.put("CZ", makeCountryRule("24", "F04F06F10"));
        map.put("DE", makeCountryRule("22", "F08F10"));
        map.put("DK", makeCountryRule("18", "F04F09F01"));
        map.put("DO", makeCountryRule("28", "U04F20"));
        map.put("EE", makeCountryRule("20", "F02F02F11F01"));
        map.put("ES", makeCountryRule("24", "F04F04F01F01F10"));
        map.put("FI", makeCountryRule("18", "F06F07F01"));
        map.put("FO", makeCountryRule("18", "F04F09F01"));
        map.put("FR", makeCountryRule("27", "F05F05A11F02"));
        map.put("GB", makeCountryRule("22", "U04F06F08"));
        map.put("GE", makeCountryRule("22", "U02F16"));
        map.put("GI", makeCountryRule("23", "U04A15"));
        map.put("GL", makeCountryRule("18", "F04F09F01"));
        map.put("GR", makeCountryRule("27", "F03F04A16"));
        map.put("HR", makeCountryRule("21", "F07F10"));
        map.put("HU", makeCountryRule("28", "F03F04F01F15F01"));
        map.put("IE", makeCountryRule("22", "U04F06F08"));
        map.put("IL", makeCountryRule("23", "F03F03F13"));
        map.put("IS", makeCountryRule("26", "F04F02F06F10"));
        map.put("IT", makeCountryRule("27", "U01F05F05A12"));
        map.put("KW", makeCountryRule("30", "U04A22"));
        map.put("KZ", makeCountryRule("20", "F03A13"));
        map.put("LB", makeCountryRule("28", "F04A20"));
        map.put("LI", makeCountryRule("21", "F05A12"));
        map.put("LT", makeCountryRule("20", "F05F11"));
        map.put("LU", makeCountryRule("20", "F03A13"));
        map.put("LV", makeCountryRule("21", "U04A13"));
        map.put("MC", makeCountryRule("27", "F05F05A11F02"));
        map.put("MD", makeCountryRule("24", "U02F18"));
        map.put("ME", makeCountryRule("22", "F03F13F02"));
        map.put("MK", makeCountryRule("19", "F03A10F02"));
        map.put("MR", makeCountryRule("27", "F05F05F11F02"));
        map.put("MT", makeCountryRule("31", "U04F05A18"));
        map.put("MU", makeCountryRule("30", "U04F02F02F12F03U03"));
        map.put("NL", makeCountryRule("18", "U04F10"));
        map.put("NO", makeCountryRule("15", "F04F06F01"));
        map.put("PL", makeCountryRule("28", "F08F16"));
        map.put("PT", makeCountryRule("25", "F04F04F11F02"));
        map.put("RO", makeCountryRule("24", "U04A16"));
        map.put("RS", makeCountryRule("22", "F03F13F02"));
        map.put("SA", makeCountryRule("24", "F02A18"));
        map.put("SE", makeCountryRule("24", "F03F16F01"));
        map.put("SI", makeCountryRule("19", "F05F08F02"));
        map.put("SK", makeCountryRule("24", "F04F06F10"));
        map.put("SM", makeCountryRule("27", "U01F05F05A12"));
        map.put("TN", makeCountryRule("24", "F02F03F13F02"));
        map.put("TR", makeCountryRule("26", "F05A01A16"));
        map.put("VG", makeCountryRule("24", "U04F16"));

        return map;
	}
	/**
	 * Validates the entered data. At least the app needs to know the owner and
	 * the iban of the entered account. The bic is optional for a German iban.
	 * 
	 * @return The state of the entered data.
	 */
	private boolean validateInput() {
		// All three checks must pass; && short-circuits, so isBicValid runs only when the owner is
		// set and the IBAN is valid.
		boolean validated = false;
		if ((ownerNameField.getText().length() > 0) && isIBANValid(ibanField.getText().toString())
				&& isBicValid(bicField.getText().toString())) {
			validated = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(AppResources.StringIds.change_bank_account_title));
			builder.setMessage(getString(AppResources.StringIds.change_address_dialog_message));
			builder.setPositiveButton(getString(AppResources.StringIds.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {

					dialog.dismiss();

				}
			});
			AlertDialog dialog = builder.create();
			// The alert can only be closed with its OK button; DialogStyler is applied after show.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			DialogStyler.getInstance().applyDialogTheme(dialog, this);

			// Error backgrounds are set while the alert is showing, so the fields are already
			// marked once it is dismissed.
			showValidationErrors();

		}

		return validated;
	}

	/**
	 * Setups the background of all views to indicate an error. In this case it
	 * is the general red colored edit text layout.
	 */
	private void showValidationErrors() {
		// Only the first matching branch runs, and focus goes to the first field in error. An
		// empty owner with an invalid IBAN marks all three fields. isBicValid is true whenever the
		// IBAN is invalid, so the BIC branches only fire for a valid IBAN.
		if ((ownerNameField.getText().length() == 0) && !isIBANValid(ibanField.getText().toString())) {
			ownerNameField.requestFocus();
			ownerNameField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
			ibanField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
			bicField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
		} else if ((ownerNameField.getText().length() == 0) && !isBicValid(bicField.getText().toString())) {
			ownerNameField.requestFocus();
			ownerNameField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
			bicField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
		} else if (ownerNameField.getText().length() == 0) {
			ownerNameField.requestFocus();
			ownerNameField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
		} else if (!isIBANValid(ibanField.getText().toString())) {
			ibanField.requestFocus();
			ibanField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
			bicField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
		} else if (!isBicValid(bicField.getText().toString())) {
			bicField.requestFocus();
			bicField.setBackground(getResources().getDrawable(AppResources.DrawableIds.general_edittext_error));
		}
	}

	/**
	 * Method returning a {@link List} of {@link KeyValue} to be sent.
	 * 
	 * @return The list of all values to be sent.
	 */
	public List<KeyValue> getPairsToSend() {
		// Values are sent as entered: the IBAN keeps any whitespace that isIBANValid ignored,
		// validSince is the dd.MM.yyyy text of the date field, and role is the selected localized
		// label.
		List<KeyValue> values = new ArrayList<KeyValue>();

		KeyValue keyValue = new KeyValue();
		keyValue.setKey("owner");
		keyValue.setValue(ownerNameField.getText().toString());
		values.add(keyValue);

		keyValue = new KeyValue();
		keyValue.setKey("IBAN");
		keyValue.setValue(ibanField.getText().toString());
		values.add(keyValue);

		keyValue = new KeyValue();
		keyValue.setKey("BIC");
		keyValue.setValue(bicField.getText().toString());
		values.add(keyValue);

		keyValue = new KeyValue();
		keyValue.setKey("role");
		keyValue.setValue(accountTypeSpinner.getSelectedItem().toString());
		values.add(keyValue);

		keyValue = new KeyValue();
		keyValue.setKey("validSince");
		keyValue.setValue(dateField.getText().toString());
		values.add(keyValue);

		return values;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById; findViewStub and bindViews must run
		// before the listener and spinner setup, which use the fields they assign.
		setContentForActivity(AppResources.LayoutIds.change_bank_account_actv);
		// The keyboard stays hidden when the screen opens, and the window resizes when the
		// keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findViewStub();
		bindViews();
		setupEditorListeners();
		setupSpinnerListener();
		setupAccountTypeSpinner();
		setDefaultDate();
		setupDateFieldListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Carries out the navigation that onSuccess deferred because the app was not in front;
		// clearing the flag makes it happen only once.
		if(appIsInFront && historyPending){
			Intent i = new Intent(ChangeBankAccountActv.this, HistoryScreenActv.class);
			i.putExtra("EXTRA_CHANGE_BANK_ACCOUNT", true);
			startActivity(i);
			finish();
			historyPending = false;
		}
	}
}
