package ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Reads the X.509 certificates (PEM or DER) of a stream, such as the raw cacerts resource.
 */
public class CertificateLoader {

    /**
     * @throws IllegalArgumentException when the stream holds no readable certificate
     */
    public static X509Certificate[] loadCertificate(InputStream stream) {
        try {
            Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(stream);
            if (certificates.isEmpty()) {
                throw new IllegalArgumentException("No certificate found");
            }
            return certificates.toArray(new X509Certificate[0]);
        } catch (CertificateException e) {
            throw new IllegalArgumentException("Can't read certificates", e);
        }
    }
}
