/*
 * Wraps the BluePostBox SDK's security API and adds local AES/CBC helpers. Strings are encrypted
 * and decrypted through the SDK, server-bound bytes through the default provider's RSA public key,
 * and raw AES through doAES. The back-compat path derives an AES key from a stored app key and
 * salt with PBKDF2, then decrypts data written that way.
 */
package com.ibm.de.ish.photo.sdk.utils;

import android.util.Log;

import com.ibm.de.ish.photo.sdk.backcompat.BackCompatSettings;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.Provider;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityBase {
    private static final String TAG = SecurityBase.class.getName();

    /**
     * Delegates straight to the SDK with no null or empty check.
     */
    public static byte[] byteDecrypt(byte[] bytes) {
        return BluePostBoxSDK.getInstance().securityAPI.byteDecrypt(bytes);
    }

    /**
     * Null or empty input returns "" without calling the SDK.
     */
    public static String decrypt(String str) {
        String result = ""; //$NON-NLS-1$
        if (!StrUtils.isNullOrEmpty(str)) {
            result = BluePostBoxSDK.getInstance().securityAPI.stringDecrypt(str);
        }
        return result;
    }

    /**
     * The app key is Base64-encoded before key derivation, so the same bytes must be supplied as
     * when the data was encrypted. The catch rethrows unchanged.
     */
    public static byte[] decryptForBackCompatAsByte(byte[] appKey, byte[] pressEncrypted, byte[] ivByte, byte[] salt) throws NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException {
        byte[] result = null;
        try {
            IvParameterSpec keyspec = new IvParameterSpec(ivByte);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            String stringAppKey = BluePostBoxSDK.getInstance().securityAPI.toBase64(appKey);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(stringAppKey, salt), keyspec);
            result = cipher.doFinal(pressEncrypted);
        } catch (Exception ex) {
            throw ex;
        }
        return result;
    }

    /**
     * Empty input, or a decryption yielding zero bytes, gives "". Bytes are turned into text with
     * the platform default charset, not an explicit UTF-8.
     */
    public static String decryptForBackCompatAsString(String string, BackCompatSettings backCompatSettings) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
            InvalidAlgorithmParameterException {
        String result = ""; //$NON-NLS-1$
        if (!StrUtils.isNullOrEmpty(string)) {

            byte[] userKey = backCompatSettings.getDecryptedAppKey();
            String strToDecript = string;
            byte[] pressEncrypted = BluePostBoxSDK.getInstance().securityAPI.fromBase64(strToDecript);
            byte[] ivByte = backCompatSettings.getIvLocal();
            byte[] salt = backCompatSettings.getSalt();
            byte[] decryptedBytes = decryptForBackCompatAsByte(userKey, pressEncrypted, ivByte, salt);
            if (decryptedBytes != null && decryptedBytes.length != 0) {
                result = new String(decryptedBytes);
            }
        }
        return result;
    }

    /**
     * Null or empty ciphertext short-circuits to an empty array. Decrypt mode would otherwise fail
     * on missing padding.
     */
    public static byte[] decryptWithAES(byte[] cipher, byte[] key, byte[] initialVector) throws Exception {
        if (cipher == null || cipher.length == 0) {
            cipher = new byte[0];
            return cipher;
        }

        return doAES(cipher, key, initialVector, Cipher.DECRYPT_MODE);
    }

    /**
     * Needs the "BC" security provider registered, otherwise getInstance throws. The key must be
     * 16, 24 or 32 bytes. A null IV becomes sixteen zero bytes, so encrypting and decrypting with
     * null IVs match.
     */
    private static byte[] doAES(byte[] input, byte[] key, byte[] initialVector, int cryptMode) throws Exception {

        SecretKeySpec secretKey = new SecretKeySpec(key, 0, key.length, "AES"); //$NON-NLS-1$
        initialVector = (initialVector == null) ? new byte[16] : initialVector;
        IvParameterSpec ivSpec = new IvParameterSpec(initialVector);

        Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC"); //$NON-NLS-1$ //$NON-NLS-2$
        c.init(cryptMode, secretKey, ivSpec);
        return c.doFinal(input);
    }

    /**
     * Encodes as UTF-8 before handing off; null or empty input returns "".
     */
    public static String encrypt(String str) {
        String result = ""; //$NON-NLS-1$
        if (!StrUtils.isNullOrEmpty(str)) {
            byte[] strByteArray = str.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
            result = BluePostBoxSDK.getInstance().securityAPI.byteEncrypt(strByteArray);
        }
        return result;
    }

    /**
     * No empty check, unlike the String overload.
     */
    public static String encrypt(byte[] strByteArray) {
        return BluePostBoxSDK.getInstance().securityAPI.byteEncrypt(strByteArray);
    }

    public static byte[] encryptAsByte(byte[] strByteArray) {
        return BluePostBoxSDK.getInstance().securityAPI.byteEncryptAsByte(strByteArray);
    }

    /**
     * Empty input gives null here, whereas encrypt gives "".
     */
    public static String encryptRSAForServer(String str) {
        if (StrUtils.isNullOrEmpty(str)) {
            return null;
        }

        byte[] strByteArray = str.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
        return encryptRSAForServer(strByteArray);
    }

    /**
     * Looks up the default provider's public key on every call; with no default provider, logs and
     * returns null.
     */
    public static String encryptRSAForServer(byte[] strByteArray) {
        String result = null;
        Provider provider = BluePostBoxSDK.getInstance().getDefaultProvider();

        if (provider == null) {
            LoggingUtil.error(TAG, ".getEncryptedKey() , null default provider"); //$NON-NLS-1$
        } else {
            RSAPublicKey publicKey = BluePostBoxSDK.getInstance().securityAPI.getProviderPublicKey(provider.getProviderID());
            result = BluePostBoxSDK.getInstance().securityAPI.byteEncryptRSA(strByteArray, publicKey);
        }
        return result;
    }

    /**
     * No empty short-circuit, unlike decryptWithAES. PKCS7 pads empty plaintext to one full
     * 16-byte block.
     */
    public static byte[] encryptWithAES(byte[] plain, byte[] key, byte[] initialVector) throws Exception {
        return doAES(plain, key, initialVector, Cipher.ENCRYPT_MODE);
    }

    /**
     * @param userKey
     * @param systemSeed
     * @return Master key. Returns 64 bytes
     */
    public static byte[] generateMasterKeyForBackCompat(byte[] userKey, byte[] systemSeed) throws Exception {
        // Input is userKey followed by systemSeed. For example, a 3-byte key and 2-byte seed give
        // 5 bytes, and SHA-512 always yields 64 bytes. Null arguments throw NullPointerException.
        byte[] reseult = null;
        byte[] inputStr = new byte[userKey.length + systemSeed.length];
        System.arraycopy(userKey, 0, inputStr, 0, userKey.length);
        System.arraycopy(systemSeed, 0, inputStr, userKey.length, systemSeed.length);

        reseult = BluePostBoxSDK.getInstance().securityAPI.sha512Hash(inputStr);
        return reseult;
    }

    /**
     * PBKDF2-HMAC-SHA1 with a 256-bit length gives a 32-byte AES key. Salt, iteration count and
     * length must stay as they are for existing back-compat data to decrypt. Any failure is logged
     * and yields null.
     */
    private static SecretKey getSecretKey(String clientId, byte[] salt) {
        SecretKey initSecKey = null;
        SecretKey scretKey = null;
        try {
            PBEKeySpec pbeKeySpec = new PBEKeySpec(clientId.toCharArray(), salt, 1, 256);
            SecretKeyFactory secKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            initSecKey = secKeyFactory.generateSecret(pbeKeySpec);
            scretKey = new SecretKeySpec(initSecKey.getEncoded(), "AES");
        } catch (Exception e) {
            Log.d("CryptoStandards", "" + e.getMessage()); //$NON-NLS-1$
        }
        return scretKey;
    }
}
