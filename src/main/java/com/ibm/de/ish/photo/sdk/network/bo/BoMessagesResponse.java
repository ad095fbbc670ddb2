/*
 * Response shape that adds message and submission info lists to the base return code and message,
 * read by Gson from messages and submissionInfo.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BoMessagesResponse extends BoBaseResponse implements Serializable {

    /**
     * Either list stays null when its key is absent from the JSON.
     */
    @SerializedName("messages")
    private ArrayList<BoMessage>       messages;
    @SerializedName("submissionInfo")
    private ArrayList<BoSubmissionInfo> submissionInfos;

    /**
     * @return the messages
     */
    public ArrayList<BoMessage> getMessages() {
        return messages;
    }

    /**
     * @return the submissionInfos
     */
    public ArrayList<BoSubmissionInfo> getSubmissionInfos() {
        return submissionInfos;
    }
}
