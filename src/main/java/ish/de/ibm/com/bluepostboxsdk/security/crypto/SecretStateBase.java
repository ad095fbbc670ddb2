/*
 * Holds key-material fields for subclasses to fill; the sizes count bytes, and every buffer starts
 * null except the IV buffer.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

/**
 * Contains the DataProtection dependent state objects.
 */
public class SecretStateBase {

    protected static int blockSize = 16;

    /**
     * Static, so a single buffer is shared by all instances, sized from blockSize once at class
     * load.
     */
    protected static byte[] ivBuffer = new byte[blockSize];

    protected int keySize = 32;

    protected int ivSize = 16;

    protected int saltSize = 32;

    protected int passwordSize = 16;

    protected byte[] secret = null;

    protected byte[] salt = null;

    protected byte[] passwordBytes = null;

    protected byte[] wrappedKey = null;

    protected byte[] previousWrappedKey = null;

    protected byte[] passwordHash = null;

    protected byte[] iv = null;

}
