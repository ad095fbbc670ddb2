package ish.de.ibm.com.bluepostboxsdk.security;

import ish.de.ibm.com.bluepostboxsdk.database.RsaKeyDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.network.manager.ProviderManager;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.KeyHolder;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.RsaKeyGenerator;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.StrUtils;

import java.security.KeyPair;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class KeyManager {

    private static final String TAG = KeyManager.class.getName();
    private static KeyManager instance;

    private KeyManager(){
        // only instantiated through getInstance()
    }

    /**
     * Singleton getter method
     */
    public static KeyManager getInstance(){
        if (instance == null) {
            instance = new KeyManager();
        }
        return instance;
    }


    /**
     * load information from db
     *
     * @return KeyHolder
     */
    private KeyHolder loadProviderEntry(String providerId) throws BluePostBoxError {
        LoggingUtil.debug(TAG, ".getProviderPublicKeyFromDB()");

        String rsaPublicKeyEncodedAsBase64 = ProviderManager.getInstance().getProviderPublicKey(providerId);

        if (StrUtils.isNullOrEmpty(rsaPublicKeyEncodedAsBase64)){
            throw BluePostBoxError.unexpectedError(
                    ErrorManager.getProviderPublicKeyMissingErrorMessage(),
                    ErrorManager.getProviderPublicKeyMissingErrorCode(),
                    null
            );
        }

        RSAPublicKey publicKey = CryptoUtil.publicRsaKeyFromBase64(rsaPublicKeyEncodedAsBase64);

        return new KeyHolder(providerId, null, null, publicKey, null);
    }

    /**
     * save information in db
     * @throws BluePostBoxError
     */
    private void saveKeyEntry(KeyHolder holder) throws BluePostBoxError {
        RsaKeyDao.getInstance().insertKeys(holder);
    }

    /**
     * Passes the key holder to the key store in db.
     */
    private void removeKeyEntry(KeyHolder holder) {
        RsaKeyDao.getInstance().updateKeys(holder);
    }

    /**
     * find information in db
     * @return KeyHolder
     * @throws BluePostBoxError
     */
    private KeyHolder findKeyEntry(String ownerId, String label, String extraId) throws BluePostBoxError {
        return RsaKeyDao.getInstance().findKeys(ownerId, label, extraId);
    }

    /**
     * Returns the provider's public key loaded from the DB
     * @return RSAPublicKey
     */
    public RSAPublicKey getProviderPublicKey(String providerAlias) throws BluePostBoxError {
        KeyHolder holder = loadProviderEntry(providerAlias);
        return holder.getPublicKey();
    }

    /**
     * Stores the key holder object.
     *
     * @param holder KeyHolder
     */
    public synchronized void storeKeyEntry(KeyHolder holder){
        this.removeKeyEntry(holder);
    }

    /**
     * Generates the client's rsa key pair and stores it,
     * unless a key pair is already stored for the given ids.
     *
     * @throws BluePostBoxError
     */
    public void generateAppKeys(String ownerId, String label, String extraId) throws BluePostBoxError {

        KeyHolder holder = this.findKeyEntry(ownerId, label, extraId);

        if (holder == null) {
            KeyPair pair = RsaKeyGenerator.generateKeyPair();

            holder = new KeyHolder(
                    ownerId,
                    label,
                    extraId,
                    (RSAPublicKey) pair.getPublic(),
                    (RSAPrivateKey) pair.getPrivate()
                    );
            this.saveKeyEntry(holder);
        }
    }

    /**
     * Stores the keys for the given ids.
     *
     * @param ownerId Owner's identifier, app key
     * @param label Value's so called sub-identifier, account key
     * @param countryIso third identifier, username
     * @param publicKey Public RSA key
     * @param privateKey Private RSA key
     */
    public void storeAppKeys( String ownerId, String label, String countryIso, RSAPublicKey publicKey, RSAPrivateKey privateKey ) {
        this.removeKeyEntry(
                new KeyHolder(
                        ownerId,
                        label,
                        countryIso,
                        publicKey,
                        privateKey
                    )
                );
    }

    /**
     * delete the keys from db.
     */
    public void deleteAppKeys(String ownerId, String label, String extraId){
        RsaKeyDao.getInstance().deleteKeys(ownerId, label, extraId);
    }

    /**
     * Returns the encoded form of the stored public key.
     * @throws BluePostBoxError
     */
    public byte[] getEncodedPublicKey(String ownerId, String label, String extraId) throws BluePostBoxError {

        byte[] encodedPublicKey;
        KeyHolder holder = this.findKeyEntry(ownerId, label, extraId);
        encodedPublicKey = holder == null ? null : CryptoUtil.publicKeyToPkcs1(holder.getPublicKey());

        return encodedPublicKey;
    }

    /**
     * Returns the stored public key.
     */
    public PublicKey getPublicKey(String ownerId, String label, String extraId) throws BluePostBoxError {
        KeyHolder holder = this.findKeyEntry(ownerId, label, extraId);
        return holder == null ? null : holder.getPublicKey();
    }

    /**
     * Returns the encoded form of the stored private key.
     * @return encoded private key
     * @throws BluePostBoxError
     */
    public byte[] getEncodedPrivateKey(String ownerId, String label, String extraId ) throws BluePostBoxError {

        byte[] encodedPrivateKey;
        KeyHolder holder = this.findKeyEntry(ownerId, label, extraId );
        encodedPrivateKey = holder == null ? null : CryptoUtil.privateKeyToPkcs1(holder.getPrivateKey());

        return encodedPrivateKey;

    }

    /**
     * Returns the RSA private key
     * @throws BluePostBoxError
     */
    public synchronized RSAPrivateKey getPrivateKey(String ownerId, String label, String extraId) throws BluePostBoxError {
        KeyHolder holder = this.findKeyEntry(ownerId, label, extraId);
        return holder == null ? null : holder.getPrivateKey();
    }
}
