package com.selleno.wallpaper.network.model;

import androidx.annotation.Keep;

/**
 * Decrypted payload with its data read as T.
 */
@Keep
public class Result<T> {
    public int code;
    public String message;
    public T data;
}
