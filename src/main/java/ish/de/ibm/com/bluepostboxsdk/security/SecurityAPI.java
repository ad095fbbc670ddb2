package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.security.crypto.CipherEngine;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.PasswordSecretManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.HttpsURLConnection;

/**
 * Single point of access to the Security sub-system of the SDK.
 */
public class SecurityAPI {

    /**
     * byteDecrypt(byte[] data)
     * @param data byte array that is the encrypted text
     * @return byte array that is the plain-text
     */
    public static byte[] byteDecrypt(byte[] data) {
        return CryptoFacade.getInstance().decryptBytesWithPassword(data);
    }

    /**
     * byteEncrypt(byte[] data)
     * @param data byte array that is the plain-text
     * @return String that is Base64 encoded encrypted cipher text
     */
    public static String byteEncrypt(byte[] data) {
        return CryptoFacade.getInstance().encryptBytesToString(data);
    }

    /**
     * byteEncryptAsByte(byte[] data)
     * @param data byte array that is the plain-text
     * @return byte array that is encrypted
     */
    public static byte[] byteEncryptAsByte(byte [] data) {
        return CryptoFacade.getInstance().encryptBytesWithPassword(data);
    }

    /**
     * byteEncryptRSA(byte[] data, RSAPublicKey rsaPublicKey)
     * @param data plain-text byte array to be encrypted
     * @param rsaPublicKey RSAPublicKey that you want to encrypt with
     * @return String that is Base64 encoded encrypted cipher text
     */
    public static String byteEncryptRSA(byte[] data, RSAPublicKey rsaPublicKey ) {
        return CryptoFacade.getInstance().encryptBytesRsa(data, rsaPublicKey);
    }

    /**
     * byteDecryptRSA(String encryptedData, RSAPrivateKey privateKey)
     * @param encryptedData Base64 encoded encrypted cipher text
     * @param privateKey RSAPrivateKey that you want to decrypt with
     * @return byte array that is the plain-text
     */
    public static byte[] byteDecryptRSA(String encryptedData, RSAPrivateKey privateKey) {
        return CryptoFacade.getInstance().decryptBytesRsa(encryptedData, privateKey);
    }

    /**
     * stringDecrypt(String encryptedString)
     * @param encryptedString Base64 encoded encrypted cipher text
     * @return String that is the plain-text.
     */
    public static String stringDecrypt(String encryptedString) {
        return CryptoFacade.getInstance().decryptString(encryptedString);
    }

    /**
     * toBase64(byte[] data)
     * @param data byte array that is the plain-text
     * @return String that is the Base64 encoded byte array data
     */
    public static String toBase64(byte[] data) {
        return CryptoUtil.base64Encode(data);
    }

    /**
     * fromBase64(String encodedString)
     * @param encodedString Base64 encoded string,
     * @return byte array that is plain-text
     */
    public static byte[] fromBase64(String encodedString) {
        return CryptoUtil.base64Decode(encodedString);
    }

    /**
     * encrypt(byte[] data, byte[] key, byte[] iv)
     *
     * @param data byte array that is plain text
     * @param key  byte array that is the encryption key
     * @param iv   byte array that is the initialization vector
     * @return byte array that is cipher-text
     */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return CipherEngine.getInstance().encryptAes(key, data, iv);
    }

    /**
     * decrypt(byte[] data, byte[] key, byte[] iv)
     *
     * @param data byte array that is cipher text
     * @param key  byte array that is the encryption key
     * @param iv   byte array that is the initialization vector
     * @return byte array that is plain-text
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return CipherEngine.getInstance().decryptAes(key, data, iv);
    }

    /**
     * getPinnedHttpsURLConnection(String[] hashSHA, URL requestUrl, InputStream certificateInputStream)
     *
     * @param hashSHA hashes of the acceptable pinned keys
     * @param requestUrl URL to open the connection to
     * @param certificateInputStream the stream containing the certificate
     *
     * @return HttpsURLConnection
     * @throws IOException
     */
    public static HttpsURLConnection getPinnedHttpsURLConnection(String[] hashSHA, URL requestUrl, InputStream certificateInputStream)
            throws IOException{

        return CryptoUtil.openPinnedConnection(hashSHA, requestUrl, certificateInputStream);
    }

    /**
     * Computes and returns the SHA-512 digest of the provided data.
     * @param data Sequence to be hashed.
     * @return Message digest built from SHA-512 algorithm.
     */
    public static byte[] sha512Hash( byte[] data ) {

        return CryptoUtil.sha512(data);
    }

    /**
     * Returns the sdk private key for given various ids.
     *
     * @param userAppKey userAppKey
     * @param accountNumberHashed accountNumberHashed
     * @param username username
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey getAppPrivateKey(String userAppKey, String accountNumberHashed, String username) {
        return KeyManager.getInstance().getPrivateKey(userAppKey, accountNumberHashed, username);
    }

    /**
     * Returns the public key of the providerId.
     *
     * @param providerId provider Id
     * @return RSAPublicKey
     */
    public static RSAPublicKey getProviderPublicKey(String providerId) {
        return KeyManager.getInstance().getProviderPublicKey(providerId);
    }

    /**
     * Returns the salt of the password
     *
     * @return byte[] salt
     */
    public static byte[] getSalt() {
        return PasswordSecretManager.getInstance().getSalt();
    }

    /**
     * Returns the used IV
     *
     * @return byte[] IV
     */
    public static byte[] getLocalIV() {
        return PasswordSecretManager.getInstance().getIv();
    }

}
