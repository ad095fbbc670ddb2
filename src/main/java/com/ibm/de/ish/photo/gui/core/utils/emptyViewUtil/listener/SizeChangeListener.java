/*
 * Callback that the custom list views call after each draw.
 */
package com.ibm.de.ish.photo.gui.core.utils.emptyViewUtil.listener;

public interface SizeChangeListener {

	/**
	 * Notify size change.
	 */
	void onSizeChanged();

}
