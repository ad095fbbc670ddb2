package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Responsible for performing the symmetric and asymmetric cryptography functions.
 */
public class CipherEngine {

    private static final String TAG = CipherEngine.class.getName();

    private final String aesAlgorithm           = "AES";
    private final String aesTransformation      = "AES/CBC/PKCS7Padding";
    private final String rsaTransformation      = "RSA/ECB/PKCS1Padding";

    // Ensure singleton pattern
    private static CipherEngine instance = null;

    /**
     * Private constructor to prevent instantiation from outside
     * because of singleton. When using the public class method
     * "getInstance()" the single internal instance is returned.
     */
    private CipherEngine(){
        // prevent singleton from being instantiated from outside
    }

    /**
     * get singleton instance
     *
     * @return CipherEngine
     */
    public static CipherEngine getInstance() {
        if (instance == null) {
            instance = new CipherEngine();
        }
        return instance;
    }

    public byte[] decryptRsa(RSAPrivateKey privateKey, byte[] data) {
        byte[] result = null;

        try {
            Cipher cipher = Cipher.getInstance(rsaTransformation);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            result = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException ex) {
            LoggingUtil.error(TAG, ".decryptRSA() Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Performs the RSA encryption using given input parameters, returns the result.
     *
     * @param publicKey public key for encryption
     * @param data      byte[] to be encrypted
     * @return byte[] encrypted value
     */
    public byte[] encryptRsa(RSAPublicKey publicKey, byte[] data) {
        byte[] result = null;
        Cipher mCipher = null;

        try {
            mCipher = Cipher.getInstance(rsaTransformation);
            mCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = mCipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException ex) {
            LoggingUtil.error(TAG, ".encryptRSA() Exception: " + ex.getMessage());
        }

        return result;
    }

    /**
     * Perform the AES encryption using CBC mode and PKCS7 padding scheme.
     *
     * @param key  byte[] aes key
     * @param data byte[] raw data ready to encrypt
     * @param iv   byte[] initialization vector
     * @return byte[] encrypted data, null if an exception has occurred
     */
    public byte[] encryptAes(byte[] key, byte[] data, byte[] iv) {
        byte[] result = null;
        try {

            // aes requires a 16 bytes long initialization vector
            IvParameterSpec ivgen = new IvParameterSpec(iv);

            // aes requires a 32 bytes long symmetric key
            byte[] keyBytes = CryptoUtil.resizeBytes(key, 32);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, aesAlgorithm);

            Cipher cipher = Cipher.getInstance(aesTransformation);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivgen);
            result = cipher.doFinal(data);

        } catch (Exception ex) {
            LoggingUtil.error(TAG, ".encrypt() Exception: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Perform the AES-decryption
     *
     * @param key  byte[] aes key
     * @param data byte[] encrypted data ready to decrypt
     * @param iv   byte[] initialization vector
     * @return decrypted data
     * @throws BluePostBoxError password mismatch error if decryption fails
     */
    public byte[] decryptAes(byte[] key, byte[] data, byte[] iv) throws BluePostBoxError {
        try {
            IvParameterSpec ivgen = new IvParameterSpec(iv);

            // aes requires a 32 bytes long symmetric key
            byte[] keyBytes = CryptoUtil.resizeBytes(key, 32);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, aesAlgorithm);

            Cipher cipher = Cipher.getInstance(aesTransformation);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivgen);
            return cipher.doFinal(data);

        } catch (Exception ex) {
            LoggingUtil.debug(TAG, ".decrypt() Exception: " + ex.getMessage());
            throw BluePostBoxError.securityPasswordMismatchError();
        }
    }

    public void reset() {
        instance = null;
    }
}
