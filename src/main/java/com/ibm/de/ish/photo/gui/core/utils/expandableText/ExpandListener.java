/*
 * Callback that receives the new expanded state after each link toggle.
 */
package com.ibm.de.ish.photo.gui.core.utils.expandableText;

public interface ExpandListener {

	void onExpandChanged(boolean expanded);

}
