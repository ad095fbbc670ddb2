/*
 * Pairs an RSA public and private key with the three identifiers they are stored under; the
 * constructor sets every field and no setters exist, so an instance does not change. Any field may
 * be null, as in provider entries that carry only an owner id and public key.
 */
package ish.de.ibm.com.bluepostboxsdk.security.crypto;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Holds the RSA keys and their identifiers.
 */
public class KeyHolder {
    private RSAPublicKey publicKey;
    private RSAPrivateKey privateKey;
    private String ownerId;
    private String label;
    private String extraId;

    /**
     * Takes the identifiers first and the keys last.
     */
    public KeyHolder(String ownerId, String label, String extraId, RSAPublicKey publicKey, RSAPrivateKey privateKey) {
        this.ownerId = ownerId;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.label = label;
        this.extraId = extraId;
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public RSAPrivateKey getPrivateKey() {
        return privateKey;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getLabel() {
        return label;
    }

    public String getExtraId() {
        return extraId;
    }

}
