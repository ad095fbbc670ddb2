package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherEngine;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Facade to expose only a small subset of the public API of the underlying classes used.
 */
public class CryptoFacade {

    private static CryptoFacade instance = null;

    private static final String logTag = CryptoFacade.class.getName();

    private CryptoFacade() {

        try {
            PasswordSecretManager.getInstance().init();
        } catch (BluePostBoxError ex) {
            LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
        }
    }

    /**
     * Returns the singleton instance of this class.
     *
     * @return CryptoFacade instance
     */
    public static CryptoFacade getInstance() {
        if (instance == null) {
            instance = new CryptoFacade();
        }
        return instance;
    }

    /**
     * decryptString(String value)
     * Decrypt a Base64 encoded string.
     *
     * @param encryptedString Base64 encoded string of the encrypted value to be decrypted
     * @return String containing the plain-text value
     */
    public String decryptString(String encryptedString) throws BluePostBoxError {
        String result = null;

        if (!StrUtils.isNullOrEmpty(encryptedString)) {
            result = new String(
                    CipherEngine.getInstance().decryptAes(
                            PasswordSecretManager.getInstance().getSecret(),
                            CryptoUtil.base64Decode(encryptedString),
                            PasswordSecretManager.getInstance().getIv()
                    )
            );
        }
        return result;
    }

    /**
     * decryptBase64Bytes(String cipherText)
     *
     * @param cipherText Base64 encoded string of the encrypted value to be decrypted
     * @return byte array containing the plain-text
     * @throws BluePostBoxError
     */
    public byte[] decryptBase64Bytes(String cipherText) throws BluePostBoxError {
        if (!StrUtils.isNullOrEmpty(cipherText)) {
            return CipherEngine.getInstance().decryptAes(
                    PasswordSecretManager.getInstance().getSecret(),
                    CryptoUtil.base64Decode(cipherText),
                    PasswordSecretManager.getInstance().getIv()
            );
        }
        return null;
    }

    /**
     * decryptBytesWithPassword
     *
     * @param data to be decrypted
     * @return byte array plain test
     * @throws BluePostBoxError if there is an error in retrieving the password
     */
    public byte[] decryptBytesWithPassword(byte[] data) throws BluePostBoxError {
        byte[] result = null;
        if (data != null) {
            result = CipherEngine.getInstance().decryptAes(
                    PasswordSecretManager.getInstance().getSecret(),
                    data,
                    PasswordSecretManager.getInstance().getIv()
            );
        }
        return result;
    }

    /**
     * decryptBytesWithKey
     *
     * @param key byte[] array to get secret
     * @param data byte[] to be decrypted
     * @return byte array plain test
     */
    public byte[] decryptBytesWithKey(byte[] key, byte[] data) {
        byte[] result = null;
        if ((key != null) && (data != null)) {
            result = CipherEngine.getInstance().decryptAes(
                    key,
                    data,
                    PasswordSecretManager.getInstance().getIvBuffer()
            );
        }
        return result;
    }

    /**
     * unlock(String password)
     *
     * @param password security password that was set during initialization
     * @throws BluePostBoxError Security_Password_Mismatch_Error
     */
    public void unlock(String password) throws BluePostBoxError {
        PasswordSecretManager.getInstance().unlock(password);
    }

    /**
     * encryptBytesToString(byte[] data)
     *
     * @param data plain text
     * @return String base64 encoded cipher text
     */
    public String encryptBytesToString(byte[] data) throws BluePostBoxError {
        String result = null;
        if (data != null) {
            result = CryptoUtil.base64Encode(
                    CipherEngine.getInstance().encryptAes(
                            PasswordSecretManager.getInstance().getSecret(),
                            data,
                            PasswordSecretManager.getInstance().getIv()
                    )
            );
        }
        return result;
    }

    /**
     * encryptStringWithPassword(String data)
     * Encrypt string with password
     *
     * @param data String to be encrypted
     * @return String base64 encoded cipher text
     */
    public String encryptStringWithPassword(String data) throws BluePostBoxError {
        String result = null;
        if (data != null) {
            result = CryptoUtil.base64Encode(
                    CipherEngine.getInstance().encryptAes( PasswordSecretManager.getInstance().getSecret(),
                            data.getBytes(Charset.forName("UTF-8")),
                            PasswordSecretManager.getInstance().getIv()
                    )
            );
        }
        return result;
    }

