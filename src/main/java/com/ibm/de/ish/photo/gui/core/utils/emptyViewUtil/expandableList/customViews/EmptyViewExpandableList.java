/*
 * An ExpandableListView that calls its single registered SizeChangeListener after each draw, so
 * the owner can place content relative to the rows just drawn.
 */
package com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.expandableList.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listener.SizeChangeListener;

public class EmptyViewExpandableList extends ExpandableListView {

	private SizeChangeListener sizeChangeListener;

	public EmptyViewExpandableList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmptyViewExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyViewExpandableList(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs after super.onDraw, when the children are laid out; with no listener set, drawing
		// proceeds unchanged.
		if (sizeChangeListener != null) {
			sizeChangeListener.onSizeChanged();
		}
	}

	/**
	 * Replaces any earlier listener, since only one is held.
	 */
	public void setListViewSizeChanged(SizeChangeListener listener) {
		sizeChangeListener = listener;
	}

}
