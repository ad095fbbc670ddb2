/*
 * Holds references to the views of the full-message screen, looked up from a host activity. The
 * constructor only stores the activity; initItems must run after the activity's layout has been
 * set, and until then every getter returns null. With a null activity, initItems does nothing and
 * the getters keep returning null.
 */
package com.ibm.de.ish.photo.gui.core.activities.details.messages.news.views;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;

public class FullMessageActvViews {

    private Activity activity;
    private LinearLayout attachmentContainer;
    private Button reSubmissionBtn;
    private View divider;
    private TextView longMsg;
    private TextView subject;
    private Toolbar toolbar;

    public FullMessageActvViews(Activity activity) {
        this.activity = activity;
    }

    public LinearLayout getAttachmentContainer() {
        return attachmentContainer;
    }

    public View getDivider() {
        return divider;
    }

    public TextView getLongMsg() {
        return longMsg;
    }

    public Button getReSubmissionBtn() {
        return reSubmissionBtn;
    }

    public TextView getSubject() {
        return subject;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Each lookup returns null when the id is not in the current layout, and a cast throws
     * ClassCastException when the found view has a different type.
     */
    public void initItems() {
        if (activity != null) {
            toolbar = (Toolbar) activity.findViewById(AppResources.ViewIds.toolbar);
            subject = (TextView) activity.findViewById(AppResources.ViewIds.subject_label);
            longMsg = (TextView) activity.findViewById(AppResources.ViewIds.long_msg_label);
            divider = activity.findViewById(AppResources.ViewIds.divider);
            attachmentContainer = (LinearLayout) activity.findViewById(AppResources.ViewIds.attachmentContainer);
            reSubmissionBtn = (Button) activity.findViewById(AppResources.ViewIds.reSubmission_btn);
        }
    }
}
