/*
 * Last registration screen: its single button replaces the whole registration task with the main
 * screen and closes the host activity.
 */
package com.ibm.de.ish.photo.gui.core.fragments.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.base.BaseFragment;

/**
 * Register step three: confirms the completed registration and leads on to the main screen.
 */
public class RegisterStepThreeFragment extends BaseFragment {

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it has to
     * stay.
     */
    public RegisterStepThreeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.register_step_three, container, false);
        rootView.findViewById(AppResources.ViewIds.register_step_three_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The registration screens are left for good.
                Intent intent = new Intent(getActivity(), MainScreenActv.class);
                // CLEAR_TASK together with NEW_TASK empties the current task before the main
                // screen starts, so Back cannot lead to any registration screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Called right after startActivity: no enter animation, and the leaving screen
                // slides left.
                getActivity().overridePendingTransition(0, AppResources.AnimIds.activity_slide_left);
                getActivity().finish();
            }
        });
        return rootView;
    }
}
