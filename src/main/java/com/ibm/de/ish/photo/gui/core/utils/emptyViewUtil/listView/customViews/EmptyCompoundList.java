/*
 * Keeps a ListView and a column of gray horizontal lines, and moves the column so the lines fill
 * only the area below the last visible row, in the same way as the expandable variant. It also
 * drives a parent SwipeRefreshLayout: the direct parent is recorded on every layout, the scroll
 * listener enables refreshing only while the first row sits flush at the top, and onSizeChanged
 * enables it when the list has no rows. Construction inflates the layout, hides the column,
 * registers for draw callbacks, schedules the one-time line pass and attaches the scroll listener,
 * in that order.
 */
package com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ibm.de.ish.photo.gui.core.AppResources.ColorIds;
import com.ibm.de.ish.photo.gui.core.AppResources.Dimens;
import com.ibm.de.ish.photo.gui.core.AppResources.LayoutIds;
import com.ibm.de.ish.photo.gui.core.AppResources.ViewIds;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listener.SizeChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EmptyCompoundList extends FrameLayout implements SizeChangeListener {

    private Context context;
    private EmptyViewListView listView;
    private LinearLayout emptyLayout;
    /**
     * Top margin in pixels for emptyLayout, taken from the last row's bottom on the latest
     * onSizeChanged; 0 until then.
     */
    private int topOffset = 0;
    /**
     * Direct parent of this view, set in onLayout and used only when it is a SwipeRefreshLayout;
     * while it is null, the scroll and size callbacks leave the refresh state alone.
     */
    private View refreshLayout;

    public EmptyCompoundList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public EmptyCompoundList(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public EmptyCompoundList(Context context) {
        super(context);

        initView(context);
    }

    /**
     * Initialize view with its layout
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater componentInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this frame as root, the inflated views are attached to it and the call returns this
        // frame, so the lookups below search its children.
        View inflatedView = componentInflater.inflate(
                LayoutIds.list_emptyviews, this);

        // Bind views
        listView = (EmptyViewListView) inflatedView
                .findViewById(ViewIds.expandable_list);
        emptyLayout = (LinearLayout) inflatedView
                .findViewById(ViewIds.emptyViewLinearLayout);

        // From here on, every draw of the list calls onSizeChanged on this view.
        listView.setListViewSizeChanged(this);

        // Stays hidden until onSizeChanged has given it a top margin.
        emptyLayout.setVisibility(GONE);

        addDividers(this, emptyLayout);

        // The list holds a single scroll listener, so a listener later set through getListView
        // replaces this one and the refresh toggling stops.
        attachScrollListener();
    }

    /**
     * Calculate and add dividers for the provided empty linear layout
     */
    private void addDividers(final View rootView,
            final ViewGroup emptyLinearLayout) {
        // Example: height 960 px at density 2.0, where the 48dp dimension is 96 px, gives
        // ceil(10) = 10 dividers.
        @SuppressLint("NewApi") final List<View> verticalLines = new ArrayList<View>();

        // The height is 0 before the first layout, so the count is taken in a global layout
        // callback that removes itself after one run.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                int height = rootView.getHeight();
                int amountOfEmptyViews = (int) Math
                        .ceil(height
                        / context.getResources().getDimension(
                        Dimens.empty_view_height));

                // create divider
                LinearLayout.LayoutParams horizontalLineLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(context.getResources().getDimension(
                                Dimens.general_horizontal_line_height)));
                // Each line is followed by a gap of one empty-view height, so a line plus its gap
                // roughly matches the row height used in the count; every line shares this params
                // object.
                horizontalLineLayoutParams.setMargins(0, 0, 0,
                        (int) context.getResources().getDimension(
                                Dimens.empty_view_height));
                for (int i = 0; i < amountOfEmptyViews; i++) {

                    verticalLines.add(new View(context));
                    verticalLines
                            .get(i)
                            .setBackgroundColor(
                                    context.getResources()
                                            .getColor(
                                                    ColorIds.general_horizontal_line_delimiter_gray));
                    verticalLines.get(i).setLayoutParams(
                            horizontalLineLayoutParams);

                    if (verticalLines.get(i).getParent() != null) {
                        ((ViewGroup) verticalLines.get(i).getParent())
                                .removeView(verticalLines.get(i));
                    }
                    emptyLinearLayout.addView(verticalLines.get(i));

                    // Only index 0 is affected, so the topmost line keeps its space but is not
                    // drawn.
                    verticalLines.get(0).setVisibility(
                            View.INVISIBLE);
                }

                // Removing the listener stops the lines from being added again on later layouts;
                // the method was renamed at API 16, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
            }
        });

    }

    /**
     * Catch scroll listener to decide whether or not the swipe to refresh action
     * can be enabled
     */
    private void attachScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                if (refreshLayout != null && refreshLayout instanceof SwipeRefreshLayout) {
                    // Enable only if we are on top of listview
                    boolean swipeToRefreshEnable = false;
                    // With no children the flag stays false; onSizeChanged enables refreshing
                    // again for an empty list.
                    if (listView != null && listView.getChildCount() > 0) {
                        boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                        // Example: first visible position 0 with a top of 0 enables refreshing;
                        // position 0 with a top of -20, partly scrolled off, disables it.
                        boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                        swipeToRefreshEnable = firstItemVisible && topOfFirstItemVisible;
                    }
                    ((SwipeRefreshLayout) refreshLayout).setEnabled(swipeToRefreshEnable);
                }
            }
        });
    }

    /**
     * Applies according margin to the linear layout containing the divisors
     */
    private void applyEmptyLayoutMargin() {
        // Height wraps the lines, so only the top margin moves the column.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(0, topOffset, 0, 0);
        emptyLayout.setLayoutParams(layoutParams);

        showEmptyLayout();
    }

    /**
     * Show empty layout after offsets have been applied
     */
    private void showEmptyLayout() {
        // Call for show
        emptyLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Showing the column from a layout callback makes it appear only after the new
                    // margin has been laid out.
                    public void onGlobalLayout() {

                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * @return Bottom position of the last list child, or 0 if there is none
     */
    private int getLastListViewChildBottomPosition() {
        // Child count covers only the rows currently on screen, and the bottom is in the list's
        // own coordinates.
        if (listView != null && listView.getChildCount() > 0
                && listView.getChildAt(listView.getChildCount() - 1) != null) {
            return listView.getChildAt(listView.getChildCount() - 1).getBottom();
        }

        return 0;
    }

    @Override
    public void onSizeChanged() {
        // Move down placeholder below last child
        int lastChildBottom = getLastListViewChildBottomPosition();
        // Example: a list 800 px high whose last row ends at 300 gives a top margin of 300 and a
        // visible column; a last row ending at 800 hides it.
        if (lastChildBottom < listView.getHeight()) {
            topOffset = lastChildBottom;
            applyEmptyLayoutMargin();
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        // enable swipe to refresh if layout is empty
        if (lastChildBottom == 0) {
            if (refreshLayout != null && refreshLayout instanceof SwipeRefreshLayout) {
                ((SwipeRefreshLayout) refreshLayout).setEnabled(true);
            }
        }
    }

    public EmptyViewListView getListView() {
        return listView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recorded after every layout, so the reference follows this view if it is moved to
        // another parent.
        if (this.getParent() != null) {
            refreshLayout = (View) this.getParent();
        }
    }
}
