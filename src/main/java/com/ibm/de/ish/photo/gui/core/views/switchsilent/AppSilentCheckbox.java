package com.ibm.de.ish.photo.gui.core.views.switchsilent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox whose state can be set from code without telling its change listener.
 */
public class AppSilentCheckbox extends CheckBox {

    private OnCheckedChangeListener listener;

    public AppSilentCheckbox(Context context) {
        super(context);
    }

    public AppSilentCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state silently: the change listener is detached meanwhile and does not fire.
     */
    public void setCheckedProgrammatically(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
