/*
 * Drives a three-step registration screen built on a tab host whose tab strip is disabled, so the
 * shown step is chosen in code, either from the SDK's default registration status or from intent
 * extras. onCreate reads the launch extras and may hand over to the main screen, then builds the
 * toolbar, views, tabs and tab listener before picking the step. currentTab is the shared state:
 * updateTabStyles applies it to the backgrounds, colours and selected tab, and a tab change
 * switches the toolbar's help action. On step one an optional overlay with two linked phrases
 * stays visible until its button is pressed.
 */
package com.ibm.de.ish.photo.gui.core.activities.register;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.base.BaseCompactActivity;
import com.ibm.de.ish.photo.gui.core.base.ToolbarHelper;
import com.ibm.de.ish.photo.gui.core.fragments.register.RegisterStepOneFragment;
import com.ibm.de.ish.photo.gui.core.fragments.register.RegisterStepThreeFragment;
import com.ibm.de.ish.photo.gui.core.fragments.register.RegisterStepTwoFragment;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.gui.core.utils.UiUtils;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity to provide the register process. Consists of 3 tabs.
 */
public class RegisterActv extends BaseCompactActivity {
    /**
     * Tab indices in the order setupTabs adds the tabs; currentTab holds one of them, and
     * updateTabStyles styles only these three values.
     */
    public static final int TAB_STEP_1 = 0;
    public static final int TAB_STEP_2 = 1;
    public static final int TAB_STEP_3 = 2;

    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Holds the three tab tags; highlightTab uses only its size, as the number of tab views to
     * colour.
     */
    private ArrayList<String> stepTags;

    /**
     * Step to show, set from extras or from the registration status in updateTabFromRegistration,
     * and read by updateTabStyles.
     */
    private int currentTab;

    private FragmentTabHost tabHost;

    private RelativeLayout readDialogLayout;
    private Button positiveButton;
    private TextView hereLink;
    private TextView agbLink;

    /**
     * The last character of each key is parsed as the regex group number in linkifyText, so both
     * keys select group 1. The same keys also pick the target text view and the web page to open.
     */
    private String linkedWord1Key = "linkedBody2Word1";
    private String linkedWord2Key = "linkedBody3Word1";

