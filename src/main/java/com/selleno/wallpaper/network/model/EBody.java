package com.selleno.wallpaper.network.model;

import androidx.annotation.Keep;

/**
 * Request envelope: the encrypted parameters sent to the entry endpoint.
 */
@Keep
public class EBody {
    public String data;
}
