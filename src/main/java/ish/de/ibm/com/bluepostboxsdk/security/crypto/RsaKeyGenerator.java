/*
 * Creates fresh RSA key pairs through the platform's KeyPairGenerator, logging failures instead of
 * throwing them.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.RSAKeyGenParameterSpec;

/**
 * Responsible for generating the rsa key pair
 */
public class RsaKeyGenerator {
    private static final BigInteger publicExponent = RSAKeyGenParameterSpec.F4; // akin to 65537

    /**
     * Generates a random 2048 bit rsa key pair
     */
    public static KeyPair generateKeyPair(){
        KeyPairGenerator keyPairGenerator = null;

        KeyPair keyPair = null;

        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA");

            // Sets a 2048-bit modulus with exponent F4, so each call yields a new random pair of
            // that size.
            keyPairGenerator.initialize(new RSAKeyGenParameterSpec(2048, publicExponent));

            keyPair = keyPairGenerator.generateKeyPair();

        } catch (NoSuchAlgorithmException ex) {
            LoggingUtil.error("GENERATE_APP_RSA_KEYS", "Exception: " + ex.getMessage());
        } catch (InvalidAlgorithmParameterException ex) {
            LoggingUtil.error("GENERATE_APP_RSA_KEYS", "Exception:" + ex.getMessage());
        }
        // Stays null when the provider lacks RSA or rejects the parameter spec, because both
        // caught exceptions are only logged.
        return keyPair;
    }
}
