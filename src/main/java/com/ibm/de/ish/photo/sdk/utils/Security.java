/*
 * Adds the server-exchange crypto on top of SecurityBase. A fresh AES key from generateAESKey
 * encrypts payloads and photo content with no IV, so doAES's default applies. The key is wrapped
 * for the server with the provider's RSA key, or locally with the SDK's own encryption. On the way
 * back, decryptAESKey unwraps the server's RSA-encrypted AES key with the app's private key.
 * decryptDataFromServer then Base64-decodes and AES-decrypts the payload with that key and the IV
 * from decodeIv.
 */
package com.ibm.de.ish.photo.sdk.utils;

import android.util.Base64;

import com.ibm.de.ish.photo.sdk.SdkConfig;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxSDK;
import ish.de.ibm.com.bluepostboxsdk.model.RegistrationStatus;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Security extends SecurityBase {

    private static final String TAG = Security.class.getName();

    /**
     * A null string gives a null IV, which doAES turns into its default IV.
     */
    public static byte[] decodeIv(String ivStr) {
        byte[] iv = null;
        if (ivStr != null) {
            iv = Base64.decode(ivStr, Base64.NO_WRAP);
        }
        return iv;
    }

    /**
     * Returns null, after logging, when there is no default registration. The correlation ID is
     * passed as the private-key lookup value only while the upgraded-from-first-version flag is
     * false; after an upgrade, null is passed instead.
     */
    public static byte[] decryptAESKey(String encryptedKey) {
        byte[] resultAsByte = null;
        RegistrationStatus registration = BluePostBoxSDK.getInstance().getDefaultRegistration();
        if (registration == null) {
            LoggingUtil.error(TAG, ".decriptAES() , null default registration"); //$NON-NLS-1$
        } else {
            boolean isUpgradedFromFirstVersion = SharedPreferencesManager.getInstance().getIsUpgradedFromFirstVersion();
            String key = null;
            if (!isUpgradedFromFirstVersion) {
                key = registration.getCorrelationId();
            }

            RSAPrivateKey privateKey = BluePostBoxSDK.getInstance().securityAPI.getAppPrivateKey(registration.getProviderId(), null, key);
            byte[] bytes = BluePostBoxSDK.getInstance().securityAPI.byteDecryptRSA(encryptedKey, privateKey);
            resultAsByte = bytes;
        }
        return resultAsByte;
    }

    /**
     * Null input gives "". Input "" decodes to zero bytes, which decryptWithAES returns as an
     * empty array, so the result is also "". Decryption failures propagate to the caller.
     */
    public static String decryptDataFromServer(String dataFromServer, byte[] aesKey, byte[] iv) throws Exception {
        String result = ""; //$NON-NLS-1$
        if (dataFromServer != null) {
            byte[] decodeBytes = Base64.decode(dataFromServer, Base64.NO_WRAP);
            byte[] decriptAESByte = decryptWithAES(decodeBytes, aesKey, iv);
            result = new String(decriptAESByte, "UTF-8"); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * The client ID's bytes serve as the AES key, so their length must be 16, 24 or 32 bytes.
     * Otherwise init throws InvalidKeyException, which is caught, and the method returns null like
     * every other caught failure here.
     */
    public static String encryptAuthorizationKey() {
        String base64Encoded = null;
        IvParameterSpec ivspec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});

        String clientId = SdkConfig.getClientId();

        byte[] bClientId = clientId.getBytes();
        SecretKeySpec keyspec = new SecretKeySpec(bClientId, "AES");

        try {
            Cipher encCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            encCipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            String deviceToken = SdkConfig.getDeviceToken();
            byte[] bDevToken = deviceToken.getBytes();
            byte[] encrypted = encCipher.doFinal(bDevToken);
            base64Encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return base64Encoded;
    }

    /**
     * Passes a null IV, so doAES applies its default; the ciphertext is Base64-encoded by the SDK.
     */
    public static synchronized String encryptForServerWithAESAsString(byte[] bytes, byte[] aesKey) throws Exception {
        byte[] encrypWithAES = encryptWithAES(bytes, aesKey, null);
        return BluePostBoxSDK.getInstance().securityAPI.toBase64(encrypWithAES);
    }

    /**
     * Same cipher setup as encryptForServerWithAESAsString, but the raw ciphertext bytes are
     * returned for upload.
     */
    public static synchronized byte[] encryptPhotoContentForUpload(byte[] photoContent, byte[] aesKey) throws Exception {
        return encryptWithAES(photoContent, aesKey, null);
    }

    /**
     * A 256-bit key, so getEncoded returns 32 bytes.
     */
    public static byte[] generateAESKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256);
        SecretKey secKey = keyGenerator.generateKey();
        return secKey.getEncoded();
    }

    /**
     * Wraps the AES key with the SDK's device-side encryption, for local storage rather than the
     * server.
     */
    public static byte[] getEncryptedKey(byte[] aesKey) {
        return encryptAsByte(aesKey);
    }

    /**
     * Wraps the AES key with the default provider's RSA public key; the result is null if there is
     * no default provider.
     */
    public static String getEncryptedKeyForServer(byte[] aesKey) {
        return encryptRSAForServer(aesKey);
    }
}
