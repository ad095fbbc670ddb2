/*
 * Response shape adding business days and a list of subject strings, read by Gson from
 * businessDays and subjectList.
 */
package com.ibm.de.ish.photo.sdk.network.bo;

import com.google.gson.annotations.SerializedName;
import com.ibm.de.ish.photo.sdk.model.BusinessDay;

import java.util.ArrayList;

public class BoPhoneCallbackConfigResponse extends BoBaseResponse {

    @SerializedName("businessDays")
    protected ArrayList<BusinessDay>    businessDays;
    /**
     * This annotation applies to subjectList below despite the blank line.
     */
    @SerializedName("subjectList")

    protected ArrayList<String>         subjectList;

    /**
     * Returns the whole businessDays list despite the singular name.
     */
    public ArrayList<BusinessDay> getBusinessDay() {
        return businessDays;
    }

    public ArrayList<String> getSubjectList() {
        return subjectList;
    }

}
