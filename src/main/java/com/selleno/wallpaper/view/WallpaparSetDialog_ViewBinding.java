/*
 * Connects a WallpaparSetDialog to its view tree. The back, save and set-as views are found by id
 * and stored on the dialog as one Button and two LinearLayouts. Each click passes through a
 * debouncing listener to the dialog's onViewClicked. unbind reverses this once, clearing both the
 * fields and the listeners.
 */
package com.selleno.wallpaper.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;

public class WallpaparSetDialog_ViewBinding implements Unbinder {
  public WallpaparSetDialog target;

  public View backView;
  public View saveView;
  public View setAsView;

  public WallpaparSetDialog_ViewBinding(WallpaparSetDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onViewClicked'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", Button.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btn_save' and method 'onViewClicked'");
    // The save and set-as controls are containers, so castView checks for LinearLayout and fails
    // with the quoted field name if the layout holds another type.
    target.btn_save = Utils.castView(view, R.id.btn_save, "field 'btn_save'", LinearLayout.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_set_as, "field 'btn_set_as' and method 'onViewClicked'");
    target.btn_set_as = Utils.castView(view, R.id.btn_set_as, "field 'btn_set_as'", LinearLayout.class);
    setAsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WallpaparSetDialog target = this.target;
    // A null target means unbind already ran; the fields are cleared only on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_back = null;
    target.btn_save = null;
    target.btn_set_as = null;

    // Each stored view loses its listener, so it no longer reaches the dialog after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    setAsView.setOnClickListener(null);
    setAsView = null;
  }
}
