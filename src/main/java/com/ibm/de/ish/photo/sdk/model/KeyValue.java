package com.ibm.de.ish.photo.sdk.model;

/**
 * One key and value of a key-value group (a note, a service request or the details of an invoice).
 */
public class KeyValue {
    private int id;
    private int keyValueGroupID;
    private String key;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getKeyValueGroupID() {
        return keyValueGroupID;
    }

    public void setKeyValueGroupID(int keyValueGroupID) {
        this.keyValueGroupID = keyValueGroupID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
