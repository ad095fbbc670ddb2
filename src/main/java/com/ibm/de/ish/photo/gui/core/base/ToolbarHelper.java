/*
 * Configures a support Toolbar for the current screen. init hides the action bar's built-in title,
 * applies the shared elevation and title style, and records the activity and back mode. The left
 * button then gets a listener that either goes back or returns to the main screen. The right side
 * holds a text Button and an ImageButton; the show methods can hide the other one, so they appear
 * one at a time. Every view is looked up by id on each call, and every method ignores a null
 * toolbar.
 */
package com.ibm.de.ish.photo.gui.core.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.ibm.de.ish.photo.gui.core.AppResources;
import com.ibm.de.ish.photo.gui.core.PhotoApplication;
import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;

/**
 * Process-wide singleton. Each left-button listener uses the activity and back mode from the
 * init that preceded it.
 */
public class ToolbarHelper {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still yield a
     * single instance.
     */
    private static ToolbarHelper instance;
    /**
     * Weak so the singleton does not keep a finished activity alive. The listener built below
     * captures a strong reference, but only for as long as the button holds that listener.
     */
    private WeakReference<Activity> activityRef;
    private boolean backMode;

    public static synchronized ToolbarHelper getInstance() {
        if (instance == null) {
            instance = new ToolbarHelper();
        }

        return instance;
    }

    /**
     * Call this before setLeftButtonVisibility. The listener keeps the activity and backMode current
     * when it is set, so a later init does not redirect buttons set up earlier.
     */
    public void init(Activity activiy, Toolbar toolbar, boolean backModeActive) {
        activityRef = new WeakReference<Activity>(activiy);
        Activity activity = activiy;
        backMode = backModeActive;

        // A finishing activity is left untouched. The cast requires an AppCompatActivity and
        // throws ClassCastException for any other activity.
        if (activity != null && !activity.isFinishing()) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = compatActivity.getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setElevation(PhotoApplication.getInstance().getBaseContext().getResources().getDimension(AppResources.Dimen.general_elevation));
            }
        }

        if (toolbar != null) {
            // The text appearance is applied even when the activity check above skipped the action
            // bar.
            toolbar.setTitleTextAppearance(PhotoApplication.getInstance().getBaseContext(), AppResources.Style.ToolBarStyle);
        }
    }

    private void setLeftButtonListener(ImageButton button) {
        // Copied into locals so each listener keeps the values in effect when it was attached. The
        // activity is null if init never ran or the referent was collected.
        final Activity activity = activityRef != null ? activityRef.get() : null;
        final boolean backMode = this.backMode;
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back mode delegates to the activity's own back handling; for a
                    // BaseCompactActivity that includes the slide-right animation.
                    if (backMode) {
                        activity.onBackPressed();
                    } else {
                        Intent intent = new Intent(activity, MainScreenActv.class);
                        // CLEAR_TOP drops the activities above an existing main screen instance,
                        // so this returns to it rather than stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, AppResources.AnimIds.activity_slide_right);
                    }
                }
            });
        }
    }

    /**
     * status is a View visibility constant. The listener is attached even when the button is
     * hidden, and it replaces any earlier listener on that button.
     */
    public void setLeftButtonVisibility(Toolbar toolbar, int status) {
        if (toolbar != null) {
            ImageButton leftBtn = null;

            leftBtn = (ImageButton) toolbar.findViewById(AppResources.ViewIds.toolbar_left_action);

            if (leftBtn != null) {
                leftBtn.setVisibility(status);
                setLeftButtonListener(leftBtn);
            }
        }
    }

    public void setTitle(Toolbar toolbar, String title) {
        if (toolbar != null) {
            TextView titleTxt = (TextView) toolbar.findViewById(AppResources.ViewIds.toolbar_title);

            if (titleTxt != null) {
                titleTxt.setText(title);
            }
        }
    }

    public Button getRightActionButton(Toolbar toolbar) {
        // Returns null when the toolbar is null or has no view with that id; the cast fails if the
        // view is not a Button.
        return toolbar != null ? (Button) toolbar.findViewById(AppResources.ViewIds.toolbar_right_action_btn) : null;
    }

    public ImageButton getRightActionImageButton(Toolbar toolbar) {
        return toolbar != null ? (ImageButton) toolbar.findViewById(AppResources.ViewIds.toolbar_right_action_image_btn) : null;
    }

    /**
     * Acts only when action equals View.INVISIBLE; any other value does nothing. The text button
     * keeps its layout space (INVISIBLE), while the image button gives its space up (GONE).
     */
    public void hideRightActions(Toolbar toolbar, int action) {
        if (toolbar != null) {
            if (action == View.INVISIBLE) {
                if (getRightActionButton(toolbar) != null) {
                    getRightActionButton(toolbar).setVisibility(View.INVISIBLE);
                }
                if (getRightActionImageButton(toolbar) != null) {
                    getRightActionImageButton(toolbar).setVisibility(View.GONE);
                }
            }
        }
    }

    public void setRightActionText(Toolbar toolbar, String text) {
        if (toolbar != null) {
            if (getRightActionButton(toolbar) != null) {
                getRightActionButton(toolbar).setText(text);
            }
        }
    }

    /**
     * animation is compared with View.VISIBLE. When they match, the image button is set GONE so
     * only the text button shows. For any other value, the image button keeps its current
     * visibility.
     */
    public void showTextRightAction(Toolbar toolbar, int animation) {
        if (toolbar != null) {
            Button rightBtn = getRightActionButton(toolbar);

            if (rightBtn != null) {
                if (animation == View.VISIBLE) {
                    getRightActionImageButton(toolbar).setVisibility(View.GONE);
                }

                rightBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirror of showTextRightAction: View.VISIBLE hides the text button, and the image button is
     * always made visible.
     */
    public void showImageRightAction(Toolbar toolbar, int animation) {
        if (toolbar != null) {
            ImageButton rightBtn = getRightActionImageButton(toolbar);

            if (rightBtn != null) {
                if (animation == View.VISIBLE) {
                    getRightActionButton(toolbar).setVisibility(View.GONE);
                }

                rightBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setRightActionImageResource(Toolbar toolbar, int resId) {
        if (toolbar != null) {
            ImageButton rightBtn = getRightActionImageButton(toolbar);

            if (rightBtn != null) {
                rightBtn.setImageResource(resId);
            }
        }
    }
}
