/*
 * Builds a full-screen, untitled VIP offer dialog and binds its layout views with ButterKnife. It
 * then styles the dialog from PropertyManager: the price row shows only when isAqEnabled, and the
 * price text follows whichever plan pid matches getIapVipAqPid. Clicks on the four bound views all
 * go to onViewClicked, which acts only while a listener is set. It then drives the VipActivity
 * returned by activity(): buying, opening the privacy or EULA page, or leaving for MainActivity.
 */
package com.selleno.wallpaper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.SlimeApplication;
import com.selleno.wallpaper.activity.MainActivity;
import com.selleno.wallpaper.activity.VipActivity;
import com.selleno.wallpaper.model.Property;

import app.manager.PropertyManager;
import common.util.FileUtils;

public class VipDialog extends Dialog {

    @BindView(R.id.btn_subscribe)
    public Button btn_subscribe;

    @BindView(R.id.btn_back)
    public Button btn_back;

    @BindView(R.id.vip_price_view)
    public View mViewVipPrice;

    @BindView(R.id.vip_price)
    public TextView mVipPrice;

    @BindView(R.id.vip_price_trial)
    public TextView mVipPriceTrial;

    @BindView(R.id.tv_privacy)
    public TextView tv_privacy;

    @BindView(R.id.tv_eula)
    public TextView tv_eula;

    public Context context;
    public VipDialogListener listener;

    public VipDialog(Context context){
        super(context, R.style.dialog_theme);
        this.context = context;
        // Window features must be requested before setContentView, or the framework throws.
        // Binding comes after the content view so the ids can be found, and initUI comes after
        // binding because it reads the bound fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_vip);
        ButterKnife.bind(this);
        initUI();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window's own background is cleared. The width is the screen width minus
        // FileUtils.dpToPx(60), and the height wraps the content.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.width = SlimeApplication.instance.getResources().getDisplayMetrics().widthPixels
                - FileUtils.dpToPx(60.0f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initUI() {

        String price = "";
        // With the flag on, the price row shows, the button offers a subscription and back is
        // dimmed to half opacity. With it off, the price row is removed and back drops to 0.1
        // alpha.
        if (PropertyManager.getInstance().isAqEnabled()) {
            mViewVipPrice.setVisibility(View.VISIBLE);
            btn_subscribe.setText(R.string.vip_subscribe_now);
            btn_back.setAlpha(0.5f);
        } else {
            mViewVipPrice.setVisibility(View.GONE);
            btn_subscribe.setText(R.string.vip_try_for_free);
            btn_back.setAlpha(0.1f);
        }

        Property p = PropertyManager.getInstance().property;
        String pid = p.getIapVipAqPid(context);
        // The active pid picks the plan: a match with the weekly pid gives the weekly price, a
        // match with the monthly pid gives the monthly one, and any other value falls to the
        // yearly price. For example, a weekly match yields vWeekPrice, a space, then the
        // lowercased weekly billing string.
        if (pid.equals(p.getIapVipPid(context))) {
            price = p.vWeekPrice;
            price = price + " " + context.getString(R.string.vip_billed_weekly).toLowerCase();

        } else if (pid.equals(p.getIapVipMonthPid(context))) {
            price = p.vMonthPrice;
            price = price + " " + context.getString(R.string.vip_billed_monthly).toLowerCase();

        } else {
            price = p.vYearPrice;
            price = price + " " + context.getString(R.string.vip_billed_yearly).toLowerCase();
        }
        mVipPrice.setText(price);

        // The trial line is the same whichever plan was chosen.
        mVipPriceTrial.setText(context.getString(R.string.vip_try_3_days) + ", " + context.getString(R.string.vip_cancel_anytime));
    }

    @OnClick({R.id.btn_subscribe, R.id.btn_back, R.id.tv_eula, R.id.tv_privacy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_subscribe:
                if (listener != null) {
                    VipActivity vipActivity = activity();
                    // Purchase is requested with 9 when the host's sourceType is 8, and with 3
                    // otherwise.
                    VipActivity.purchaseFor(vipActivity, vipActivity.sourceType == 8 ? 9 : 3);
                }
                break;
            case R.id.btn_back:
                // The dialog closes first, then the host screen is replaced by starting
                // MainActivity and finishing the host.
                dismiss();
                if (listener != null) {
                    Activity vipActivity = activity();
                    vipActivity.startActivity(new Intent(vipActivity, MainActivity.class));
                    vipActivity.finish();
                }
                break;
            case R.id.tv_privacy:
                if (listener != null) {
                    VipActivity.openPrivacyFor(activity());
                }
                break;
            case R.id.tv_eula:
                if (listener != null) {
                    VipActivity.openEulaFor(activity());
                }
                break;
        }
    }

    // The VIP screen hosting this dialog, or null when shown elsewhere.
    public VipActivity activity(){
        if (context instanceof VipActivity) {
            return (VipActivity)context;
        }
        return null;
    }

    // Attached by the hosting activity; the buttons only act while one is set.
    public interface VipDialogListener {
    }

}
