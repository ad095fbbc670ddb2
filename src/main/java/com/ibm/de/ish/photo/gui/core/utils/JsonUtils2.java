package com.ibm.de.ish.photo.gui.core.utils;

import com.google.gson.Gson;

/**
 * Holds a single shared {@link Gson} instance.
 *
 */
public class JsonUtils2 {

    private static JsonUtils2 instance;

    private Gson gson = new Gson();

    /**
     * @return the {@link JsonUtils2} instance
     */
    public static synchronized JsonUtils2 getInstance() {
        if (instance == null) {
            instance = new JsonUtils2();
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
