/*
 * Wraps the JSON array under the key folder as a folder list; BoSubmissionInfo holds one as its
 * restructure info.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BoFolderList implements Serializable {

    @SerializedName("folder")
    private ArrayList<BoFolder>    folders;

    /**
     * @return the folders
     */
    public ArrayList<BoFolder> getFolders() {
        return folders;
    }
}
