/*
 * Accepts a server certificate chain in two stages. First the chain must pass a platform trust
 * manager built over the given certificates alone. Then, until the optional deadline passes, at
 * least one certificate in the chain must carry a listed public-key pin. The constructor builds
 * that inner trust manager once, so a failure to create it surfaces at construction as an
 * IllegalStateException rather than during a handshake. Client chains are always refused.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto.pinning;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server chain only when it validates against the given certificates and one of its
 * certificates has a public key whose pin (Base64 SHA-256 of the SubjectPublicKeyInfo) is listed.
 */
public class PinnedTrustManager implements X509TrustManager {
    /**
     * Handed out by getAcceptedIssuers only as a cloned array, so callers can't replace entries in
     * this one.
     */
    private final X509Certificate[] trustedCertificates;
    private final List<String> pins;
    /**
     * Time in milliseconds after which the pins are no longer enforced; 0 enforces them always.
     */
    private final long enforceUntilTimestampMillis;
    private final X509TrustManager certificateTrustManager;

    public PinnedTrustManager(X509Certificate[] trustedCertificates, String[] pins, long enforceUntilTimestampMillis) {
        this.trustedCertificates = trustedCertificates;
        // contains compares exact strings, so each pin must be standard Base64 with padding as
        // NO_WRAP produces it: 44 characters for a 32-byte SHA-256 digest.
        this.pins = Arrays.asList(pins);
        this.enforceUntilTimestampMillis = enforceUntilTimestampMillis;
        this.certificateTrustManager = trustManagerFor(trustedCertificates);
    }

    private static X509TrustManager trustManagerFor(X509Certificate[] certificates) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so only the given certificates become
            // anchors; without any load call setCertificateEntry throws KeyStoreException.
            keyStore.load(null, null);
            for (int i = 0; i < certificates.length; i++) {
                // The index keeps each alias distinct; a repeated alias would replace the earlier
                // entry and drop that certificate.
                keyStore.setCertificateEntry("cert" + i, certificates[i]);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new IllegalStateException("No X509TrustManager");
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            throw new CertificateException("Empty certificate chain");
        }
        certificateTrustManager.checkServerTrusted(chain, authType);
        // With a deadline set and passed, the standard check above is the only one left; 0 never
        // expires.
        if (enforceUntilTimestampMillis != 0 && System.currentTimeMillis() > enforceUntilTimestampMillis) {
            return;
        }
        // Any position may match, leaf, intermediate or root, so a pinned CA key accepts each
        // chain under it that passed the check above.
        for (X509Certificate certificate : chain) {
            if (pins.contains(pinOf(certificate))) {
                return;
            }
        }
        throw new CertificateException("No pinned public key in the certificate chain");
    }

    private static String pinOf(X509Certificate certificate) throws CertificateException {
        try {
            // getEncoded of a public key gives its X.509 SubjectPublicKeyInfo DER bytes, which are
            // what the pin hashes.
            byte[] spki = certificate.getPublicKey().getEncoded();
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(spki), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only server chains are checked here; every client chain is refused.
        throw new CertificateException("Client certificates are not trusted");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return trustedCertificates.clone();
    }
}
