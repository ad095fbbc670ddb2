package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import ish.de.ibm.com.bluepostboxsdk.database.SettingsDao;
import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.error.ErrorManager;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Class that is responsible for protecting app secrets with user data.
 */
public class PasswordSecretManager extends SecretStateBase {

    private static final String logTag = PasswordSecretManager.class.getName();

    private static PasswordSecretManager instance;

    private PasswordSecretManager() {
        // do nothing
    }

    private void resetIvBuffer(){
        ivBuffer = new byte[blockSize];
    }

    /**
     * @return 0 if no user password is set, 1 if a user password is set, -1 otherwise
     */
    private int checkState(){
        int result = -1;
        String encodedPass = SettingsDao.getInstance().getPass();
        loadPasswordHash();
        if ( ((encodedPass != null) && (passwordHash == null)) ||
             ((encodedPass == null) && (passwordHash == null))) {
            result = 0;
        }
        else if ((encodedPass == null) && (passwordHash != null)) {
            result = 1;
        }
        return result;
    }

    /**
     * Returns the current instance without creating one.
     * @return PasswordSecretManager
     */
    public static PasswordSecretManager peekInstance() {
        return instance;
    }

    private String encryptToBase64( byte [] data){
        return CryptoUtil.base64Encode(CipherEngine.getInstance().encryptAes(wrappedKey, data, iv));
    }

    public static PasswordSecretManager getInstance() {
        if (instance == null) {
            instance = new PasswordSecretManager();
        }
        return instance;
    }

    /**
     * Rewraps secret with the new password.
     * @param oldPassword current user set password
     * @param newPassword new user set password
     */
    private void rewrapWithNewPassword( String oldPassword, String newPassword){

        // generate tmp wrapped key to be saved in DB
        wrappedKey = null;
        passwordBytes = newPassword.getBytes(Charset.forName("UTF-8"));

        // compute wrapped key
        computeWrappedKey();

        // this is wrapped key value
        String appKeyTmp = encryptToBase64(secret); // secret is already loaded

        // save value in DB
        SettingsDao.getInstance().setAppKeyTmp(appKeyTmp);

        previousWrappedKey = wrappedKey;

        // generate our real 'unwrapping password'
        wrappedKey = null;
        passwordBytes = oldPassword.getBytes(Charset.forName("UTF-8"));

        // compute wrapped key
        computeWrappedKey();

        // wipe out raw password from memory, not needed any more
        passwordBytes = null;
    }


    /**
     * Initialize a new AES credential store for given the password as parameter.
     *
     * @param password SecurePassword string to be used for protecting the credential store
     */
    private void initPassword(String password) throws BluePostBoxError {
        passwordBytes = password.getBytes(Charset.forName("UTF-8"));
        wrappedKey = null;
        String encryptedSecret;

        // compute wrapped key
        computeWrappedKey();

        // encrypted secret is already loaded
        encryptedSecret = encryptToBase64(secret);

        // security check
        passwordHash = CryptoUtil.sha256(secret);

        // save it into db
        SettingsDao.getInstance().setAppKeyHashTmp(CryptoUtil.base64Encode(passwordHash));

        SettingsDao.getInstance().setAppKeyTmp(encryptedSecret);

        previousWrappedKey = wrappedKey;

        // generate our real 'unwrapping password' => with sdk default user password
        wrappedKey = null;
        String passBase64 = SettingsDao.getInstance().getPass();
        passwordBytes =  CryptoUtil.base64Decode(passBase64);

        // compute wrapped key
        computeWrappedKey();

        // wipe out raw password from memory, not needed anymore
        passwordBytes = null;
    }

