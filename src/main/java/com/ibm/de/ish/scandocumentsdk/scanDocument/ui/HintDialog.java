/*
 * Shows one of three hint panels in a dialog, chosen by the hintType passed to showHint.
 * onCreateView inflates the panel, finds its views, registers this fragment as checkbox and button
 * listener, then calls populate to fill texts and icons for that type. The checkbox state is kept
 * per type in the activity's private preferences under "Dialog " plus the type, written on each
 * change and again on cancel. The confirm button removes the fragment and, for type 2, forwards to
 * the MainActivityPhoto callback.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.de.ish.scandocumentsdk.R;
import com.ibm.de.ish.scandocumentsdk.SdkConfig;
import com.ibm.de.ish.scandocumentsdk.scanDocument.MainActivityPhoto;

public class HintDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Cleared on dismissal and cancel; set true only through setHelpShown.
     */
    private boolean helpShown = false;

    private TextView titleView;
    private TextView textOne;
    private TextView textTwo;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private ImageView icon1;
    private ImageView icon2;
    private ImageView icon3;
    private ImageView icon4;
    private LinearLayout iconContainer;
    private CheckBox hintCheckbox;
    private Button confirmButton;
    /**
     * Loaded by populate, updated by onCheckedChanged and written back by onCancel.
     */
    boolean dialogChecked;

    private int hintType;
    private Activity activity;
    private FragmentManager fragmentManager;

    /**
     * Removes this fragment with its own transaction rather than calling dismiss(). For hintType 2
     * the activity given to showHint must be a MainActivityPhoto, or the cast throws
     * ClassCastException.
     */
    private void dismissFragment() {
        // commit() only schedules the removal, so the callback below runs before the fragment is
        // gone.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();

        if (hintType == 2) {
            ((MainActivityPhoto) activity).getCallback().onAction();
        }

        setHelpShown(false);
    }

    /**
     * Needs the views looked up in onCreateView and the hintType stored by showHint. A hintType other
     * than 1, 2 or 3 leaves the layout's own texts in place.
     */
    public void populate() {
        Resources res = getActivity().getResources();
        // CheckBox "do not show again" for each Dialog
        SharedPreferences sp = getActivity().getPreferences(Context.MODE_PRIVATE);
        // One key per type, such as "Dialog 3"; a missing key reads as unchecked.
        dialogChecked = sp.getBoolean("Dialog " + hintType, false);

        //Hint for Picture-Mode
        if (hintType == 1) {
            titleView.setText(res.getString(R.string.panel_title));
            // SdkConfig.isSingle() picks the farben_lite texts instead of the standard ones.
            if (SdkConfig.isSingle()) {
                textOne.setText(res.getString(R.string.long_text_farben_lite));
                textTwo.setText(res.getString(R.string.long_text2_farben_lite));
            } else {
                textOne.setText(res.getString(R.string.long_text));
                textTwo.setText(res.getString(R.string.long_text2));
            }
            // Type 1 fills rows 2 to 4 and hides the first icon and text.
            icon1.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);
            icon2.setImageDrawable(res.getDrawable(R.drawable.icon_hint_foto));
            text2.setText(res.getString(R.string.shutter_description));
            icon3.setImageDrawable(res.getDrawable(R.drawable.icon_hint_flash_on));
            text3.setText(res.getString(R.string.flash_description));
            icon4.setImageDrawable(res.getDrawable(R.drawable.icon_hint_help));
            text4.setText(res.getString(R.string.help_description));
            hintCheckbox.setChecked(dialogChecked);
        }

        //Confirmation-Mode
        if (hintType == 2) {
            titleView.setText(res.getString(R.string.panel_title));
            textOne.setText(res.getString(R.string.long_text3));
            textTwo.setText(res.getString(R.string.long_text3_2));
            icon1.setImageDrawable(res.getDrawable(R.drawable.icon_hint_recapture));
            text1.setText(res.getString(R.string.retakeText_description));
            icon2.setImageDrawable(res.getDrawable(R.drawable.icon_hint_check_photo));
            text2.setText(res.getString(R.string.nextButton_description));
            icon3.setImageDrawable(res.getDrawable(R.drawable.icon_hint_help));
            text3.setText(res.getString(R.string.help_description));
            // Type 2 fills rows 1 to 3 and hides the fourth.
            icon4.setVisibility(View.GONE);
            text4.setVisibility(View.GONE);
            hintCheckbox.setChecked(dialogChecked);

        }

        //Hint for scan-Mode
        if (hintType == 3) {
            titleView.setText(res.getString(R.string.panel_title));
            if (SdkConfig.isSingle()) {
                textOne.setText(res.getString(R.string.long_text4_farben_lite));
                // Visibility is set in both branches, not only hidden.
                iconContainer.setVisibility(View.GONE);
            } else {
                textOne.setText(res.getString(R.string.long_text4));
                iconContainer.setVisibility(View.VISIBLE);
            }
            icon2.setImageDrawable(res.getDrawable(R.drawable.icon_hint_add_page));
            text2.setText(res.getString(R.string.new_page));
            // Type 3 hides the second paragraph and fills all four icon rows.
            textTwo.setVisibility(View.GONE);
            icon1.setImageDrawable(res.getDrawable(R.drawable.icon_hint_recapture));
            text1.setText(res.getString(R.string.retake_description));
            icon3.setImageDrawable(res.getDrawable(R.drawable.icon_hint_end_ok));
            text3.setText(res.getString(R.string.forward_paper));
            icon4.setImageDrawable(res.getDrawable(R.drawable.icon_hint_help));
            text4.setText(res.getString(R.string.help_description));
            hintCheckbox.setChecked(dialogChecked);
        }
    }

    /**
     * Use this instead of show() alone. It stores hintType and activity, which populate, onCancel
     * and dismissFragment read. All hint types share the tag
     * "dialog_confirmation".
     */
    public void showHint(Activity activity, int hintType) {
        this.hintType = hintType;
        this.activity = activity;
        fragmentManager = activity.getFragmentManager();
        // show commits its own transaction; onCreateView and populate run later and read the
        // fields set above.
        show(fragmentManager, "dialog_confirmation");
    }

    public void setHelpShown(boolean helpShown) {
        this.helpShown = helpShown;
    }

    public boolean isHelpShown() {
        return helpShown;
    }

    /**
     * A back press or outside touch stores dialogChecked under this type's key and clears the
     * helpShown flag.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // dialogChecked holds the loaded value unless the box was toggled, so an untoggled dialog
        // stores its earlier value again.
        editor.putBoolean("Dialog " + hintType, dialogChecked);
        editor.apply();

        setHelpShown(false);

    }


    /**
     * Called when the checked state of a compound button has changed.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of buttonView.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each toggle is saved at once; apply() writes to disk asynchronously.
        dialogChecked = isChecked;
        editor.putBoolean("Dialog " + hintType, isChecked);
        editor.apply();
    }

    @Override
    public void onClick(View v) {

        // The confirm button is the only view given this listener.
        dismissFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirmation_panel, container);

        // The no-title request works only before the dialog window's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        titleView = (TextView) view.findViewById(R.id.title);
        textOne = (TextView) view.findViewById(R.id.text_one);
        textTwo = (TextView) view.findViewById(R.id.text_two);
        icon1 = (ImageView) view.findViewById(R.id.icon_1);
        text1 = (TextView) view.findViewById(R.id.text_1);
        icon2 = (ImageView) view.findViewById(R.id.icon_2);
        text2 = (TextView) view.findViewById(R.id.text_2);
        icon3 = (ImageView) view.findViewById(R.id.icon_3);
        text3 = (TextView) view.findViewById(R.id.text_3);
        icon4 = (ImageView) view.findViewById(R.id.icon_4);
        text4 = (TextView) view.findViewById(R.id.text_4);
        confirmButton = (Button) view.findViewById(R.id.confirmBtn);
        hintCheckbox = (CheckBox) view.findViewById(R.id.hint_checkbox);
        iconContainer = (LinearLayout) view.findViewById(R.id.icon2_container);

        // Registered before populate, so populate's setChecked fires onCheckedChanged when the
        // stored state differs from the layout's, storing the same value again.
        hintCheckbox.setOnCheckedChangeListener(this);

        confirmButton.setOnClickListener(this);

        // Needs every view found above and the hintType stored by showHint.
        populate();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Applied on each resume so the dialog sits centred vertically.
        window.setGravity(Gravity.CENTER_VERTICAL);
    }
}
