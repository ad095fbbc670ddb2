package com.ibm.de.ish.photo.gui.core.utils;

import com.google.gson.Gson;

/**
 * Holds a single shared {@link Gson} instance.
 *
 */
public class GsonHolder {

    private static GsonHolder instance;

    private Gson gson = new Gson();

    /**
     * @return the {@link GsonHolder} instance
     */
    public static synchronized GsonHolder getInstance() {
        if (instance == null) {
            instance = new GsonHolder();
        }
        return instance;
    }

    /**
     * @return the {@link Gson} instance for this class
     */
    public Gson getGson() {
        return gson;
    }
}