    /**
     * Checks the given password against the stored secret and its hash.
     * @return true if the password matches, false otherwise.
     */
    private Boolean verifyPassword(String password) throws BluePostBoxError {
        Boolean result = true;
        String appKeyFromDb;
        byte[] decryptedPassword = null;

        // compute the password from string
        if (password != null) {
            passwordBytes = password.getBytes(Charset.forName("UTF-8"));
        }

        previousWrappedKey = wrappedKey;

        // this is wrapped key value
        wrappedKey = null;

        // compute the wrapped key with security password
        if (salt == null)
        {
            loadSalt();
        }

        if (iv == null)
        {
            loadIv();
        }

        if (passwordHash == null) {
            loadPasswordHash();
        }

        computeWrappedKey();


        // in case the wrappedKey has been created successfully
        if (wrappedKey != null) {

            // read the encrypted key
            appKeyFromDb = SettingsDao.getInstance().getAppKey();

            try {

                decryptedPassword = decryptSecretFromKey((appKeyFromDb));

            } catch (BluePostBoxError ex) {
                if (ex.getErrorCode() == ErrorManager.getSecurityPasswordMismatchErrorCode()) {
                    result = false;
                } else {
                    wrappedKey = previousWrappedKey;
                    throw ex;
                }
            }

            if (result) {
                // check whether the hash of the decrypted secret matches the stored one
                byte[] decryptedPasswordHash = CryptoUtil.sha256(decryptedPassword);

                if (Arrays.equals(decryptedPasswordHash, passwordHash)) {
                    result = true;
                    secret = decryptedPassword;
                } else {
                    result = false;
                }
            }

            // if something went wrong, restore previous wrapped key
            if (!result) {
                wrappedKey = previousWrappedKey;
            }

        } else {
            result = false;
        }

        return result;
    }

    /**
     * Internal procedure.
     *
     * @return B64-decoded, decrypted secret.
     * @throws BluePostBoxError
     */
    private byte[] decryptSecretFromKey( String encryptedSecretBase64 ){
        return CipherEngine.getInstance().decryptAes(
                wrappedKey,
                CryptoUtil.base64Decode(encryptedSecretBase64),
                iv
        );
    }

    /**
     * Does checks before actually accessing the underlying secret.
     *
     */
    private synchronized void ensureUnlocked() throws BluePostBoxError {
        if (!hasSecret()) {
            if (!hasWrappedKey()) {
                if (!hasSalt()) {
                    loadSalt();
                }
                if (!hasIv()) {
                    loadIv();
                }

                if (!hasPasswordBytes()) {
                    loadPasswordBytes();
                }

                computeWrappedKey();
            }

            // wrappedKey is ready
            loadSecret();
        }
        if (ivBuffer == null){
            ivBuffer = new byte[blockSize];
        }
    }

    private Boolean hasSecret() {
        return (secret != null);
    }

    private Boolean hasWrappedKey() {
        return (wrappedKey != null);
    }

    private Boolean hasSalt() {
        return (salt != null);
    }

    private Boolean hasPasswordBytes() {
        return (passwordBytes != null);
    }

    private Boolean hasIv() {
        return (iv != null);
    }

    /**
     * Read (and create if missing) the AES credentials required for AES encryption.
     *
     */
    private void loadSecret(){
        // try to get the AES credentials from database
        String encryptedSecret = SettingsDao.getInstance().getAppKey();

        if (encryptedSecret != null) {
            secret = decryptSecretFromKey(encryptedSecret);
        } else {
            secret = CryptoUtil.randomBytes(keySize);

            // create the encrypted key
            encryptedSecret = encryptToBase64(secret);

            // store the encrypted key
            SettingsDao.getInstance().setAppKey(encryptedSecret);
        }
    }

    /**
     * Loads (and creates if missing) the salt.
     *
     */
    private void loadSalt() {
        String encodedSalt = SettingsDao.getInstance().getSalt();
        if (encodedSalt != null) {
            salt = CryptoUtil.base64Decode(encodedSalt);
        } else {
            salt = CryptoUtil.randomBytes(ivSize);
            SettingsDao.getInstance().setSalt(CryptoUtil.base64Encode(salt));
        }
    }

    /**
     * Loads the local IV; if missing, the salt is used and stored as IV.
     */
    private void loadIv() {
        String encodedIv = SettingsDao.getInstance().getIvLocal();
        if (encodedIv != null) {
            iv = CryptoUtil.base64Decode(encodedIv);
        } else {
            iv = salt;
            SettingsDao.getInstance().setIvLocal(CryptoUtil.base64Encode(iv));
        }
    }

    /**
     * Loads (and creates and stores if missing) the default password bytes
     *
     */
    private void loadPasswordBytes() throws BluePostBoxError {
        if (checkState() == 0) {
            String encodedPassword = SettingsDao.getInstance().getPass();
            if (encodedPassword != null) {
                passwordBytes = CryptoUtil.base64Decode(encodedPassword);
            } else {
                passwordBytes = CryptoUtil.randomBytes(saltSize);
                SettingsDao.getInstance().setPass(CryptoUtil.base64Encode(passwordBytes));
            }
        } else if (checkState() == 1) {
            throw BluePostBoxError.securityPasswordRequiredError();
        } else {
            LoggingUtil.error(logTag, "There was an error in Password Management System");
        }

    }

