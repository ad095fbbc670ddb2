/*
 * Holds the byte values read from the legacy settings table, namely the app key, local IV, pass
 * and salt, plus the app key decrypted from them. Every field starts null and is filled only
 * through its setter, so a field stays null when the table has no matching row.
 */
package com.ibm.de.ish.photo.sdk.backcompat;

public class BackCompatSettings {

    /**
     * Set by loadBackCompatSettings only when a non-empty app key was read.
     */
    private byte[] decryptedAppKey;

    private byte[] salt = null;
    private byte[] ivLocal = null;
    private byte[] appKey = null;
    private byte[] legacyKey = null;
    private byte[] pass = null;

    public void setDecryptedAppKey(byte[] decryptedAppKey) {
        this.decryptedAppKey = decryptedAppKey;
    }

    public byte[] getDecryptedAppKey() {
        return this.decryptedAppKey;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public byte[] getSalt() {
        return this.salt;
    }

    public void setIvLocal(byte[] ivLocal) {
        this.ivLocal = ivLocal;
    }

    public byte[] getIvLocal() {
        return this.ivLocal;
    }

    public void setPass(byte[] pass) {
        this.pass = pass;
    }

    public byte[] getPass() {
        return this.pass;
    }

    public void setAppKey(byte[] appKey) {
        this.appKey = appKey;
    }

    public byte[] getAppKey() {
        return this.appKey;
    }
}
