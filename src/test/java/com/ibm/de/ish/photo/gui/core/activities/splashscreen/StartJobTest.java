package com.ibm.de.ish.photo.gui.core.activities.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;
import com.ibm.de.ish.photo.gui.core.storage.prefs.AppPreferences;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/**
 * The program's start on a new install against the stub server: configuration read, notifications
 * registered, providers loaded, registration opened after the splash; a splash left before its
 * delay ends closes the app instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void newInstallOpensTheRegistrationAfterTheSplash() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.home();
        host.advance(5000);
        assertNull(host.currentActivity());

        host.launch();
        host.runUntilScreen(RegisterActv.class, 30_000);
        assertEquals("https://localhost:18443/photo/", AppConfig.getWebserviceBaseUrl());
        assertNotNull(AppPreferences.getInstance().getGcmRegisterId());
        assertEquals("local-insurer", PhotoSDK.getInstance().getDefaultProvider().getProviderID());
    }
}
