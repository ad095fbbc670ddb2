/*
 * Contract for the activity that shows fragments and ends with a result code.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public interface NavigationHost {
    public void finishWithCode(int code, Intent result);
    public void showFragment(Fragment fragment, Bundle params);
}
