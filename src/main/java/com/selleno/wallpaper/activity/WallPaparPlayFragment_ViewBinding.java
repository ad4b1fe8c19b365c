/*
 * Binds the fragment's placeholder image and video player by id from the inflated view, and clears
 * both in unbind, which throws on a second call. Neither view gets a listener, so unbind has
 * nothing else to detach.
 */
package com.selleno.wallpaper.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.view.WallpaperPlayer;

public class WallPaparPlayFragment_ViewBinding implements Unbinder {
  public WallPaparPlayFragment target;

  public WallPaparPlayFragment_ViewBinding(WallPaparPlayFragment target, View source) {
    this.target = target;

    target.wallpaper_placeholder = Utils.findRequiredViewAsType(source, R.id.wallpaper_placeholder, "field 'wallpaper_placeholder'", ImageView.class);
    target.wallpaper_video = Utils.findRequiredViewAsType(source, R.id.wallpaper_video, "field 'wallpaper_video'", WallpaperPlayer.class);
  }

  @Override
  public void unbind() {
    WallPaparPlayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wallpaper_placeholder = null;
    target.wallpaper_video = null;

  }
}
