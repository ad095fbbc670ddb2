package com.ibm.de.ish.photo.gui.core.activities.submission;

/**
 * Told by the submission list about the note row of the unsent submission.
 */
public interface INoteCallback {

    /**
     * The note text was expanded or collapsed.
     */
    void scrollToBottom();

    /**
     * The note row was tapped; memo is the note's current text.
     */
    void onNoteMemoClickAction(String documentReferenceId, String memo);

    /**
     * The note was deleted.
     */
    void onNoteMemoDeleted();
}
