package com.ibm.de.ish.photo.gui.core.activities.register;

import static org.junit.Assert.assertTrue;

import com.ibm.de.ish.photo.gui.core.activities.main.MainScreenActv;
import com.ibm.de.ish.photo.sdk.PhotoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apphost.AppHost;

/** Registration from the program's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    @Test
    public void newInstallRegistersWithCodeAndReachesTheMainScreen() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        host.registerToMain("Passwort1");
        assertTrue(PhotoSDK.getInstance().getDefaultRegistration().isCompleted());
    }
}
