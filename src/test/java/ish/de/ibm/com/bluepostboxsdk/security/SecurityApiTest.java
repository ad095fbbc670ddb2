/*
 * Builds a reference AES/CBC/PKCS5Padding ciphertext with the JDK cipher. The test checks that
 * SecurityAPI.encrypt produces the same bytes for (data, key, iv), and that decrypt turns them
 * back into the plaintext.
 */
package ish.de.ibm.com.bluepostboxsdk.security;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** SecurityAPI's AES calls, as a caller of the library uses them: (data, key, iv), standard AES/CBC. */
@RunWith(RobolectricTestRunner.class)
public class SecurityApiTest {

    @Test
    public void encryptAndDecryptUseTheKeyAsKey() throws Exception {
        byte[] data = "Hallo Welt".getBytes(StandardCharsets.UTF_8);
        // The key is 32 bytes, so AES-256, and the IV is one 16-byte AES block.
        byte[] key = new byte[32];
        byte[] iv = new byte[16];
        // Setting the first byte keeps the key from being all zeros.
        key[0] = 7;
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // The ten-byte plaintext pads to a single 16-byte block.
        byte[] expected = aes.doFinal(data);
        assertArrayEquals(expected, SecurityAPI.encrypt(data, key, iv));
        assertArrayEquals(data, SecurityAPI.decrypt(expected, key, iv));
    }
}
