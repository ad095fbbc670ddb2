/*
 * Extends the registration status with a client key, access and refresh tokens, an expiration date
 * kept as text, and a registration-data hash, each a plain field with a getter and setter. It
 * inherits clone, and Object.clone keeps the runtime class. Cloning one of these therefore gives a
 * RegistrationStatusDetailed whose strings are shared with the original.
 */
package ish.de.ibm.com.bluepostboxsdk.model;

public class RegistrationStatusDetailed extends RegistrationStatus
{
    private String clientKey;
    private String accessToken;
    private String refreshToken;
    /**
     * Kept as a string; nothing here parses it.
     */
    private String expirationDate;
    private String registrationDataHashForApp;
    
    public String getAccessToken()
    {
        return accessToken;
    }
    
    public String getClientKey()
    {
        return clientKey;
    }
    
    public String getExpirationDate()
    {
        return expirationDate;
    }
    
    public String getRefreshToken()
    {
        return refreshToken;
    }
    
    public String getRegistrationDataHashForApp()
    {
        return registrationDataHashForApp;
    }
    
    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }
    
    public void setClientKey(String clientKey)
    {
        this.clientKey = clientKey;
    }
    
    public void setExpirationDate(String expirationDate)
    {
        this.expirationDate = expirationDate;
    }
    
    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }
    
    public void setRegistrationDataHashForApp(String registrationDataHashForApp)
    {
        this.registrationDataHashForApp = registrationDataHashForApp;
    }
}
