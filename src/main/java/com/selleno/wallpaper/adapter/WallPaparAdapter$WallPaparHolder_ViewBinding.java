/*
 * Binds the four views of a wallpaper grid holder by id: the image, the badge, the selection mark
 * and the square progress view. It releases them again on unbind. A second unbind throws, since
 * the first one clears the target.
 */
package com.selleno.wallpaper.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.view.progress.SquareProgressView;

public class WallPaparAdapter$WallPaparHolder_ViewBinding implements Unbinder {
  public WallPaparAdapter.WallPaparHolder target;

  public WallPaparAdapter$WallPaparHolder_ViewBinding(WallPaparAdapter.WallPaparHolder target,
      View source) {
    this.target = target;

    target.item_wallpaper_image = Utils.findRequiredViewAsType(source, R.id.item_wallpaper_image, "field 'item_wallpaper_image'", ImageView.class);
    target.vip_img = Utils.findRequiredViewAsType(source, R.id.vip_img, "field 'vip_img'", ImageView.class);
    target.item_wallpaper_selected = Utils.findRequiredViewAsType(source, R.id.item_wallpaper_selected, "field 'item_wallpaper_selected'", ImageView.class);
    // Each lookup fails if its id is missing from source or the view has another type, so the item
    // layout must match these four declarations.
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", SquareProgressView.class);
  }

  @Override
  public void unbind() {
    WallPaparAdapter.WallPaparHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_wallpaper_image = null;
    target.vip_img = null;
    target.item_wallpaper_selected = null;
    target.progressbar = null;
  }
}
