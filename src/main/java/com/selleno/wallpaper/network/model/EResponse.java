package com.selleno.wallpaper.network.model;

import androidx.annotation.Keep;

/**
 * Response envelope: data holds the encrypted, Base64-encoded payload.
 */
@Keep
public class EResponse {
    public int code;
    public String message;
    public String data;
}
