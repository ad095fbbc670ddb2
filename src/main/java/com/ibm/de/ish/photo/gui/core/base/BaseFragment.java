package com.ibm.de.ish.photo.gui.core.base;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;

import com.ibm.de.ish.photo.gui.core.AppResources;

/**
 * Base of the app's fragments. Gives fragments the same list selector as BaseCompactActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns Statelist drawable: the selector colour while pressed or focused, transparent
     * otherwise.
     * @return list selector
     */
    public StateListDrawable getListSelector() {
        StateListDrawable myResult = new StateListDrawable();
        int mySelectorColor = getResources().getColor(AppResources.ColorIds.color_list_selector);

        myResult.addState(new int[]{android.R.attr.state_pressed }, new ColorDrawable(mySelectorColor));
        myResult.addState(new int[]{android.R.attr.state_focused }, new ColorDrawable(mySelectorColor));
        // The empty state set matches every state, so it is added last.
        myResult.addState(new int[]{}, new ColorDrawable(0));

        return myResult;
    }
}
