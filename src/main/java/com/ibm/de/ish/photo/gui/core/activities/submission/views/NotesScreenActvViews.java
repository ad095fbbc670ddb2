/*
 * Looks up the note screen's toolbar, note field and character-count label in the given activity
 * and keeps them for the activity to use. initItems must run after the layout has been set,
 * because the getters return null until then and updateTextNoteMaxCharsHint needs the label to
 * have been found.
 */
package com.ibm.de.ish.photo.gui.core.activities.submission.views;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.R;

public class NotesScreenActvViews {
    private Activity activity;

    private Toolbar toolbar;
    private EditText editNote;
    private TextView textNoteMaxCharsHint;

    public NotesScreenActvViews(Activity activity) {
        this.activity = activity;
    }

    public EditText getEditNote() {
        return editNote;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void initItems() {
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        editNote = (EditText) activity.findViewById(R.id.edit_note);
        textNoteMaxCharsHint = (TextView) activity.findViewById(R.id.text_note_max_characters_hint);
        // Starts the label at the full count of 400 characters, before any existing note text is
        // loaded.
        updateTextNoteMaxCharsHint(400);
    }

    public void updateTextNoteMaxCharsHint(int availableChars) {
        textNoteMaxCharsHint.setText(String.format(activity.getString(R.string.note_max_characters_hint), availableChars));
    }
}
