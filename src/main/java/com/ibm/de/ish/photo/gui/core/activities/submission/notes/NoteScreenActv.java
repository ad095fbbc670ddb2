package com.ibm.de.ish.photo.gui.core.activities.submission.notes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ibm.de.ish.photo.gui.core.R;
import com.ibm.de.ish.photo.gui.core.activities.submission.views.NotesScreenActvViews;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.error.ErrorHandler;
import com.ibm.de.ish.photo.sdk.PhotoSDK;
import com.ibm.de.ish.photo.sdk.callbacks.Response;
import com.ibm.de.ish.photo.sdk.callbacks.SubmissionCallback;
import com.ibm.de.ish.photo.sdk.error.PhotoSdkException;
import com.ibm.de.ish.photo.sdk.model.Submission;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * The note screen, we click on the 'Note' option this activity will be displayed, where you can insert your note and save it to your current submission
 */
public class NoteScreenActv extends BaseCompactActivity {

    private NotesScreenActvViews notesViews;

    private int submissionId;
    private String noteMemo;
    private String supportingDocReferenceId;


    private SubmissionCallback submissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before the toolbar uses them, and extras are read before populateNote
        // uses noteMemo.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_screen_actv);
        findViewStub();
        setupToolbar();
        readIntentExtras();
        populateNote();
        // The watcher is added last, so populateNote sets the remaining-character hint itself for
        // the prefilled memo.
        addTextWatcher();
    }

    /**
     * Finds the widgets of each view
     */
    private void findViewStub() {
        notesViews = new NotesScreenActvViews(this);
        notesViews.initItems();
        // The callback is created here, before setupToolbar installs the save listener, so it
        // exists before any save click.
        createSubmissionCallback();
    }

    /**
     * Sets up the toolbar title, buttons and save action
     */
    private void setupToolbar() {
        setSupportActionBar(notesViews.getToolbar());
        if (getSupportActionBar() != null) {
            ToolbarHelper.getInstance().init(this, notesViews.getToolbar(), false);
            ToolbarHelper.getInstance().setTitle(notesViews.getToolbar(), getString(R.string.note_toolbar_title));
            ToolbarHelper.getInstance().setLeftButtonVisibility(notesViews.getToolbar(), View.VISIBLE);
            ToolbarHelper.getInstance().showTextRightAction(notesViews.getToolbar(), View.VISIBLE);
            ToolbarHelper.getInstance().setRightActionText(notesViews.getToolbar(), getString(R.string.note_toolbar_save_action));
            setupSaveListener();
        }
    }

    /**
     * Setup a listener for the save option in the toolbar, when clicking on save option this method gets called
     */
    private void setupSaveListener() {
        // The progress dialog is shown on every click and is hidden by the callback, or by
        // validateNote when the text fails.
        ToolbarHelper.getInstance().getRightActionButton(notesViews.getToolbar()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //wait while getting the response
                NoteScreenActv.this.showProgressDialog(getString(R.string.loading));
                // Non-empty text is saved as the note. Empty text deletes the supporting document
                // by its reference id instead.
                if (!notesViews.getEditNote().getText().toString().isEmpty()){
                    // If validation fails, no request is sent and the screen stays open with the
                    // field error.
                    if (validateNote()) {
                        //this method calls an api which will add the note content to the current submission through the submission callback
                        PhotoSDK.getInstance().saveNote(submissionId, notesViews.getEditNote().getText().toString(), submissionCallback);
                    }
                } else {
                    PhotoSDK.getInstance().deleteDocument(supportingDocReferenceId, submissionCallback);
                }
            }
        });
    }

    /**
     * Reads the intent extras
     */
    private void readIntentExtras() {
        // Without extras, submissionId stays 0 and the memo and reference id stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //id of the parent submission
            this.submissionId = extras.getInt("EXTRA_SUBMISSION_ID");
            //note memo, "" or actual value
            this.noteMemo = extras.getString("EXTRA_SUBMISSION_NOTE_MEMO");
            //note doc reference, "" or actual value
            this.supportingDocReferenceId = extras.getString("EXTRA_SUPPORTING_DOC_REFERENCE_ID");
        }
    }

    /**
     * Populates the note content in the edittext
     */
    private void populateNote() {
        if (noteMemo == null) {
            noteMemo = "";
        }
        notesViews.getEditNote().setFocusable(true);
        notesViews.getEditNote().setText(noteMemo);
        // Puts the cursor after the existing memo so typing continues at its end.
        notesViews.getEditNote().setSelection(noteMemo.length());
        // Shows the characters left out of 400. For example, a 12-character memo shows 388.
        notesViews.updateTextNoteMaxCharsHint(400 - noteMemo.length());
    }

    /**
     * This method updates the updateTextNoteMaxCharsHint text view with number of characters available
     */
    private void addTextWatcher() {
        notesViews.getEditNote().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Recounts on every edit. The count can go below zero if more than 400 characters
                // are entered.
                notesViews.updateTextNoteMaxCharsHint(400 - s.toString().length());
            }
        });
    }

    /**
     * Creates a callback, reacts when the server return results or faults
     */
    private void createSubmissionCallback() {
        // One instance serves both saveNote and deleteDocument, so both results are handled the
        // same way.
        submissionCallback = new SubmissionCallback() {
            @Override
            public void onFailure(PhotoSdkException e) {
                // The call failed
                ErrorHandler.getInstance().handleSdkException(NoteScreenActv.this, e);
                // The dialog is hidden after the error is handled, and the screen stays open so
                // the user can retry.
                NoteScreenActv.this.hideProgressDialog();
            }

            @Override
            public void onSuccess(Response<Submission> response) {
                // The call was successful
                NoteScreenActv.this.hideProgressDialog();

                // close the activity and return to previous screen.
                NoteScreenActv.this.onBackPressed();
            }
        };
    }


    /**
     * Checks that the note can be encoded in ISO-8859-1, otherwise shows an error on the note field
     */
    private boolean validateNote() {
        boolean valid = true;
        // The check runs on the trimmed text, so leading and trailing whitespace is not part of
        // it.
        String note = notesViews.getEditNote().getText().toString().trim();

        Charset charset = Charset.forName("ISO_8859_1");
        CharsetEncoder charsetEncoder = charset.newEncoder();

        // Any character outside ISO-8859-1, such as an emoji, makes canEncode return false.
        if(!charsetEncoder.canEncode(note)){
            notesViews.getEditNote().setError(getString(R.string.note_invalid_charset_error));
            hideProgressDialog();
            valid = false;
        }

        return valid;
    }
}