    /**
     * Set by a new intent so that the next onResume keeps the tab from that intent instead of
     * recomputing it from the registration status. onResume clears it again.
     */
    private boolean fromNotification = false;
    private boolean fromNewIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.register_actv);

        findViewStub();

        // Needs fromNotification, so it must follow findViewStub. finish does not end onCreate, so
        // the rest of the setup still runs when the main screen is started.
        openMainIfLoggedIn();

        setupToolbar();
        // findViews creates the stepTags list, so it must run before initStepTags; the tab host it
        // finds is used by setupTabs and setupTabListener.
        findViews();
        initStepTags();
        setupTabs();
        setupTabListener();
        // Overwrites any tab taken from the launch extras with the status-based step. onResume
        // then runs the same update again, since fromNewIntent is still false.
        updateTabFromRegistration();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without extras the tab stays as it was. With extras, a missing tab key gives 0 (step
        // one) and a missing flag gives false. The styles are applied at once, and fromNewIntent
        // keeps the following onResume from recomputing the tab.
        Bundle extras = intent.getExtras();
        if(extras != null) {
            fromNewIntent = true;
            currentTab = extras.getInt("EXTRA_REGISTER_TAB");
            fromNotification = extras.getBoolean("EXTRA_IS_FROM_NOTIFICATION");
        }
        updateTabStyles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!fromNewIntent) {
            updateTabFromRegistration();
        }
        fromNewIntent = false;
    }

    /**
     * Define a custom tab layout for the tab indicator view
     *
     * @param number the already localized step number
     */
    private View createTabIndicator(String number, String title) {
        View view = LayoutInflater.from(this).inflate(AppResources.LayoutIds.register_tab, null);
        TextView tvNumber = (TextView) view.findViewById(AppResources.ViewIds.tab_number);
        TextView tvTitle = (TextView) view.findViewById(AppResources.ViewIds.tab_title);
        tvNumber.setText(number);
        tvTitle.setText(title);
        return view;
    }

    private void applyLinkedText(SpannableString span, String stringKey) {
        // Chooses the text view by key; a key matching neither linked key leaves both views
        // untouched. LinkMovementMethod is what lets the clickable span react to taps.
        if (stringKey.equals(linkedWord1Key)) {
            hereLink.setMovementMethod(LinkMovementMethod.getInstance());
            hereLink.setLinkTextColor(getResources().getColor(AppResources.ColorIds.general_linked_words));
            hereLink.setText(span, TextView.BufferType.SPANNABLE);
        }

        if (stringKey.equals(linkedWord2Key)) {
            agbLink.setMovementMethod(LinkMovementMethod.getInstance());
            agbLink.setLinkTextColor(getResources().getColor(AppResources.ColorIds.general_linked_words));
            agbLink.setText(span, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Only the first step shows the right-side text action, which is the help button set in
     * setupToolbar; the other steps hide it.
     */
    private void updateToolbarForTab(String tabId) {
        if(!tabId.equals("REGISTER_STEP_1")) {
            ToolbarHelper.getInstance().hideRightActions(toolbar, View.INVISIBLE);
        } else {
            ToolbarHelper.getInstance().showTextRightAction(toolbar, View.VISIBLE);
        }
    }

    /**
     * Uses the marked string as a regex against the plain text, and sets nothing when there is no
     * match. The clickable span covers the last linked.length() characters of originText, so the
     * linked word must end the text: for a 14-character text whose group 1 is a 4-character word,
     * the span runs from 10 to 14.
     */
    private void linkifyText(String originText, String fullStringWithReplacableWordMarked, String stringKey) {
        Pattern p = Pattern.compile(fullStringWithReplacableWordMarked);
        Matcher m = p.matcher(originText);
        if (m.find()) {
            String linked = m.group(Integer.parseInt(stringKey.substring(stringKey.length() - 1)));

            SpannableString span = new SpannableString(originText);
            ClickableSpan clickableSpan = createLinkSpan(stringKey);
            span.setSpan(clickableSpan, originText.length() - linked.length(), originText.length(), 0);
            applyLinkedText(span, stringKey);
        }
    }

    /**
     * The span opens the web page for its key when tapped; updateDrawState turns off the default
     * underline while keeping the link colour set on the text view.
     */
    private ClickableSpan createLinkSpan(final String linkKey) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showLinkDialog(linkKey);
            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        return clickableSpan;
    }

    // FIXME: that's a crazy mess..
    private void highlightTab(int offset) {
        // Colours the number and title of the tab at offset as active and all others as inactive;
        // an offset outside the tab range leaves every tab inactive. The tab count comes from
        // stepTags, which must match the three tabs added in setupTabs.
        TabWidget widget = tabHost.getTabWidget();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            widget.setDividerDrawable(null);
        }
        for (int i = 0; i < stepTags.size(); i++) {
            TextView nrView = (TextView) widget.getChildTabViewAt(i).findViewById(AppResources.ViewIds.tab_number);
            TextView titleView = (TextView) widget.getChildTabViewAt(i).findViewById(AppResources.ViewIds.tab_title);
            if (i == offset) {
                nrView.setTextColor(getResources().getColor(AppResources.ColorIds.register_tab_txt_active));
                titleView.setTextColor(getResources().getColor(AppResources.ColorIds.general_text_color));
            } else {
                nrView.setTextColor(getResources().getColor(AppResources.ColorIds.register_tab_txt_inactive));
                titleView.setTextColor(getResources().getColor(AppResources.ColorIds.register_tab_txt_inactive));
            }
        }
    }

    /**
     * Reads the launch intent's extras; without them currentTab keeps its default 0 and
     * fromNotification stays false.
     */
    private void findViewStub() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            currentTab = extras.getInt("EXTRA_REGISTER_TAB");
            fromNotification = extras.getBoolean("EXTRA_IS_FROM_NOTIFICATION");
        }
    }

    private void showLinkDialog(String key) {
        // Each key opens its own title and address strings in the UiUtils web view; any other key
        // does nothing.
        if (key.equals(linkedWord1Key)) {
            UiUtils.getInstance().openWebView(this, getString(AppResources.StringIds.register_step1_overlay_dialog_toolbar_text_linked1), getString(AppResources.StringIds.register_step1_overlay_linked_word1), true);
        }
        if (key.equals(linkedWord2Key)) {
            UiUtils.getInstance().openWebView(this, getString(AppResources.StringIds.register_step1_overlay_dialog_toolbar_text_linked2), getString(AppResources.StringIds.register_step1_overlay_linked_word2), true);
        }
    }

    private void openMainIfLoggedIn() {
        // Leaves the registration screen only when it was opened from a notification and the
        // main-screen first-visit preference is set. FLAG_ACTIVITY_CLEAR_TOP closes any activities
        // above an existing main screen in the task.
        boolean startMain = fromNotification && AppPreferences.getInstance().isMainScreenFirstVisit();
        if (startMain) {
            Intent intent = new Intent(this, MainScreenActv.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    // toolbar
    private void setupToolbar() {
        // The toolbar helper is only configured when setSupportActionBar produced an action bar.
        // On this screen the left button is hidden and the right text action becomes the help
        // button.
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            ToolbarHelper.getInstance().init(this, toolbar, false);
            ToolbarHelper.getInstance().setTitle(toolbar, getString(AppResources.StringIds.register));
            ToolbarHelper.getInstance().setLeftButtonVisibility(toolbar, View.INVISIBLE);
            ToolbarHelper.getInstance().showTextRightAction(toolbar, View.VISIBLE);
            ToolbarHelper.getInstance().setRightActionText(toolbar, this.getResources().getString(AppResources.StringIds.registration_help));
            setupHelpButton();
        }
    }

    private void setupHelpButton() {
        // The help listener is only attached when the helper returns a right-action button.
        if(ToolbarHelper.getInstance().getRightActionButton(toolbar) != null) {
            ToolbarHelper.getInstance().getRightActionButton(toolbar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.getInstance().openWebView(
                            RegisterActv.this
                            ,RegisterActv.this.getResources().getString(AppResources.StringIds.registration_help)
                            ,RegisterActv.this.getResources().getString(AppResources.StringIds.registration_help_url),true);
                }
            });
        }
    }

    private void findViews() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

        readDialogLayout = (RelativeLayout) findViewById(AppResources.ViewIds.readDialog);
        positiveButton = (Button) findViewById(AppResources.ViewIds.positiveButton);
        hereLink = (TextView) findViewById(AppResources.ViewIds.here);
        agbLink = (TextView) findViewById(AppResources.ViewIds.agb);

        stepTags = new ArrayList<>();
    }

    private void initStepTags() {
        stepTags.add("REGISTER_STEP_1");
        stepTags.add("REGISTER_STEP_2");
        stepTags.add("REGISTER_STEP_3");
    }

    private void setupTabs() {
        if (tabHost != null) {
            // All three tag strings must match stepTags and the REGISTER_STEP_1 check in
            // updateToolbarForTab. Disabling the tab widget below stops taps from switching steps,
            // so only setCurrentTab in updateTabStyles changes the tab.
            tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
            tabHost.addTab(tabHost.newTabSpec("REGISTER_STEP_1")
                    .setIndicator(createTabIndicator(getString(AppResources.StringIds.one), getString(AppResources.StringIds.register_send))), RegisterStepOneFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec("REGISTER_STEP_2")
                    .setIndicator(createTabIndicator(getString(AppResources.StringIds.two), getString(AppResources.StringIds.wait_confirmation))), RegisterStepTwoFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec("REGISTER_STEP_3")
                    .setIndicator(createTabIndicator(getString(AppResources.StringIds.three), getString(AppResources.StringIds.conformed))), RegisterStepThreeFragment.class, null);

            tabHost.getTabWidget().setEnabled(false);
        }
    }

    private void updateTabFromRegistration() {
        // No registration yet means step one, a completed one means step three, and anything else
        // means step two, where the SDK connect call is made each time this runs.
        RegistrationStatus regStatus = PhotoSDK.getInstance().getDefaultRegistration();
        if (regStatus == null) {
            currentTab = TAB_STEP_1;
        } else if (regStatus.isCompleted()) {
            currentTab = TAB_STEP_3;
        } else {
            currentTab = TAB_STEP_2;
            // FIXME: connect out here? Looks odd
            PhotoSDK.getInstance().connect(null);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Loops over every tab view and sets a background that depends on both the tab's position
        // and the current step, so neighbouring tabs get left- or right-edge drawables. Step one
        // also refreshes the overlay, only at position 0, so once per call. The selected tab is
        // changed only when it differs, which fires the tab listener. A currentTab outside 0 to 2
        // matches no branch, so only the colours in highlightTab change.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            ///////////////////////////////////////////
            // ENABLE TAB 1
            ///////////////////////////////////////////
            if (currentTab == TAB_STEP_1) {
                if (i == 0) {
                    updateOverlay();
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_1_selected);
                }
                if (i == 1) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_2_unselected_left);
                }
                if (i == 2) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_unselected);
                }
                if (tabHost.getCurrentTab() != currentTab) {
                    tabHost.setCurrentTab(currentTab);
                }
            }
            ///////////////////////////////////////////
            // ENABLE TAB 2
            ///////////////////////////////////////////
            if (currentTab == TAB_STEP_2) {
                if (i == 0) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_1_unselected);
                }
                if (i == 1) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_2_selected);
                }
                if (i == 2) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_3_unselected);
                }

                if (tabHost.getCurrentTab() != currentTab) {
                    tabHost.setCurrentTab(currentTab);
                }
            }
            ///////////////////////////////////////////
            // ENABLE TAB 3
            ///////////////////////////////////////////
            if (currentTab == TAB_STEP_3) {
                if (i == 0) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_unselected);
                }
                if (i == 1) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_2_unselected_right);
                }
                if (i == 2) {
                    tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(AppResources.DrawableIds.register_tab_selected);
                }

                if (tabHost.getCurrentTab() != currentTab) {
                    tabHost.setCurrentTab(currentTab);
                }
            }
        }
        highlightTab(currentTab);
    }

    // we don't change tabs at all! we do this manually atm
    private void setupTabListener() {
        // Fires when setCurrentTab in updateTabStyles moves to another tab, and updates the
        // toolbar's right action for that tab.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateToolbarForTab(tabId);
            }
        });
    }

    // overlay
    private void updateOverlay() {
        // The overlay shows only when the app config enables it and the stored preference still
        // asks for it; if either is false, it is hidden. Showing it linkifies both body texts
        // again and attaches the dismiss handler.
        if (AppConfig.isRegisterOverlayReadDialogEnabled()) {
            if (AppPreferences.getInstance().isRegisterReadDialog()) {
                readDialogLayout.setVisibility(View.VISIBLE);
                linkifyText(getString(AppResources.StringIds.register_step1_overlay_body2), getString(AppResources.StringIds.register_step1_overlay_body2_with_linked_word_marked), linkedWord1Key);
                linkifyText(getString(AppResources.StringIds.register_step1_overlay_body3), getString(AppResources.StringIds.register_step1_overlay_body3_with_linked_word_marked), linkedWord2Key);
                setupOverlayDismiss();
            } else {
                readDialogLayout.setVisibility(View.GONE);
            }
        } else {
            readDialogLayout.setVisibility(View.GONE);
        }
    }

    private void setupOverlayDismiss() {
        // Clearing the preference keeps the overlay hidden on every later updateOverlay call, not
        // just on this screen.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.getInstance().setRegisterReadDialog(false);
                readDialogLayout.setVisibility(View.GONE);
            }
        });
    }
}
