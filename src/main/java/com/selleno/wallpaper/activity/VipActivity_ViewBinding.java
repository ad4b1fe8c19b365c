/*
 * Wires the views of a VipActivity layout into the activity's fields and sends clicks on four of
 * them to its onClick. The constructor looks each view up by id in the source view and throws if a
 * view is missing or has the wrong type. The four clickable views are also kept in this object's
 * own fields. That lets unbind detach their listeners after the activity's references are cleared.
 * unbind can run only once per binding, because a second call finds target null and throws.
 */
package com.selleno.wallpaper.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.view.WallpaperMultiPlayer;

public class VipActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  public VipActivity target;

  /**
   * Kept apart from target so that unbind can still remove this view's listener after target's
   * fields are nulled.
   */
  public View closeView;

  /**
   * Same role as closeView, for the view with id vip_button.
   */
  public View buttonView;

  public View privacyView;

  public View eulaView;

  public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup names its field in the message text, so a missing or mistyped view in
    // the layout shows which binding failed.
    target.mVipVideo = Utils.findRequiredViewAsType(source, R.id.vip_video, "field 'mVipVideo'", WallpaperMultiPlayer.class);
    view = Utils.findRequiredView(source, R.id.vip_button_close, "field 'mVipButtonClose' and method 'onClick'");
    target.mVipButtonClose = Utils.castView(view, R.id.vip_button_close, "field 'mVipButtonClose'", Button.class);
    closeView = view;
    // DebouncingOnClickListener drops clicks that come in quick succession after one it has just
    // handled, so rapid taps do not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four click listeners call the same onClick with the clicked view, so that method
        // must tell the four views apart itself.
        target.onClick(p0);
      }
    });
    target.mTips1 = Utils.findRequiredViewAsType(source, R.id.tips1, "field 'mTips1'", TextView.class);
    target.mTips2 = Utils.findRequiredViewAsType(source, R.id.tips2, "field 'mTips2'", TextView.class);
    target.mTips3 = Utils.findRequiredViewAsType(source, R.id.tips3, "field 'mTips3'", TextView.class);
    // mViewPrice is bound as a plain View, so no type check is made.
    target.mViewPrice = Utils.findRequiredView(source, R.id.vip_price_view, "field 'mViewPrice'");
    target.mVipPrice = Utils.findRequiredViewAsType(source, R.id.vip_price, "field 'mVipPrice'", TextView.class);
    target.mVipPriceTrial = Utils.findRequiredViewAsType(source, R.id.vip_price_trial, "field 'mVipPriceTrial'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vip_button, "field 'mVipButton' and method 'onClick'");
    target.mVipButton = Utils.castView(view, R.id.vip_button, "field 'mVipButton'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_privacy, "field 'mTvPrivacy' and method 'onClick'");
    target.mTvPrivacy = Utils.castView(view, R.id.tv_privacy, "field 'mTvPrivacy'", TextView.class);
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mCutLine = Utils.findRequiredView(source, R.id.cut_line, "field 'mCutLine'");
    view = Utils.findRequiredView(source, R.id.tv_eula, "field 'mTvEula' and method 'onClick'");
    target.mTvEula = Utils.castView(view, R.id.tv_eula, "field 'mTvEula'", TextView.class);
    eulaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mLlServices = Utils.findRequiredViewAsType(source, R.id.ll_services, "field 'mLlServices'", LinearLayout.class);
    target.mSubscribeInfo = Utils.findRequiredViewAsType(source, R.id.subscribe_info, "field 'mSubscribeInfo'", TextView.class);
  }

  @Override
  public void unbind() {
    VipActivity target = this.target;
    // The throw happens before anything is cleared, so a repeated call changes nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVipVideo = null;
    target.mVipButtonClose = null;
    target.mTips1 = null;
    target.mTips2 = null;
    target.mTips3 = null;
    target.mViewPrice = null;
    target.mVipPrice = null;
    target.mVipPriceTrial = null;
    target.mVipButton = null;
    target.mTvPrivacy = null;
    target.mCutLine = null;
    target.mTvEula = null;
    target.mLlServices = null;
    target.mSubscribeInfo = null;

    // Listeners are removed through the saved views, not the activity's fields, because those
    // fields were set to null just above.
    closeView.setOnClickListener(null);
    closeView = null;
    buttonView.setOnClickListener(null);
    buttonView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    eulaView.setOnClickListener(null);
    eulaView = null;
  }
}