    /**
     * encryptBytesWithPassword(byte[] data)
     * Encrypt bytes with password
     *
     * @param data byte array plain-text
     * @return byte array cipher-text
     */
    public byte[] encryptBytesWithPassword(byte[] data) throws BluePostBoxError {
        byte[] result = null;
        if (data != null) {
            result = CipherEngine.getInstance().encryptAes(
                    PasswordSecretManager.getInstance().getSecret(),
                    data,
                    PasswordSecretManager.getInstance().getIv()
            );
        }

        return result;
    }

    /**
     * encryptBytesWithKeyToString(byte[] key, byte[] data)
     *
     * @param key  byte[] with given key
     * @param data byte[] to be encrypted
     * @return String base64 encoded cipher text
     */
    public String encryptBytesWithKeyToString(byte[] key, byte[] data) {
        String result = null;
        if ((key != null) && (data != null)) {
            result = CryptoUtil.base64Encode(
                    CipherEngine.getInstance().encryptAes(
                            key,
                            data,
                            PasswordSecretManager.getInstance().getIvBuffer()
                    )
            );
        }
        return result;
    }

    /**
     * encryptBytesRsa (byte[] data, RSAPublicKey publicKey)
     *
     * @param data      byte array of plain text
     * @param publicKey RSAPublicKey for encryption
     * @return String Base64 encoded cipher-text
     */
    public String encryptBytesRsa(byte[] data, RSAPublicKey publicKey ) {
        String result = null;
        if ((data != null) && (publicKey != null)) {
            result = CryptoUtil.base64Encode(
                    CipherEngine.getInstance().encryptRsa(
                            publicKey,
                            data
                    )
            );
        }
        return result;
    }

    /**
     * encryptStringRsa (String value, RSAPublicKey publicKey)
     *
     * @param value     plain text
     * @param publicKey RSAPublicKey for encryption
     * @return String Base64 encoded cipher-text
     */
    public String encryptStringRsa(String value, RSAPublicKey publicKey) {
        String result = null;
        if ((value != null) && (publicKey != null)) {
            result = CryptoUtil.base64Encode(
                    CipherEngine.getInstance().encryptRsa(
                            publicKey,
                            value.getBytes(Charset.forName("UTF-8"))
                    )
            );
        }
        return result;
    }

    /**
     * encryptStringRsaLatin1(String value, RSAPublicKey publicKey)
     *
     * @param value     plain text
     * @param publicKey RSAPublicKey for encryption
     * @return String Base64 encoded cipher-text
     */
    public String encryptStringRsaLatin1(String value, RSAPublicKey publicKey) {
        String result = null;
        if ((value != null) && (publicKey != null)) {
            result = CryptoUtil.base64Encode(
                    CipherEngine.getInstance().encryptRsa(
                            publicKey,
                            value.getBytes(Charset.forName("ISO-8859-1"))
                    )
            );
        }
        return result;
    }

    /**
     * Decrypt the given Base64 encoded cipher-text using given RSA private key.
     *
     * @param data Base64 encoded cipher-text
     * @param privateKey RSAPrivateKey for decryption
     * @return byte array of plain-text
     */
    public synchronized byte [] decryptBytesRsa( String data, RSAPrivateKey privateKey ) {
        byte[] result = null;

        if ((data != null) && (privateKey != null)) {
            result = CipherEngine.getInstance().decryptRsa(
                    privateKey,
                    CryptoUtil.base64Decode(data));
        }

        return result;
    }

    /**
     * Drops the singleton instances of this class and of the underlying security classes.
     */
    public void clearInstance() {
        if (PasswordSecretManager.peekInstance() != null) {
            PasswordSecretManager.getInstance().destroy();
        }
        CipherEngine.getInstance().reset();
        instance = null;
    }

    /**
     * Tells whether the security password has been already set or not.
     *
     * @return true if has been set, false otherwise.
     */
    public boolean isPasswordSet(){
        return PasswordSecretManager.getInstance().isPasswordSet();
    }

    /**
     * Resets the user's security password to the default one.
     */
    public void lock() {
        PasswordSecretManager.getInstance().resetPasswordToDefault();
    }

    public byte[] getWrappedKey(){
        return PasswordSecretManager.getInstance().getWrappedKey();
    }

    public byte[] getSecret() throws BluePostBoxError {
        return PasswordSecretManager.getInstance().getSecret();

    }

    public byte[] getSalt(){
        return PasswordSecretManager.getInstance().getSalt();
    }

}
