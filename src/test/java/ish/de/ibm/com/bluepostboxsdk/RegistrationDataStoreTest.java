/*
 * Stores a registration status with attached registration data through the registration status DAO
 * and reads it back by correlation id. It checks that the two-step flag and the ordered key/value
 * items come back intact. The SDK is initialised before any DAO call, with an API key, app version
 * and a single local endpoint.
 */
package ish.de.ibm.com.bluepostboxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.database.RegistrationStatusDao;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatusDetailed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationDataStoreTest {

    @Test
    public void registrationDataSurvivesTheEncryptedStore() {
        BluePostBoxParameters params = new BluePostBoxParameters();
        params.setApiKey("key");
        params.setAppVersion("1.0");
        params.setEndpointURLs(new String[]{"tcp://localhost:18830"});
        BluePostBoxSDK.getInstance().init(RuntimeEnvironment.getApplication(), params);

        RegistrationData data = new RegistrationData();
        data.addItem("firstName", "Anna");
        data.addItem("vsnr", "A123");
        RegistrationStatusDetailed status = new RegistrationStatusDetailed();
        status.setProviderId("p1");
        status.setClientId("c1");
        status.setCorrelationId("corr1");
        status.setRegistrationStep(RegistrationStatus.REGISTRATION_STATUS_STEP.Started);
        status.setRegistrationData(data);
        // The setter is called under its name as it stands; the assertion on the read-back status
        // checks the flag it sets.
        status.seIsTwoStepRegistration(true);
        RegistrationStatusDao.getInstance().saveRegistrationStatus(status);

        // The lookup uses the same correlation id, "corr1", that was set on the saved status.
        RegistrationStatusDetailed stored = RegistrationStatusDao.getInstance().getStatusByCorrelationId("corr1");
        assertTrue(stored.isTwoStepRegistration());
        RegistrationData read = stored.getRegistrationData();
        // Items keep their insertion order: index 0 is "firstName"/"Anna" and index 1 is
        // "vsnr"/"A123", so the pair at index 1 is the second one added.
        assertEquals(2, read.getData().size());
        assertEquals("vsnr", read.getData().get(1).first);
        assertEquals("A123", read.getData().get(1).second);
    }
}
