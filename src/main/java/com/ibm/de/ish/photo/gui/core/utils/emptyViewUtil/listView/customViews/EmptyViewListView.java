/*
 * A ListView that calls its single registered SizeChangeListener after each draw, so the owner can
 * place content relative to the rows just drawn.
 */
package com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listView.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listener.SizeChangeListener;

public class EmptyViewListView extends ListView {

	private SizeChangeListener sizeChangeListener;

	public EmptyViewListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmptyViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyViewListView(Context context) {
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
