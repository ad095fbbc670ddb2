/*
 * Derives base64-encoded SHA-512 digests from registration data. getRegistrationDataHash hashes
 * only the pair values, as UTF-8 bytes in list order; getRegistrationDataHashForProvider appends
 * the provider's encoded public key from KeyManager before hashing.
 */
package ish.de.ibm.com.bluepostboxsdk.network.manager;

import android.util.Pair;

import ish.de.ibm.com.bluepostboxsdk.client.RegistrationData;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.KeyManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RegisterUtils {
    public static final String TAG = RegisterUtils.class.getName();

    public static String getRegistrationDataHash(final RegistrationData data) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        String encryptedRegistrationDataHash = null;
        try {
            // Values are joined without separators and keys are ignored, so the values "ab","c"
            // and "a","bc" give the same digest, while reordering the pairs changes it.
            for (Pair<String, String> param : data.getData()) {
                bo.write(StrUtils.getBytesAsUtf8(param.second));
            }
            // If an IOException reaches the catch, this step is skipped, the error is logged and
            // null is returned.
            encryptedRegistrationDataHash = CryptoUtil.base64Encode(CryptoUtil
                    .sha512(bo.toByteArray()));
        } catch (IOException e) {
            LoggingUtil.error(TAG, ".getRegistrationDataHash()"
                    + e.getMessage());
        }

        return encryptedRegistrationDataHash;
    }

    /*
    * Hashes the registration data values together with the provider's encoded public key
    */
    public static String getRegistrationDataHashForProvider(final String providerId, final String clientId,
                                                            final RegistrationData data) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        String encryptedRegistrationDataHashForProvider = null;
        try {
            for (Pair<String, String> param : data.getData()) {
                bo.write(StrUtils.getBytesAsUtf8(param.second));
            }
            // The key bytes follow all the values; they are looked up by provider id and client
            // id, with null as the second argument.
            byte[] providerPublicKey = KeyManager.getInstance()
                    .getEncodedPublicKey(providerId, null, clientId);
            bo.write(providerPublicKey);
            encryptedRegistrationDataHashForProvider = CryptoUtil
                    .base64Encode(CryptoUtil.sha512(bo.toByteArray()));
        } catch (IOException e) {
            LoggingUtil.error(TAG,
                    ".getRegistrationDataHashForProvider()" + e.getMessage());
        }

        return encryptedRegistrationDataHashForProvider;
    }


}
