/*
 * Keeps a list of expandable groups and a column of gray horizontal lines, and moves the column so
 * the lines fill only the area below the list's last visible row. Construction inflates the
 * layout, hides the column, registers this view as the list's SizeChangeListener and schedules a
 * one-time pass that adds enough lines to cover this view's height. Each list draw calls
 * onSizeChanged, which either sets the last row's bottom as the column's top margin and shows the
 * column, or hides it when the rows fill the list.
 */
package com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ibm.de.ish.photo.gui.core.AppResources.ColorIds;
import com.ibm.de.ish.photo.gui.core.AppResources.Dimens;
import com.ibm.de.ish.photo.gui.core.AppResources.LayoutIds;
import com.ibm.de.ish.photo.gui.core.AppResources.ViewIds;
import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listener.SizeChangeListener;

import java.util.ArrayList;
import java.util.List;

public class EmptyCompoundExpandableList extends FrameLayout implements
		SizeChangeListener {

	private Context context;
	private EmptyViewExpandableList expandableList;
	private LinearLayout emptyLayout;
	/**
	 * Top margin in pixels for emptyLayout, taken from the last row's bottom on the latest
	 * onSizeChanged; 0 until then.
	 */
	private int topOffset = 0;

	public EmptyCompoundExpandableList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	public EmptyCompoundExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public EmptyCompoundExpandableList(Context context) {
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
				LayoutIds.expandable_list_emptyviews, this);

		// Bind views
		expandableList = (EmptyViewExpandableList) inflatedView
				.findViewById(ViewIds.expandable_list);
		emptyLayout = (LinearLayout) inflatedView
				.findViewById(ViewIds.emptyViewLinearLayout);

		// From here on, every draw of the list calls onSizeChanged on this view.
		expandableList.setListViewSizeChanged(this);

		// Stays hidden until onSizeChanged has given it a top margin.
		emptyLayout.setVisibility(GONE);

		addDividers(this, emptyLayout);

	}

	/**
	 * Calculate and add dividers for the provided empty linear layout
	 */
	private void addDividers(final View rootView,
			final ViewGroup emptyLinearLayout) {
		@SuppressLint("NewApi")
		final List<View> verticalLines = new ArrayList<View>();

		// The height is 0 before the first layout, so the count is taken in a global layout
		// callback that removes itself after one run.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {

						int height = rootView.getHeight();
						// Example: height 960 px at density 2.0, where the 48dp dimension is 96 px,
						// gives ceil(10) = 10 dividers.
						int amountOfEmptyViews = (int) Math
								.ceil(height
										/ context.getResources().getDimension(
										Dimens.empty_view_height));

						// create divider
						LinearLayout.LayoutParams horizontalLineLayoutParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								Math.round(context.getResources().getDimension(
										Dimens.general_horizontal_line_height)));
						// Each line is followed by a gap of one empty-view height, so a line plus
						// its gap roughly matches the row height used in the count; every line
						// shares this params object.
						horizontalLineLayoutParams.setMargins(0, 0, 0,
								(int) context.getResources().getDimension(
										Dimens.empty_view_height));
						for (int i = 0; i < amountOfEmptyViews; i++) {

							verticalLines.add(new View(context));
							verticalLines.get(i).setBackgroundColor(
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

							// Only index 0 is affected, so the topmost line keeps its space but is
							// not drawn.
							verticalLines.get(0).setVisibility(View.INVISIBLE);
						}

						// Removing the listener stops the lines from being added again on later
						// layouts; the method was renamed at API 16, hence the version check.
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
	 * Applies according margin to the linear layout containing the divisors
	 */
	private void applyEmptyLayoutMargin() {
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
		if (expandableList != null && expandableList.getChildCount() > 0
				&& expandableList.getChildAt(expandableList.getChildCount() - 1) != null) {
			return expandableList
					.getChildAt(expandableList.getChildCount() - 1).getBottom();
		}

		return 0;
	}

	@Override
	public void onSizeChanged() {
		// Move down placeholder below last child
		int lastChildBottom = getLastListViewChildBottomPosition();
		// Example: a list 800 px high whose last row ends at 300 gives a top margin of 300 and a
		// visible column; a last row ending at 800 hides it. An empty list gives 0, so the column
		// starts at the top.
		if (lastChildBottom < expandableList.getHeight()) {
			topOffset = lastChildBottom;
			applyEmptyLayoutMargin();
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	public EmptyViewExpandableList getListView() {
		return expandableList;
	}

}
