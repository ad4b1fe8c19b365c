/*
 * Assigns the LinearLayout with id category_lists into MainActivity on construction and nulls it
 * on unbind.
 */
package com.selleno.wallpaper.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;

/**
 * Binds and clears the MainActivity view field by resource id.
 */
public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // Butter Knife's required lookup throws if the view is absent or of another type.
        target.categoryLists = Utils.findRequiredViewAsType(source, R.id.category_lists, "field 'categoryLists'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.categoryLists = null;
    }
}
