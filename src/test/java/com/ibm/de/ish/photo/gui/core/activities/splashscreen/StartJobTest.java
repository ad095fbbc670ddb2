package com.ibm.de.ish.photo.gui.core.activities.splashscreen;

import static org.junit.Assert.assertEquals;

import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.gui.core.activities.register.RegisterActv;
import com.ibm.de.ish.photo.gui.core.settings.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** The program's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void newInstallStartsAtRegistrationAndASecondStartAtTheMainScreen() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.runUntilScreen(RegisterActv.class, 30_000);
        assertEquals("https://localhost:18443/photo/", AppConfig.getWebserviceBaseUrl());
        host.registerToMain(null);
        host.restart();
        host.runUntilScreen(MainScreenActv.class, 30_000);
    }
}
