package com.ibm.de.ish.photo.gui.core.activities.submission.model;

/**
 * Holds the title of one photo row in the expandable list; the title is stored as given, null
 * included.
 */
public class SubmittedPhotoModel {
    private String title;

    /**
     * Constructs a submitted Photo model which is needed for the expandable list to show every photo.
     *
     * @param title title of the photo
     */
    public SubmittedPhotoModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
