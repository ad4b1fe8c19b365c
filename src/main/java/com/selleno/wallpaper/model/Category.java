/*
 * Gson-mapped group of wallpapers with a name and numeric id; the JSON "items" array fills
 * wallpapers, and the constants give ids 1, 2 and 3.
 */
package com.selleno.wallpaper.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Category {
    public static final int CATEGORY_ID_SLIME = 1;
    public static final int CATEGORY_ID_CARTOON = CATEGORY_ID_SLIME + 1;
    public static final int CATEGORY_ID_GENERAL = CATEGORY_ID_CARTOON + 1;

    public String category;
    public int id;
    @SerializedName("items")
    public List<Wallpaper> wallpapers;
}
