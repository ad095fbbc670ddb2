package com.ibm.de.ish.photo.gui.core.utils;

import com.ibm.de.ish.photo.sdk.network.bo.BoSupportingDocument;

/**
 * A util class which helps to hold reference to one single object among the activities in order to be visible for all
 * and to prevent passing them via intents from one activity to another.
 */
public class SupportingDocumentHolder {

    private static SupportingDocumentHolder instance;
    public BoSupportingDocument document;

    /**
     *
     * @return a static reference to the instance of this class
     */
    public static synchronized SupportingDocumentHolder getInstance() {
        if (instance == null) {
            instance = new SupportingDocumentHolder();
        }
        return instance;
    }


    /**
     *
     * @param document the {@link BoSupportingDocument} to be held
     */
    public void setDocument(BoSupportingDocument document) {
        this.document = document;
    }


    /**
     *
     * @return the held {@link BoSupportingDocument}
     */
    public BoSupportingDocument getDocument() {
        return document;
    }
}
