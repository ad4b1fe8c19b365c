package com.selleno.wallpaper.network.model;

import androidx.annotation.Keep;

import com.google.gson.Gson;

/**
 * Decrypted payload read for its code and message only, before the data is parsed by type.
 */
@Keep
public class EResponseToGson {
    public int code;
    public String message;

    public static EResponseToGson fromJSON(String json) {
        return new Gson().fromJson(json, EResponseToGson.class);
    }
}
