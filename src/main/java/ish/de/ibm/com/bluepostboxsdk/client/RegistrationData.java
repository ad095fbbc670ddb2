package ish.de.ibm.com.bluepostboxsdk.client;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Key/value fields a user fills in at registration, kept in the order they were added.
 */
public class RegistrationData {
    private List<Pair<String, String>> data = new ArrayList<Pair<String, String>>();

    public void addItem(String key, String value) {
        data.add(new Pair<String, String>(key, value));
    }

    public List<Pair<String, String>> getData() {
        return data;
    }
}
