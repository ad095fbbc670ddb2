/*
 * Contract for screen changes: replace the shown fragment, or end with a result code.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public interface FragmentNavigator {
    public void finishWithCode(int code, Intent result);
    public void showFragment(Fragment fragment, Bundle params);
}
