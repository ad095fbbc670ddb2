/*
 * Loads the certificate chain bundled as a raw resource and checks it against pinned trust
 * managers. A pin list that contains one matching pin among others must accept the chain. A list
 * with only a different pin must make checkServerTrusted throw CertificateException.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import static org.junit.Assert.fail;

import android.app.Application;

import ish.de.ibm.com.bluepostboxsdk.ResourceIds;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.CertificateLoader;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.PinnedTrustManager;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinnedTrustManagerTest {
    /**
     * The pin that the bundled chain must match for the first check to pass.
     */
    private static final String PIN = "gNQjDXpHMdFU/LPknm3xK5coQuDbOhCwueNOy1LKh2o=";

    @Test
    public void onlyTheListedPinIsTrusted() throws Exception {
        // The same chain serves as both the trust manager's certificates and the server chain
        // under test.
        X509Certificate[] chain = CertificateLoader.loadCertificate(
                RuntimeEnvironment.getApplication().getResources().openRawResource(ResourceIds.raw.cacerts));

        // The first listed entry does not match, so passing shows that a single matching pin
        // anywhere in the list is enough.
        new PinnedTrustManager(chain, new String[]{"other=", PIN}, 0L).checkServerTrusted(chain, "RSA");
        try {
            // A list holding only a non-matching pin must be rejected. Reaching the fail call
            // means the chain was trusted anyway.
            new PinnedTrustManager(chain, new String[]{"lpd+KWyV6HA3f1DoFMUUkNsJlngWIAPXb3BQpRnccEg="}, 0L)
                    .checkServerTrusted(chain, "RSA");
            fail("a chain without a listed pin was trusted");
        } catch (CertificateException expected) {
        }
    }
}
