package com.ibm.de.ish.photo.gui.core.fragments.submission.documents;

/**
 * Told by the documents list of a sent submission when a note text was expanded or collapsed.
 */
public interface ISubmissionNoteCallback {

    void scrollToBottom();
}
