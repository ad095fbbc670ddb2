/*
 * Forwards each FragmentNavigator call unchanged to the NavigationHost it was built with.
 * MainActivityPhoto passes itself, so calls come back to that activity's own showFragment and
 * finishWithCode. It also creates and holds a DefaultMarker.
 */
package com.ibm.de.ish.scandocumentsdk.scanDocument;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

public class NavigatorDelegate implements FragmentNavigator {

    NavigationHost host;
    ScanDocumentMarker marker;

    public NavigatorDelegate(NavigationHost host) {
        this.host = host;
        marker = new DefaultMarker();
    }

    @Override
    public void finishWithCode(int code, Intent result) {
        host.finishWithCode(code, result);
    }

    @Override
    public void showFragment(Fragment fragment, Bundle params) {
        host.showFragment(fragment, params);
    }
}
