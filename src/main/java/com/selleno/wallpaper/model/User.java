/*
 * Gson-mapped user status: the device id and whether it has VIP.
 */
package com.selleno.wallpaper.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class User {

    @SerializedName("device_id")
    public String userId;

    @SerializedName("is_vip")
    public boolean isVip;
}