    /**
     * Computes the wrapped key which is needed for getting the secret.
     *
     */
    private void computeWrappedKey(){

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        // get and write data bytes to byte-array
        if ((passwordBytes != null) && (salt != null)) {
            bytes.write(passwordBytes, 0, passwordBytes.length);
            bytes.write(salt, 0, salt.length);
        } else {
            wrappedKey = null;
            return;
        }

        try {
            // get byte array representation
            byte[] byteArray = bytes.toByteArray();
            wrappedKey = CryptoUtil.sha256(byteArray);
        } catch (Exception ex) {
            LoggingUtil.error(logTag, "Exception: " + ex.getMessage());
            wrappedKey = null;
        }

        // wipe out raw password from memory, not needed any more
        passwordBytes = null;
    }

    private void loadPasswordHash() {
        String encodedPasswordHash = SettingsDao.getInstance().getAppKeyHash();
        if (encodedPasswordHash != null) {
            passwordHash = CryptoUtil.base64Decode(encodedPasswordHash);
        } else {
            passwordHash = null;
        }
    }

    /**
     * Removes the user password and resets it to the default one.
     *
     * @param password SecurePassword to verify
     * @throws BluePostBoxError Security_Password_Mismatch_Error
     */
    public void removePassword(String password) throws BluePostBoxError {

        if (checkState() == 1) {
            if (verifyPassword(password)) {
                // reset to default
                resetPasswordToDefault();
            } else {
                throw BluePostBoxError.securityPasswordMismatchError();
            }
        } else if (checkState() == 0) {
            throw BluePostBoxError.securityUserPasswordNotSet();
        } else {

            // un-handled state of password management system
            throw BluePostBoxError.internatError();
        }
    }

    /**
     * Modifies the user chosen password
     *
     * @param oldPassword current user set password
     * @param newPassword new user password
     * @throws BluePostBoxError Security_Password_Mismatch_Error
     */
    public void changePassword(String oldPassword, String newPassword) throws BluePostBoxError {

        if (checkState() == 1) {

            // First verify the old password
            if (verifyPassword(oldPassword)) {

                // retrieve secret from old wrapped key
                getSecret();

                rewrapWithNewPassword(oldPassword, newPassword);
            } else {

                // throw exception for password-mismatch
                throw BluePostBoxError.securityPasswordMismatchError();
            }

        } else if (checkState() == 0) {

            // security password must be set by user before calling this API
            throw BluePostBoxError.securityUserPasswordNotSet();
        } else {

            // un-handled state of password management system
            throw BluePostBoxError.internatError();
        }
    }

    /**
     * Recovers the password
     *
     * @param wrappedKey wrapped key to unlock the secret with
     * @param passBytes  password bytes to re-wrap the secret with
     * @throws BluePostBoxError exceptions
     */
    public void recoverPassword(byte[] wrappedKey, byte[] passBytes) throws BluePostBoxError {
        String encryptedSecret;

        // initialize wrappedKey
        this.wrappedKey = wrappedKey;

        // decrypt the secret with the given wrapped key
        secret = null;
        getSecret();

        // re-initialize wrappedKey with the given password bytes
        passwordBytes = passBytes;

        if (salt == null) {
            loadSalt();
        }

        // compute wrapped key
        computeWrappedKey();

        // encrypted secret is already loaded
        encryptedSecret = encryptToBase64(secret);

        SettingsDao.getInstance().deleteAppKey();
        SettingsDao.getInstance().setAppKey(encryptedSecret);

        SettingsDao.getInstance().deleteNewPass();
        // wipe out raw password from memory, not needed any more
        passwordBytes = null;

        LoggingUtil.debug(logTag, "applyRecoverPassword() Success");
    }

    /**
     * Unlocks the API by verifying the provided User Password.
     * Following the verification, internally, it will reinstate any required secrets
     * which are used for security
     */
    public void unlock( String userPassword ) throws BluePostBoxError {

        if (verifyPassword(userPassword)) {
            ensureUnlocked();
        } else {
            throw BluePostBoxError.securityPasswordMismatchError();
        }
    }

    /**
     * Wipes out from memory the secrets
     */
    public void clearAll(){
        secret = null;
        passwordHash = null;
        wrappedKey = null;
        salt = null;
        iv = null;
        ivBuffer = null;
        passwordBytes = null;
    }

