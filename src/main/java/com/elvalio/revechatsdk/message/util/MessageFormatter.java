package com.elvalio.revechatsdk.message.util;

import com.google.gson.Gson;

/**
 * Turns the JSON text of a received packet into the given class, using the SerializedName keys.
 */
public enum MessageFormatter {
    INSTANCE;

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
