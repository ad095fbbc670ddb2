/*
 * Lets the user request a phone callback: it loads subjects and business days through PhotoSDK,
 * offers them in date, time and subject spinners next to a phone number field, and sends the
 * chosen values as key-value pairs. onCreate wires the views and listeners and starts the
 * asynchronous load. The load's success callback fills shared lists that the spinner adapters hold
 * and that the selection listeners index by position. The toolbar's right action button validates
 * the input, sends it, stores the phone number with the user data, then opens the history screen
 * either after a short delay or on the next resume. A connectivity receiver, registered from
 * onResume to onPause, enables or disables that button and retries a failed load.
 */
package com.ibm.de.ish.photo.gui.core.activities.service;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.history.HistoryScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.service.adapter.PhoneCallRequestSpinnerAdapter;
import com.ibm.de.ish.photo.gui.core.activities.service.utils.BusinessDayVO;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.gui.core.utils.ActivityTracker;
import com.ibm.de.ish.photo.gui.core.utils.DateFormatUtils;
import com.ibm.de.ish.photo.gui.core.utils.KeyboardVisibilityListener;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.PhonecallDataCallback;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SendInvoiceCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.BusinessDay;
import com.ibm.de.ish.photo.sdk.model.KeyValue;
import com.ibm.de.ish.photo.sdk.model.User;
import com.ibm.de.ish.photo.sdk.network.bo.BoPhoneCallbackConfigResponse;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;
import com.ibm.ish.permissions.callback.PermissionCallback;
import com.ibm.ish.permissions.request.PermissionRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen holding the callback request form. It also implements KeyboardVisibilityListener so the
 * header can collapse while the soft keyboard is open; onCreate registers it for that through
 * ActivityTracker.
 */
