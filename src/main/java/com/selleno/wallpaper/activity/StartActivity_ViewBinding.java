/*
 * Butter Knife binder that fills StartActivity's two view fields from the inflated layout and sets
 * them to null on unbind; findRequiredViewAsType fails if either id is missing or has another view
 * type.
 */
package com.selleno.wallpaper.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.view.WallpaperPlayer;

public class StartActivity_ViewBinding implements Unbinder {
    public StartActivity target;

    public StartActivity_ViewBinding(StartActivity target, View source) {
        this.target = target;

        target.iv_loading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'iv_loading'", ImageView.class);
        target.mPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mPlayer'", WallpaperPlayer.class);
    }

    @Override
    public void unbind() {
        StartActivity target = this.target;
        // target is cleared on the first call, so a second unbind throws instead of clearing
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_loading = null;
        target.mPlayer = null;
    }
}
