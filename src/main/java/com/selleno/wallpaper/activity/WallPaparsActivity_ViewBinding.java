/*
 * Binds WallPaparsActivity's pager, strip, back button and more button by id, and sends clicks on
 * both buttons to the activity's single onClick. The two button views are also kept in backView
 * and moreView, so unbind can remove their listeners after the activity's fields are nulled. A
 * second unbind throws before clearing anything.
 */
package com.selleno.wallpaper.activity;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;

public class WallPaparsActivity_ViewBinding implements Unbinder {
  public WallPaparsActivity target;

  /**
   * Held here because target.mBtnBack is already null when unbind removes the listener.
   */
  public View backView;

  public View moreView;

  public WallPaparsActivity_ViewBinding(WallPaparsActivity target, View source) {
    this.target = target;

    View view;
    target.mImgVp = Utils.findRequiredViewAsType(source, R.id.img_vp, "field 'mImgVp'", ViewPager.class);
    target.mImgRecycler = Utils.findRequiredViewAsType(source, R.id.img_recycler, "field 'mImgRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.btn_back, "field 'mBtnBack'", Button.class);
    backView = view;
    // Both listeners pass the clicked view to onClick, whose id selects the back or more action in
    // the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'mBtnMore' and method 'onClick'");
    target.mBtnMore = Utils.castView(view, R.id.btn_more, "field 'mBtnMore'", Button.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WallPaparsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImgVp = null;
    target.mImgRecycler = null;
    target.mBtnBack = null;
    target.mBtnMore = null;

    backView.setOnClickListener(null);
    backView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