public class PhoneCallRequestActv extends BaseCompactActivity implements
        KeyboardVisibilityListener {
    private Toolbar toolbar;
    private ActionBar actionBar;
    
    /**
     * Created once in findViewStub, registered in onResume and unregistered in onPause, so it only
     * receives broadcasts while the screen is resumed.
     */
    private BroadcastReceiver networkReceiver;
    
    private ImageButton phoneBookButton;
    private EditText phoneNumberEdit;
    private EditText subjectEdit;
    
    private Spinner dateSpinner;
    private Spinner timeSpinner;
    private Spinner subjectSpinner;
    private PhoneCallRequestSpinnerAdapter dateAdapter;
    private PhoneCallRequestSpinnerAdapter timeAdapter;
    private PhoneCallRequestSpinnerAdapter subjectAdapter;
    /**
     * Day entries after merging in buildDayVos; position N here matches position N in dayNames,
     * and the date spinner's selected position is used directly as an index into this list.
     */
    private ArrayList<BusinessDayVO> businessDayVos;
    /**
     * Raw business days as delivered by the SDK; buildDayVos turns them into businessDayVos.
     */
    private ArrayList<BusinessDay> businessDays;
    /**
     * Labels shown by the date spinner, one per merged entry of businessDayVos and in the same
     * order.
     */
    private ArrayList<String> dayNames;
    /**
     * Time slots of the currently selected day; refilled on every date selection and wrapped in a
     * new adapter each time.
     */
    private ArrayList<String> timeSlotItems;
    /**
     * Subjects from the server followed by one extra free text entry, which is always last so the
     * subject listener can recognise it by position.
     */
    private ArrayList<String> subjects;
        
    /**
     * Request code passed with the contact picker intent; onActivityResult does not check it.
     */
    private final int requestCode = 1;
    /**
     * True while the last subject entry (free text) is selected; it controls whether subjectEdit
     * is shown, validated and sent.
     */
    private boolean freeTextSelected;
    private User user;
    private View parentView;
    /**
     * Set when the send succeeded; onResume uses it to open the history screen if the delayed
     * navigation did not run because the app was not in front.
     */
    private boolean callSent = false;
    private FrameLayout headerLayout;
    private ScrollView bodyContainer;
    /**
     * Set when loading the phone call data fails, so the next connectivity broadcast triggers a
     * new load.
     */
    private boolean dataLoadFailed = false;
    
    /**
     * Localised weekday labels from a string array resource, handed to each BusinessDayVO so it
     * can name its day.
     */
    String[] weekDayNames;
    
    /**
     * Only builds the network receiver; registration happens in onResume, so this must run before
     * the first resume.
     */
    private void findViewStub() {
        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, Intent intent) {
                NetworkInfo networkInfo = intent
                        .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);  
                // The retry runs on any connectivity broadcast, connected or not, and the flag is
                // cleared before the new load so one broadcast starts at most one request;
                // onFailure sets it again if that load fails too.
                if (dataLoadFailed) {
                    dataLoadFailed = false;
                    loadPhoneCallData();
                }
                // The send button follows the connection state, so a request cannot be started
                // while offline; UiUtils switches it on the UI thread.
                if (networkInfo.isConnected()) {
                    // We are connected to network
                    UiUtils.getInstance().enableViewOnUiThread(
                            PhoneCallRequestActv.this,
                            ToolbarHelper.getInstance().getRightActionButton(
                                    toolbar)
                        );
                    
                } else {
                    // We are disconnected
                    UiUtils.getInstance().disableViewOnUiThread(
                            PhoneCallRequestActv.this,
                            ToolbarHelper.getInstance().getRightActionButton(
                                    toolbar)
                        );
                }
            }
        };
    }

    /**
     * Binds the layout toolbar as the support action bar and, when that yields an action bar, sets
     * the title, the left button and a text right action labelled as the send button.
     */
    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        
        if(actionBar != null) {
        	ToolbarHelper.getInstance().init(PhoneCallRequestActv.this, toolbar, false);
        	ToolbarHelper.getInstance().setTitle(
        			this.toolbar,
        			this.getString(
        					AppResources.StringIds.phone_call_request_actv_toolbar_title)
        			);
        	ToolbarHelper.getInstance().setLeftButtonVisibility(
        			this.toolbar, View.VISIBLE
        			);
        	ToolbarHelper.getInstance().hideRightActions(
        			this.toolbar, View.VISIBLE
        			);
        	ToolbarHelper.getInstance().showTextRightAction(
        			this.toolbar, View.VISIBLE
        			);
        	
        	// Send
            ToolbarHelper.getInstance().setRightActionText(
            		this.toolbar,
            		getResources().getString(
            				AppResources.StringIds.phone_call_request_actv_send_btn
            				)
            		);
            // Must run after the right action text is set up, because setupSendButton looks up the
            // same right action button on the toolbar.
            setupSendButton();
        }
    }
    
    /**
     * Attaches the send handler to the toolbar's right action button; if ToolbarHelper returns no
     * button, nothing is attached and the form cannot be sent.
     */
    private void setupSendButton() {
        if (ToolbarHelper.getInstance().getRightActionButton(toolbar)
                != null) {
            
            ToolbarHelper.getInstance().getRightActionButton(toolbar)
                    .setOnClickListener(
                    new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            ActivityTracker.getInstance().hideKeyboard(
                                    PhoneCallRequestActv.this
                                    );
                            // validateInput shows its own error dialog when it fails, so a false
                            // result needs no further handling here. On success a loading dialog
                            // is shown and getPairsToSend builds the payload, which is passed with
                            // the fixed number 220 to sendKeyValues.
                            if (validateInput()) {
                                // Show progress.
                                showProgressDialog(
                                        getString(AppResources.StringIds
                                        .loading)
                                        );
                                
                                // Send the phone call request data
                                // with key 220.
                                PhotoSDK.getInstance()
                                        .sendKeyValues(
                                                getPairsToSend(),
                                                220, 
                                                new SendInvoiceCallback() {
                                                    
                                                    @Override
                                                    public void onSuccess(
                                                            Response<String> response
                                                            ) {
                                                        // The progress dialog is hidden first on both
                                                        // success and failure, so the screen never stays
                                                        // blocked once the SDK answers.
                                                        hideProgressDialog();
                                                        
                                                        // Set call sent to true.
                                                        callSent = true;

                                                        // Save the phone number in SDK.
                                                        if (user == null) {
                                                            // A user object is created when none was stored, so
                                                            // the phone number can still be saved for the next
                                                            // visit, where loadUserPhoneNumber prefills it.
                                                            user = new User();
                                                        }
                                                        // Reads the field at success time, so an edit made
                                                        // while the request was running is what gets stored.
                                                        user.setPhoneNumber(
                                                                phoneNumberEdit
                                                                .getText()
                                                                .toString()
                                                                );
                                                        PhotoSDK
                                                            .getInstance()
                                                            .saveUserData(
                                                                    user
                                                                    );
                                                        
                                                        // Show history.
                                                        Handler handler = new Handler();
                                                        // Navigation waits 50 ms and only happens if
                                                        // appIsInFront is true; otherwise callSent stays
                                                        // true and onResume opens the history screen when
                                                        // the user returns.
                                                        handler.postDelayed(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (appIsInFront) {
                                                                        Intent intent = new Intent(
                                                                            PhoneCallRequestActv.this, 
                                                                            HistoryScreenActv.class
                                                                            );
                                                                        // The extra tells HistoryScreenActv that it was
                                                                        // opened after a phone call request.
                                                                        intent.putExtra(
                                                                            "EXTRA_PHONE_CALL_REQUEST", 
                                                                            true
                                                                            );
                                                                        startActivity(intent);
                                                                        // Finishing removes this form from the back stack,
                                                                        // so back from the history screen does not return to
                                                                        // the already sent request.
                                                                        finish();
                                                                    }                                
                                                                }
                                                            }, 
                                                        50);
                                                    }
                                                    
                                                    /*
                                                     * (non-Javadoc)
                                                     * 
                                                     * @see
                                                     * com.ibm.de.ish.photo
                                                     * .sdk.callbacks.
                                                     * SendInvoiceCallback
                                                     * #onFailure(com.ibm.
                                                     * de.ish.photo.sdk.error
                                                     * .PhotoSdkException)
                                                     */
                                                    @Override
                                                    public void onFailure(
                                                            PhotoSdkException e
                                                            ) {
                                                        // The form stays filled in after a failure, so the
                                                        // user can retry with the same button.
                                                        hideProgressDialog();
                                                        ErrorHandler
                                                            .getInstance()
                                                            .handleSdkException(
                                                                PhoneCallRequestActv.this,
                                                                e
                                                                );
                                                    }
                                                });
                            }
                        }
                    }
                );
            
        }
    }

    /**
     * Looks up the views and creates the empty lists that the adapters and SDK callbacks fill
     * later.
     */
    private void findViews() {
        phoneBookButton = (ImageButton) findViewById(
                AppResources.ViewIds.phone_call_request_actv_phone_book
                );
        phoneNumberEdit = (EditText) findViewById(
                AppResources.ViewIds.phone_call_request_actv_phone_edtxt
                );
        subjectEdit = (EditText) findViewById(
                AppResources.ViewIds.phone_call_request_actv_subject_edtxt
                );
        dateSpinner = (Spinner) findViewById(
                AppResources.ViewIds.phone_call_request_actv_date_spinner
                );
        timeSpinner = (Spinner) findViewById(
                AppResources.ViewIds.phone_call_request_actv_time_spinner
                );
        subjectSpinner = (Spinner) findViewById(
                AppResources.ViewIds.phone_call_request_actv_subject_spinner
                );
        subjectSpinner = (Spinner) findViewById(
                AppResources.ViewIds.phone_call_request_actv_subject_spinner
                );
        // These lists must exist before loadPhoneCallData runs, since its callback adds to them
        // and the adapters keep references to them rather than copies.
        businessDays = new ArrayList<BusinessDay>();
        businessDayVos = new ArrayList<BusinessDayVO>();
        dayNames = new ArrayList<String>();
        subjects = new ArrayList<String>();
        timeSlotItems = new ArrayList<String>();
        
        // Loaded here because buildDayVos passes these names to every BusinessDayVO it creates.
        weekDayNames = getResources().getStringArray(AppResources.ArrayIds.phone_call_request_actv_day_names);
        parentView = findViewById(AppResources.ViewIds.phone_call_request_parent);
        headerLayout = (FrameLayout) findViewById(AppResources.ViewIds.phone_call_request_actv_header);
        bodyContainer = (ScrollView) findViewById(AppResources.ViewIds.phone_call_request_actv_body_container);
    }

    /**
     * Keeps the fetched user in the field user, so the send callback updates this object instead
     * of creating a new one; the field is only prefilled when a number is stored.
     */
    private void loadUserPhoneNumber() {
        user = PhotoSDK.getInstance().getUserData();
        if (user != null && user.getPhoneNumber() != null) {
            phoneNumberEdit.setText(user.getPhoneNumber());
        }
    }
    
    /**
     * Opens a phone number picker from the contacts after the READ_CONTACTS permission is granted;
     * the picked number comes back through onActivityResult.
     */
    private void setupPhoneBookButton() {
        phoneBookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTracker.getInstance().hideKeyboard(
                        PhoneCallRequestActv.this
                        );
                // UiUtils is asked to handle the button right after the tap, before the permission
                // request starts.
                UiUtils.getInstance().enableViewDelayed(phoneBookButton);
                // A rationale message is configured for the READ_CONTACTS request; if the
                // permission is denied, nothing happens and the user can still type the number.
                new PermissionRequest.Builder(PhoneCallRequestActv.this)
                        .setPermissions(new String[] {
                                Manifest.permission.READ_CONTACTS
                        })
                        .setRationale(true,
                                        getString(AppResources.StringIds
                                                .read_contacts_dialog_message)
                        )
                        .setCallback(new PermissionCallback() {

                            @Override
                            public void onShown(boolean needed) {
                            }

                            @Override
                            public void onGranted() {
                                // Asks for a single phone entry rather than a whole contact, so
                                // the returned URI can be queried directly for the NUMBER column.
                                Intent intent = new Intent(
                                        Intent.ACTION_GET_CONTENT);
                                intent.setType(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                intent.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The result is delivered to onActivityResult with requestCode 1.
                                startActivityForResult(
                                        intent, requestCode
                                        );
                            }

                            @Override
                            public void onDenied(
                                    String permission
                                    ) {
                            }
                        })
                        .build()
                        .request();
            }
        });
    }
    
    /**
     * Fetches subjects and business days asynchronously behind a loading dialog; success fills the
     * shared lists and refreshes all three spinners, failure reports the error and marks the load
     * for a retry on the next connectivity broadcast.
     */
    private void loadPhoneCallData() {
        showProgressDialog(getString(AppResources.StringIds.loading));
        PhotoSDK.getInstance().getPhonecallData(new PhonecallDataCallback() {
            @Override
            public void onSuccess(Response<BoPhoneCallbackConfigResponse> response) {
                hideProgressDialog();
                
                // A null response only hides the dialog, leaving the spinners empty and
                // dataLoadFailed unchanged, so no retry is scheduled in that case.
                if(response != null) {
                    for (String subject : response.getBody().getSubjectList()) {
                        subjects.add(subject);
                    }
                    // Appended after the server subjects so it is always the last entry; for
                    // example 3 server subjects give 4 entries and position 3 is free text.
                    subjects.add(getString(AppResources.StringIds.phone_call_request_actv_free_text));
                    updateSubjectSpinner();
                    for (BusinessDay day : response.getBody().getBusinessDay()) {
                        businessDays.add(day);
                    }
                    // The day entries must be built before the date spinner is refreshed, because
                    // the adapter shows dayNames, which buildDayVos fills.
                    buildDayVos();
                    updateDateSpinner();
                    // At this point timeSlotItems is still empty; it is filled when the date
                    // spinner reports its first selection, which calls updateTimeSpinner again.
                    updateTimeSpinner();
                    dataLoadFailed = false;
                }
            }
            
            @Override
            public void onFailure(PhotoSdkException e) {
                hideProgressDialog();
                ErrorHandler.getInstance().handleSdkException(
                        PhoneCallRequestActv.this,
                        e
                );
                // Set after the error handler runs; the network receiver reads it to decide
                // whether to reload.
                dataLoadFailed = true;
            }
        });
    }
    
    /**
     * Turns the raw business days into day entries with non-empty time slots, then merges
     * neighbouring entries that share a day name, filling dayNames in the same order so both lists
     * stay index-aligned.
     */
    private void buildDayVos() {
        try {
            for (BusinessDay businessDay : businessDays) {
                // Each pair returned for a business day becomes its own BusinessDayVO, so one
                // business day can yield several entries.
                Pair<String, String>[] allStartEndTimeStamps = 
                    BusinessDayVO.getStartEndInSameDayForDefaultTZ(businessDay.getStartTS(),
                        businessDay.getEndTS());
                for (int i = 0; i < allStartEndTimeStamps.length; i++) {
    
                    Pair<String, String> startEnd = allStartEndTimeStamps[i];
    
                    // Entries with no time slots are dropped so the date spinner never offers a
                    // day with nothing to pick.
                    BusinessDayVO dayVo = new BusinessDayVO(startEnd.first,
                            startEnd.second, weekDayNames);
                    // filter out empty time slots
                    if (dayVo.getTimeSlots().size() > 0) {
                        businessDayVos.add(dayVo);
                    }
                }
            }
            // Merge pass: the first entry starts a group, and each following entry with the same
            // day name has its slots added to the group's first entry and is removed through the
            // iterator, which is the only safe way to delete while iterating.
            Iterator<BusinessDayVO> bdvIterator = businessDayVos.iterator();
            BusinessDayVO prevBusinessDay = null;
            String dayName = null;
    
            while (bdvIterator.hasNext()) {
                // The first entry is kept and its name added.
                if (prevBusinessDay == null) {
                    prevBusinessDay = bdvIterator.next();
                    dayName = prevBusinessDay.getDayName();
                    dayNames.add(dayName);
                    continue;
                }
                BusinessDayVO bdv = bdvIterator.next();
                String currDayName = bdv.getDayName();
                ArrayList<String> timeSlots = bdv.getTimeSlots();
    
                // Only neighbouring entries are merged; names Mon, Mon, Tue give two entries and
                // dayNames [Mon, Tue], while Mon, Tue, Mon give three entries and dayNames [Mon,
                // Tue, Mon].
                if (dayName.equals(currDayName)) {
                    // Combine timeSlots
                    prevBusinessDay.addTimeSlots(timeSlots);
                    // remove the current business day
                    bdvIterator.remove();
                } else {
                    dayNames.add(currDayName);
                    dayName = currDayName;
                    prevBusinessDay = bdv;
                }
            }
        } catch (Exception e) {
            // Any exception in building or merging ends with a long toast; entries added before
            // the failure stay in the lists and are still shown.
            Toast.makeText(
                    this,
                    getResources().getString(AppResources.StringIds.phone_call_request_actv_error),
                    Toast.LENGTH_LONG
                    ).show();
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only notifies it, relying on the
     * adapter holding the same dayNames list that buildDayVos fills.
     */
    private void updateDateSpinner() {
        if (dateAdapter == null) {
            dateAdapter = new PhoneCallRequestSpinnerAdapter(
                    this,
                    dayNames
                    );
            dateSpinner.setAdapter(dateAdapter);
        } else {
            dateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On each date selection, the time slots of the chosen day are copied into timeSlotItems and
     * the time spinner is rebuilt, so its choices always belong to the selected day.
     */
    private void setupDateSelectionListener() {
        dateSpinner.setOnItemSelectedListener(
                new OnItemSelectedListener() {
                    
                    @Override
                    public void onItemSelected(
                            AdapterView<?> adapterView, View view,
                            int pos, long id
                            ) {
                        ActivityTracker.getInstance().hideKeyboard(
                                PhoneCallRequestActv.this
                                );
                        if (view != null) {
                            CheckedTextView checkedTextView = (CheckedTextView) view
                                .findViewById(AppResources.ViewIds.radioBtn);
                            /*
                             * Hide the checkMark CheckMarkDrawable to avoid
                             * showing the default one
                             */
                            checkedTextView.setCheckMarkDrawable(null);
                            
                            // The slot list of the day entry is copied rather than referenced, so
                            // clearing timeSlotItems on the next selection does not touch the
                            // stored day data.
                            timeSlotItems.clear();
                            timeSlotItems.addAll(
                                    businessDayVos.get(pos).getTimeSlots()
                                    );
                            updateTimeSpinner();
                        }
                        // Runs even when no row view is passed, so the adapter's selected position
                        // stays in step with the spinner.
                        dateAdapter.updateSelectedPos(pos);
                    }
                    
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        
                    }
                    
                }
                );
    }

    /**
     * A new adapter is created on every call instead of notifying the old one; this also resets
     * the time spinner's selection when the date changes.
     */
    private void updateTimeSpinner() {
        timeAdapter = new PhoneCallRequestSpinnerAdapter(
                this, timeSlotItems
                );
        timeSpinner.setAdapter(timeAdapter);
    }

    /**
     * Only keeps the time adapter's selected position in step and hides the default check mark;
     * the chosen slot is read later through getSelectedItem.
     */
    private void setupTimeSelectionListener() {
        timeSpinner.setOnItemSelectedListener(
                new OnItemSelectedListener() {
                    
                    @Override
                    public void onItemSelected(
                            AdapterView<?> adapterView, View view,
                            int pos, long id
                            ) {
                        ActivityTracker.getInstance().hideKeyboard(
                                PhoneCallRequestActv.this
                                );
                        if (view != null) {
                            CheckedTextView checkedTextView = (CheckedTextView) view
                                .findViewById(AppResources.ViewIds.radioBtn);
                            /*
                             * Hide the checkMark CheckMarkDrawable to avoid
                             * showing the default one
                             */
                            checkedTextView.setCheckMarkDrawable(null);
                        }
                        timeAdapter.updateSelectedPos(pos);
                    }
                    
                    @Override
                    public void onNothingSelected(
                            AdapterView<?> arg0
                            ) {
                        
                    }
                    
                }
                );
    }

    /**
     * Same create-once-then-notify pattern as updateDateSpinner, working on the shared subjects
     * list.
     */
    private void updateSubjectSpinner() {
        if (subjectAdapter == null) {
            subjectAdapter = new PhoneCallRequestSpinnerAdapter(
                    this, subjects
                    );
            subjectSpinner.setAdapter(subjectAdapter);
        } else {
            subjectAdapter.notifyDataSetChanged();
        }
    }

    private void setupSubjectSelectionListener() {
        subjectSpinner.setOnItemSelectedListener(
                new OnItemSelectedListener() {
                    
                    @Override
                    public void onItemSelected(
                            AdapterView<?> adapterView, View view,
                            int pos, long id
                            ) {
                        ActivityTracker.getInstance().hideKeyboard(
                                PhoneCallRequestActv.this
                                );
                        if (view != null) {
                            CheckedTextView checkedTextView = (CheckedTextView) view
                                .findViewById(AppResources.ViewIds.radioBtn);
                            /*
                             * Hide the checkMark CheckMarkDrawable to avoid
                             * showing the default one
                             */
                            checkedTextView.setCheckMarkDrawable(null);

                        }
                        
                        // The last position is the free text entry added in loadPhoneCallData;
                        // with 4 entries, pos 3 shows and focuses the text field, and any other
                        // position hides it and clears freeTextSelected.
                        if (pos == subjectAdapter.getCount() - 1) {
                            subjectEdit.setVisibility(View.VISIBLE);
                            subjectEdit.requestFocus();
                            freeTextSelected = true;
                        } else {
                            subjectEdit.setVisibility(View.GONE);
                            freeTextSelected = false;
                        }
                        subjectAdapter.updateSelectedPos(pos);
                    }
                    
                    @Override
                    public void onNothingSelected(
                            AdapterView<?> arg0
                            ) {
                        
                    }
                    
                }
                );
    }
    
    /**
     * Accepts the form when the phone number matches the pattern, the free text is non-empty
     * whenever free text is selected, and all three spinners have a selection; otherwise it shows
     * a modal error dialog and returns false.
     */
    private boolean validateInput() {
        boolean phoneNatch = false;
        boolean freeFieldMatch = false;
        boolean spinnersFieldOk = false;

        // Check the phone number pattern.
        String phoneNumber = phoneNumberEdit.getText().toString();
        // The pattern must match the whole input: an optional + with digits, an optional bracketed
        // digit group, then at least three characters that start and end with a digit. For example
        // "+49 (0) 711 123" passes, while "12" fails because the last part is too short.
        Pattern pattern = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?(\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.]+[0-9])");
        Matcher matcher = pattern.matcher(phoneNumber);
        phoneNatch = matcher.matches();
        
        // If free text is selected,
        // check that the text field is not empty.
        if (freeTextSelected) {
            freeFieldMatch = !StrUtils.isNullOrEmpty(getFreeText());
        } else {
            freeFieldMatch = true;
        }
        
        // Check that all spinners have a selection.
        spinnersFieldOk = dateSpinner.getSelectedItem() != null
                && timeSpinner.getSelectedItem() != null
                && subjectSpinner.getSelectedItem() != null;
        
        // One dialog covers all three checks, so it does not say which field failed.
        if (!phoneNatch || !freeFieldMatch || !spinnersFieldOk) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(
                            AppResources.StringIds.phone_call_request_dialog_title
            ));
            builder.setMessage(getString(AppResources.StringIds.change_address_dialog_message));
            builder.setPositiveButton(getString(AppResources.StringIds.ok),
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
            });
            AlertDialog dialog = builder.create();
            // The dialog can only be closed with its OK button, not by tapping outside it or
            // pressing back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            DialogStyler.getInstance().applyDialogTheme(dialog, this);
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Uses the date spinner position as an index into businessDayVos and asks that entry for the
     * start and end of the selected time label; any exception is printed and null is returned.
     */
    private Pair<String, String> getSelectedTimeStamps() {
        Pair<String, String> startEndTimeStamps = null;
        try {
            startEndTimeStamps = businessDayVos.get(dateSpinner.getSelectedItemPosition())
                    .getStartEndTimeStamps((String) timeSpinner.getSelectedItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startEndTimeStamps;
    }
    
    /**
     * Returns the trimmed text only while free text is selected and the field is non-empty;
     * otherwise it returns null.
     */
    private String getFreeText() {
        String freeText = null;
        if (freeTextSelected && subjectEdit.length() > 0) {
            freeText = subjectEdit.getText().toString().trim();
        }
        return freeText;
    }

    /**
     * Builds the payload in a fixed order: phoneNumber, startTS, endTS and subject, plus freeText
     * when free text is selected. It expects validateInput to have passed already, since it reads
     * the spinner selections directly.
     */
    public List<KeyValue> getPairsToSend() {
        List<KeyValue> data = new ArrayList<KeyValue>();
        KeyValue keyValue;
        keyValue = new KeyValue();
        keyValue.setKey("phoneNumber");
        keyValue.setValue(phoneNumberEdit.getText().toString());
        data.add(keyValue);
        keyValue = new KeyValue();
        keyValue.setKey("startTS");
        // The selected start and end timestamps are converted with the same pattern: date, a
        // literal T, then hours, minutes and a zone field.
        keyValue.setValue(DateFormatUtils.getInstance().convertDate(
                getSelectedTimeStamps().first,
                "yyyy-MM-dd'T'HH:mmZ"
                ));
        data.add(keyValue);
        keyValue = new KeyValue();
        keyValue.setKey("endTS");
        keyValue.setValue(DateFormatUtils.getInstance().convertDate(
                getSelectedTimeStamps().second,
                "yyyy-MM-dd'T'HH:mmZ"
                ));
        data.add(keyValue);
        keyValue = new KeyValue();
        keyValue.setKey("subject");
        // For the free text entry this sends the entry's label as the subject, and the typed text
        // goes separately under freeText.
        keyValue.setValue(subjectSpinner.getSelectedItem().toString());
        data.add(keyValue);
        // validateInput runs again here, so the freeText pair is added only if the whole form is
        // still valid.
        if (freeTextSelected) {
            if (validateInput()) {
                keyValue = new KeyValue();
                keyValue.setKey("freeText");
                keyValue.setValue(getFreeText());
                data.add(keyValue);
            }
        }
        return data;
    }
    
    /**
     * Handles the contact picker result. The code only checks that data and its URI are non-null,
     * then reads the NUMBER column of the first row into the phone field.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Put the phone number of the picked contact into the phone field.
        if (data != null) {
            Uri contactData = data.getData();
            if (contactData != null) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(contactData,
                            new String[] {
                                ContactsContract.CommonDataKinds.Phone.NUMBER
                            }, null, null, null);
                    // An empty cursor leaves the field unchanged; the cursor is closed in finally
                    // even if reading it throws.
                    if (cursor != null && cursor.moveToFirst()) {
                        String number = cursor.getString(0);
                        phoneNumberEdit.setText(number);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
    
    /**
     * Setup order matters: the receiver is created before onResume registers it, and the toolbar
     * before the send button is attached. Views and lists exist before the asynchronous load can
     * fill them, and the stored phone number is loaded last into the already found field.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentForActivity(AppResources.LayoutIds.phone_call_request_actv);
        // The keyboard starts hidden and the window resizes when it opens, which lets the keyboard
        // listener switch the header and body layout.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        findViewStub();
        setupToolbar();
        findViews();
        setupPhoneBookButton();
        loadPhoneCallData();
        // Registered with parentView, which findViews has already resolved, so keyboard show and
        // hide events reach onKeyboardShow and onKeyboardHide.
        ActivityTracker.getInstance().registerKeyboardListener(PhoneCallRequestActv.this, this.parentView);
        setupDateSelectionListener();
        setupTimeSelectionListener();
        setupSubjectSelectionListener();
        loadUserPhoneNumber();
    }

    /**
     * Restores the header and splits the height by weight, 25 for the header and 75 for the body,
     * since both heights are 0 inside the LinearLayout.
     */
    @Override
    public void onKeyboardHide() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams headerParams = new LinearLayout
                .LayoutParams(LayoutParams.MATCH_PARENT, 0, 25);
        headerLayout.setLayoutParams(headerParams);
        
        LinearLayout.LayoutParams bodyParams = new LinearLayout
                .LayoutParams(LayoutParams.MATCH_PARENT, 0, 75);
        // setMargins takes pixel values, so these margins are not scaled with screen density.
        bodyParams.setMargins(35, 35, 35, 35);
        bodyContainer.setLayoutParams(bodyParams);
        
    }

    /**
     * Hides the header and gives the body all the weight (100), leaving as much room as possible
     * above the keyboard.
     */
    @Override
    public void onKeyboardShow() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams headerParams = new LinearLayout
                .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        headerLayout.setLayoutParams(headerParams);
        
        LinearLayout.LayoutParams bodyParams = new LinearLayout
                .LayoutParams(LayoutParams.MATCH_PARENT, 0, 100);
        bodyParams.setMargins(35, 35, 35, 35);
        bodyContainer.setLayoutParams(bodyParams);
    }
    
    /**
     * Unregisters the receiver that onResume registered, keeping registrations balanced across
     * pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }
    
    
    /**
     * Shows the history screen for a request that succeeded while the app was in the background,
     * then registers the connectivity receiver again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // If a request was sent while the screen was not in front,
        // show the history now.
        if (appIsInFront && callSent) {
            // Same navigation as the delayed success path; callSent is reset so the history screen
            // is not opened twice.
            Intent intent = new Intent(PhoneCallRequestActv.this, HistoryScreenActv.class);
            intent.putExtra("EXTRA_PHONE_CALL_REQUEST", true);
            startActivity(intent);
            finish();
            // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current state as
            // soon as it is registered, which sets the send button and, after a failed load,
            // starts a reload right away.
            callSent = false;
        }
        // Register for network connectivity listener
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }
}
