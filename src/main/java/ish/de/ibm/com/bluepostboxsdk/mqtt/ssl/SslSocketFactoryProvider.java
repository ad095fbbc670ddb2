/*
 * Builds once and caches the SSLSocketFactory that the MQTT SSL options use. The certificate
 * loaded from the bundled cacerts resource and four pin strings go into a PinnedTrustManager,
 * which is wrapped in a PinnedSocketFactory.
 */
package ish.de.ibm.com.bluepostboxsdk.mqtt.ssl;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxConfig;
import ish.de.ibm.com.bluepostboxsdk.ResourceIds;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PinnedSocketFactory;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.CertificateLoader;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning.PinnedTrustManager;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslSocketFactoryProvider
{
    private static SSLSocketFactory socketFactory;

    public static synchronized SSLSocketFactory getSocketFactory(  )
    {
        // If the last build produced null, the cache stays null and the next call builds again.
        if( socketFactory == null )
        {
            socketFactory = createSocketFactory();


        }

        return socketFactory;
    }

    private static SSLSocketFactory createSocketFactory()
    {

        final String[] sha56Pins =
                    {
                        "lpd+KWyV6HA3f1DoFMUUkNsJlngWIAPXb3BQpRnccEg=",
                        "9NSV+7O7JAPZ9YZYzC4I3J2kEvF/4PmfMHXtOugl4CM=",
                        "hJs6X0UGxRX939SqDkRQIZjuGDwbv9pg1daEV37OJxw=",
                        "NasZVoTCRoeLuOOpmKWuuLtI5hdMTcPSsboptF4n/vg="
                    };

            // Needs BluePostBoxConfig to hold a context before the first build.
            InputStream cacert = BluePostBoxConfig.getContext().getResources().openRawResource( ResourceIds.raw.cacerts);

            PinnedTrustManager tm = new PinnedTrustManager(CertificateLoader.loadCertificate(cacert), sha56Pins, 0L);
            TrustManager[] trustManager = new TrustManager[]{tm};

            PinnedSocketFactory sf = null;

            // Both exceptions are printed and not rethrown, so in either case the method returns
            // null.
            try
            {
                sf = new PinnedSocketFactory(trustManager);
            }
            catch(NoSuchAlgorithmException e)
            {
            e.printStackTrace();
            }
            catch(KeyManagementException e)
            {
            e.printStackTrace();
            }

            return sf;
    }
}
