/*
 * Server replacement (stubs/server): the crypto the app's backends apply to what the client sends.
 * RSA/ECB/PKCS1Padding, AES-256-CBC with a zero IV and PKCS#7 padding (key zero-padded or cut to
 * 32 bytes), Base64 without line breaks, PKCS#1 <-> X.509/PKCS#8 key wrapping and the hashes.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps JCA calls for the backends and builds the DER for RSA keys by hand. der writes a tag, then
 * a length, then the content: one byte below 128, otherwise 0x80 plus the count of length bytes,
 * then those bytes (300 gives 0x82 0x01 0x2c). publicKeyFromPkcs1 puts the PKCS#1 bytes in a BIT
 * STRING after a zero byte. privateKeyFromPkcs1 puts them in an OCTET STRING after version 0. Both
 * follow the same algorithm identifier so that KeyFactory can read the result.
 */
final class StubCrypto {
    static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] RSA_ALGORITHM_ID = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01, 0x05, 0x00};

    private StubCrypto() {
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    static byte[] unb64(String text) {
        return Base64.getMimeDecoder().decode(text);
    }

    static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static KeyPair newRsaKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    static byte[] rsa(int mode, Key key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    /** AES/CBC/PKCS#7 with a zero IV; the key is zero-padded or cut to 32 bytes like the client's. */
    static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 32), "AES"), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    static String aesToB64(byte[] key, String text) throws GeneralSecurityException {
        return b64(aes(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
    }

    static String aesFromB64(byte[] key, String b64) throws GeneralSecurityException {
        return new String(aes(Cipher.DECRYPT_MODE, key, unb64(b64)), StandardCharsets.UTF_8);
    }

    static byte[] digest(String algorithm, byte[]... parts) throws GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) {
            md.update(part);
        }
        return md.digest();
    }

    /** A PKCS#1 RSAPublicKey (as the client sends it) read into a key. */
    static RSAPublicKey publicKeyFromPkcs1(byte[] pkcs1) throws GeneralSecurityException {
        byte[] bits = new byte[pkcs1.length + 1];
        System.arraycopy(pkcs1, 0, bits, 1, pkcs1.length);
        byte[] spki = der(0x30, RSA_ALGORITHM_ID, der(0x03, bits));
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki));
    }

    /** A PKCS#1 RSAPrivateKey read into a key. */
    static RSAPrivateCrtKey privateKeyFromPkcs1(byte[] pkcs1) throws GeneralSecurityException {
        byte[] pkcs8 = der(0x30, new byte[]{0x02, 0x01, 0x00}, RSA_ALGORITHM_ID, der(0x04, pkcs1));
        return (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
    }

    /** The PKCS#1 form of a public key, the bytes the client hashes and sends. */
    static byte[] pkcs1(RSAPublicKey key) {
        return der(0x30, derInt(key.getModulus()), derInt(key.getPublicExponent()));
    }

    private static byte[] derInt(BigInteger value) {
        return der(0x02, value.toByteArray());
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.size();
        if (length < 128) {
            out.write(length);
        } else {
            byte[] len = BigInteger.valueOf(length).toByteArray();
            int start = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - start));
            out.write(len, start, len.length - start);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
