/*
 * Singleton that wraps the crypto layer: initSecurity creates the CryptoFacade instance,
 * getSecurityToken Base64-encodes the facade's secret, and resetSecurity clears the CryptoUtil
 * session.
 */
package ish.de.ibm.com.bluepostboxsdk.service;

import ish.de.ibm.com.bluepostboxsdk.error.BluePostBoxError;
import ish.de.ibm.com.bluepostboxsdk.security.CryptoFacade;
import ish.de.ibm.com.bluepostboxsdk.security.crypto.CryptoUtil;
import ish.de.ibm.com.bluepostboxsdk.utils.LoggingUtil;

public class SecurityManager extends BaseController {


    /**
     * Tag for logging messages
     */
    public static final String logTag = SecurityManager.class.getName();

    private static SecurityManager instance;


    public static synchronized SecurityManager getInstance() {
        if (instance == null) {
            instance = new SecurityManager();
        }
        return instance;
    }


    public void initSecurity() {
        LoggingUtil.info(logTag, "Try to init Security");
        // creating the instance initialises security
        CryptoFacade.getInstance();
    }


    /**
     * A BluePostBoxError raised while reading the secret passes straight to the caller.
     */
    public String getSecurityToken() throws BluePostBoxError {
        return CryptoUtil.base64Encode(CryptoFacade.getInstance().getSecret());
    }


    /**
     * Clears the session through CryptoUtil.
     */
    public void resetSecurity() {
        CryptoUtil.clearSession();
    }

}