    /**
     * A method which can be used for setting the security password for the first time during initialization step
     *
     * @param password security password of user
     * @throws BluePostBoxError Security_User_Password_Already_Set_Error
     */
    public void setPassword(String password) throws BluePostBoxError {

        if (checkState() == 0) {

            // compute wrapped key with default password
            // when there is no user security-password, this
            // causes a new secret to get 'created', stored (wrapped)
            getSecret();

            initPassword(password);
        } else {

            // security password is already set
            throw BluePostBoxError.securityUserPasswordAlreadySetError();
        }
    }

    /**
     * Resets both the in-memory and in DB stored intermediate keys.
     */
    public void resetStoredKeys() {

        previousWrappedKey = null;

        // clean the intermediate key
        SettingsDao.getInstance().deleteAppKeyTmp();

        // clean the intermediate key hash
        SettingsDao.getInstance().deleteAppKeyHashTmp();
    }


    /**
     * Restores the stored keys and the wrapped key from the intermediate ones.
     */
    public void restoreBackupKey() {

        if (checkState() == 1) {

            // replace the stored key with the intermediate key, if there is one
            String encodedTmpKey = SettingsDao.getInstance().getAppKeyTmp();

            if (encodedTmpKey != null) {
                SettingsDao.getInstance().deleteAppKey();
                SettingsDao.getInstance().setAppKey(encodedTmpKey);

                // wipe out the intermediate key from DB
                SettingsDao.getInstance().deleteAppKeyTmp();

                // set wrapped key to its previous value
                wrappedKey = previousWrappedKey;
                previousWrappedKey = null;
            }
        } else {

            getSecret();

            String appKeyHashFromDbTmp = SettingsDao.getInstance().getAppKeyHashTmp();

            String appKeyFromDbTmp = SettingsDao.getInstance().getAppKeyTmp();

            // now remove the sdk default password from db
            SettingsDao.getInstance().deletePass();

            SettingsDao.getInstance().deleteAppKey();

            // save it into db
            SettingsDao.getInstance().setAppKey(appKeyFromDbTmp);

            SettingsDao.getInstance().setAppKeyHash(appKeyHashFromDbTmp);

            // wipe out the intermediate key from DB
            SettingsDao.getInstance().deleteAppKeyTmp();

            // wipe out the intermediate key hash from DB
            SettingsDao.getInstance().deleteAppKeyHashTmp();

            wrappedKey = previousWrappedKey;

            previousWrappedKey = null;
        }
    }

    /**
     * Resets the user-password to a newly generated default one.
     *
     */
    public void resetPasswordToDefault() throws BluePostBoxError {

        if (checkState() != 1) {
            throw BluePostBoxError.securityUserPasswordNotSet();
        }

        // retrieve secret from old wrapped key
        getSecret();

        // since we got the secret, delete existing entries
        SettingsDao.getInstance().deleteAppKeyHash();
        SettingsDao.getInstance().deleteAppKey();

        // generate new random default password bytes
        passwordBytes = CryptoUtil.randomBytes(saltSize);

        // generate wrapped key with new 'default-password + salt' data
        wrappedKey = null;

        byte[] defaultPasswordBytes = passwordBytes;

        SettingsDao.getInstance().setPass(CryptoUtil.base64Encode(defaultPasswordBytes));

        // now with default password stored and salt, generate wrapped key
        computeWrappedKey();

        // re-encrypt the already loaded secret with the new wrapped key
        String appKeyFromDb = encryptToBase64(secret);

        // store the encrypted key
        SettingsDao.getInstance().setAppKey(appKeyFromDb);
    }

    public byte[] getSecret() throws BluePostBoxError {
        ensureUnlocked();
        return secret;
    }

    public byte[] getSalt(){
        if (salt == null) {
            loadSalt();
        }
        return  salt;
    }

    public boolean isPasswordSet(){
        return (checkState() == 1);
    }

    public byte[] getWrappedKey() {
        if (wrappedKey == null) { // it can be null if was cleaned previously
            computeWrappedKey();
        }
        return wrappedKey;
    }

    public byte[] getIvBuffer() {
        if (ivBuffer == null){
            resetIvBuffer();
        }
        return ivBuffer;
    }

    public byte[] getIv () {
        if (iv == null){
            loadIv();
        }
        return iv;
    }

    public void init() throws BluePostBoxError {
        ensureUnlocked();
    }

    public void destroy() {
        clearAll();
        instance = null;
    }

}
