package com.ibm.de.ish.scandocumentsdk.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the review screen (fragment_camera3), inflated from XML; shows the scanned page.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
