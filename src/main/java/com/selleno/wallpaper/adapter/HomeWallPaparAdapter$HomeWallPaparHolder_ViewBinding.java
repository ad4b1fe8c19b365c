/*
 * Binds the two views of a home wallpaper row holder by id and clears them again on unbind. Unbind
 * may run only once per binding, because the first call drops the target and a second call throws.
 */
package com.selleno.wallpaper.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.view.WallpaperPlayer;

public class HomeWallPaparAdapter$HomeWallPaparHolder_ViewBinding implements Unbinder {
  public HomeWallPaparAdapter.HomeWallPaparHolder target;

  public HomeWallPaparAdapter$HomeWallPaparHolder_ViewBinding(HomeWallPaparAdapter.HomeWallPaparHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from source, so the row layout must
    // contain both views.
    target.video_player = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'video_player'", WallpaperPlayer.class);
    target.wallpaper_cover = Utils.findRequiredViewAsType(source, R.id.wallpaper_cover, "field 'wallpaper_cover'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeWallPaparAdapter.HomeWallPaparHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.video_player = null;
    target.wallpaper_cover = null;
  }
}
