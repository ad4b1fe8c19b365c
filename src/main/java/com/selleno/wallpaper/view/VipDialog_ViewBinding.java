/*
 * Connects a VipDialog to its view tree. Each required view is found by id, cast to its field type
 * and stored on the dialog. The four clickable views get a DebouncingOnClickListener that forwards
 * to onViewClicked, and they are also kept here so unbind can detach those listeners and clear
 * every field it set.
 */
package com.selleno.wallpaper.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;

public class VipDialog_ViewBinding implements Unbinder {
  public VipDialog target;

  public View subscribeView;
  public View backView;
  public View privacyView;
  public View eulaView;

  public VipDialog_ViewBinding(VipDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and castView throws when the view has another
    // type. The quoted description names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "field 'btn_subscribe' and method 'onViewClicked'");
    target.btn_subscribe = Utils.castView(view, R.id.btn_subscribe, "field 'btn_subscribe'", Button.class);
    subscribeView = view;
    // The debouncing listener ignores further clicks until the re-enable it posts to the main
    // thread has run, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onViewClicked'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", Button.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // mViewVipPrice is used as a plain View, so it needs no cast and gets no listener.
    target.mViewVipPrice = Utils.findRequiredView(source, R.id.vip_price_view, "field 'mViewVipPrice'");
    target.mVipPrice = Utils.findRequiredViewAsType(source, R.id.vip_price, "field 'mVipPrice'", TextView.class);
    target.mVipPriceTrial = Utils.findRequiredViewAsType(source, R.id.vip_price_trial, "field 'mVipPriceTrial'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_privacy, "field 'tv_privacy' and method 'onViewClicked'");
    target.tv_privacy = Utils.castView(view, R.id.tv_privacy, "field 'tv_privacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_eula, "field 'tv_eula' and method 'onViewClicked'");
    target.tv_eula = Utils.castView(view, R.id.tv_eula, "field 'tv_eula'", TextView.class);
    eulaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VipDialog target = this.target;
    // target doubles as the bound flag, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_subscribe = null;
    target.btn_back = null;
    target.mViewVipPrice = null;
    target.mVipPrice = null;
    target.mVipPriceTrial = null;
    target.tv_privacy = null;
    target.tv_eula = null;

    // Removing the listeners drops the anonymous classes' hold on the dialog.
    subscribeView.setOnClickListener(null);
    subscribeView = null;
    backView.setOnClickListener(null);
    backView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    eulaView.setOnClickListener(null);
    eulaView = null;
  }
}
