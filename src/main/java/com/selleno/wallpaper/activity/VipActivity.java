/*
 * Subscription screen that plays promotional clips, sets up in-app billing, shows the price and
 * starts a subscription purchase. initViews chooses clips from the "source" extra and binds the
 * Play Store billing service; once setup succeeds it queries existing purchases. startPurchase
 * shows a blocking progress dialog, logs a checkout event and launches the subscription flow,
 * whose result comes back through onActivityResult. The screen closes when a BecomeVipMessage
 * arrives and the user is VIP. Sources 2 and 8 are prompt sources, which change how close, back
 * and success behave.
 */
package com.selleno.wallpaper.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import app.ui.BaseActivity;
import billing.ui.PurchaseFlow;
import billing.ui.IabResult;
import billing.ui.BillingServiceConnection;
import billing.ui.BillingHelper;
import billing.ui.OrderUploadBase;
import billing.ui.PurchaseCallback;
import billing.ui.PurchasesQueryCallback;
import billing.ui.SetupFinishedListener;
import app.util.Logger;
import app.manager.DeviceInfo;
import app.manager.EventBus;
import app.manager.PropertyManager;
import app.manager.UserManager;
import app.ui2.VipPurchaseListener;

import com.facebook.appevents.AppEventsLogger;
import com.selleno.comic.wallpaper.R;
import com.selleno.wallpaper.model.Property;
import com.selleno.wallpaper.model.message.BecomeVipMessage;
import com.selleno.wallpaper.view.VipDialog;
import com.selleno.wallpaper.view.WallpaperMultiPlayer;

import common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class VipActivity extends BaseActivity implements EventBus.EventListener {
    @BindView(R.id.vip_video)
    public WallpaperMultiPlayer mVipVideo;
    @BindView(R.id.vip_button)
    public Button mVipButton;
    @BindView(R.id.vip_button_close)
    public Button mVipButtonClose;
    @BindView(R.id.ll_services)
    public LinearLayout mLlServices;
    @BindView(R.id.vip_price_trial)
    public TextView mVipPriceTrial;
    @BindView(R.id.subscribe_info)
    public TextView mSubscribeInfo;
    @BindView(R.id.tv_privacy)
    public TextView mTvPrivacy;
    @BindView(R.id.cut_line)
    public View mCutLine;
    @BindView(R.id.tv_eula)
    public TextView mTvEula;
    @BindView(R.id.vip_price_view)
    public View mViewPrice;
    @BindView(R.id.vip_price)
    public TextView mVipPrice;
    @BindView(R.id.tips1)
    public TextView mTips1;
    @BindView(R.id.tips2)
    public TextView mTips2;
    @BindView(R.id.tips3)
    public TextView mTips3;

    /**
     * Launch source read from the "source" extra; it selects the clips in initViews and the prompt
     * behaviour through isPromptSource.
     */
    public int sourceType;

    /**
     * Created in initViews and null before then, which startPurchase and onActivityResult check
     * for; onDestroy clears only its helper.
     */
    public OrderUploadBase billingManager;
    public ProgressDialog progressDialog;
    public VipDialog vipDialog;
    public Logger logger = new Logger(VipActivity.class);

    /**
     * A context that is not an activity has no task to start into, so it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context ctx, int source) {
        Intent intent = new Intent(ctx, VipActivity.class);
        intent.putExtra("source", source);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
        // A missing extra falls back to 2, a prompt source.
        sourceType = getIntent().getIntExtra("source", 2);
        List<Uri> uriList = new ArrayList<>();
        // Sources 7, 6 and 5 each get one clip. Any other value, including the default 2, gets
        // three clips: slime, cartoon and wallpaper. The cartoon clip is replaced by its Aq
        // variant when that property is on. Example: source 8 plays slime, then cartoon or
        // cartoon_aq, then wallpaper.
        if (sourceType == 7) {
            uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.raw.vip_wallpaper));
        } else if (sourceType == 6) {
            if (PropertyManager.getInstance().isAqEnabled()) {
                uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + getPackageName() + "/" + R.raw.vip_cartoon_aq));
            } else {
                uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + getPackageName() + "/" + R.raw.vip_cartoon));
            }
        } else if (sourceType == 5) {
            uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.raw.vip_slime));
        } else {
            uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.raw.vip_slime));
            if (PropertyManager.getInstance().isAqEnabled()) {
                uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + getPackageName() + "/" + R.raw.vip_cartoon_aq));
            } else {
                uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + getPackageName() + "/" + R.raw.vip_cartoon));
            }
            uriList.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getPackageName() + "/" + R.raw.vip_wallpaper));
        }
        mVipVideo.setPlaylist(uriList);

        billingManager = new OrderUploadBase(this);
        OrderUploadBase manager = billingManager;
        // Runs when billing setup ends. On success it reads billingManager again, so a null field
        // at that moment skips the rest. It checks Play Services with true; when that fails the
        // listener gets false, otherwise owned purchases are queried for this source.
        PurchaseFlow.ResultCallback setupListener = result -> {
            if (result.isSuccess()) {
                logger.log();
                OrderUploadBase current = billingManager;
                if (current != null) {
                    int source = sourceType;
                    VipPurchaseListener purchaseListener = new VipPurchaseListener(this);
                    if (!current.checkPlayServices(true)) {
                        purchaseListener.onResult(false);
                    } else {
                        current.purchaseFlow.queryInventory(new PurchasesQueryCallback(current, purchaseListener, source, true));
                    }
                }
            } else {
                logger.log();
            }
        };

        // Bind the Play Store in-app billing service
        PurchaseFlow client = manager.purchaseFlow;
        BillingHelper iabHelper = client.helper;
        SetupFinishedListener setupHandler = new SetupFinishedListener(client, setupListener);
        // Setup is done here directly. It rejects a disposed helper or one that is already set up,
        // so it must run only once for each helper.
        iabHelper.checkNotDisposed();
        if (iabHelper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        if (iabHelper.debugLog) {
            Log.d(iabHelper.tag, "Starting in-app billing setup.");
        }
        // Assigned before bindService because this connection object passes the setup outcome to
        // setupHandler.
        iabHelper.serviceConn = new BillingServiceConnection(iabHelper, setupHandler);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Only the Play Store package is targeted. When it offers no matching service, setup fails
        // at once with code 3 through the same handler, so setupListener still runs.
        List<ResolveInfo> services = iabHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            iabHelper.context.bindService(serviceIntent, iabHelper.serviceConn, Context.BIND_AUTO_CREATE);
        } else {
            setupHandler.onSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }

        // Prompt sources show the close button at 80% opacity, and a positive fp hides it. With Sh
        // and Aq both off, it starts invisible and fades to 15% over 2000 ms after a 3000 ms
        // delay, so it reaches that level 5 s after opening.
        if (isPromptSource()) {
            mVipButtonClose.setAlpha(0.8f);
            if (PropertyManager.getInstance().property.fp > 0) {
                mVipButtonClose.setVisibility(View.GONE);
            } else {
                if (!PropertyManager.getInstance().isShEnabled() && !PropertyManager.getInstance().isAqEnabled()) {
                    mVipButtonClose.setAlpha(0.0f);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(mVipButtonClose, "alpha", 0.f, 0.15f);
                    alpha.setDuration(2000);
                    alpha.setStartDelay(3000);
                    alpha.start();
                }
            }
        }
        String text;
        Property property = PropertyManager.getInstance().property;
        // The product sold is always the Aq product id. Its price line defaults to yearly and
        // switches to weekly or monthly when that id equals the weekly or monthly product id.
        String sku = property.getIapVipAqPid(this);
        String price = property.vYearPrice;
        String billed = getString(R.string.vip_billed_yearly);

        if (sku.equals(property.getIapVipPid(this))) {
            billed = getString(R.string.vip_billed_weekly);
            price = property.vWeekPrice;
        } else if (sku.equals(property.getIapVipMonthPid(this))) {
            billed = getString(R.string.vip_billed_monthly);
            price = property.vMonthPrice;
        }
        billed = billed.toLowerCase();
        mVipPrice.setText(price + " " + billed);
        mVipPriceTrial.setText(getResources().getString(R.string.vip_try_3_days) + ", " + getResources().getString(R.string.vip_cancel_anytime));
        // With Sh and Aq both off, the price block is hidden and the button gets a two-line label:
        // a bold 20dp title over a 14dp line. The second group of spans starts at text.length() +
        // 1 to skip the newline. For a 5-character title, the spans cover [0,5) and [6,end).
        if (!PropertyManager.getInstance().isShEnabled() && !PropertyManager.getInstance().isAqEnabled()) {
            mViewPrice.setVisibility(View.GONE);
            text = getString(R.string.vip_try_for_free);
            String temp = text + "\n" + getString(R.string.vip_cancel_anytime);
            SpannableString spannableString = new SpannableString(temp);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(FileUtils.dpToPx(20.0F)), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlack)),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.NORMAL), text.length() + 1, temp.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(FileUtils.dpToPx(14.0F)), text.length() + 1, temp.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlack)),
                    text.length() + 1, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVipButton.setText(spannableString);
            mSubscribeInfo.setAlpha(0.3f);
            mTvPrivacy.setAlpha(0.3f);
            mCutLine.setAlpha(0.3f);
            mTvEula.setAlpha(0.3f);
        } else {
            // Otherwise the price block shows, the footer links are less faded (0.4 instead of
            // 0.3), and the button gets a single bold 20dp label.
            mViewPrice.setVisibility(View.VISIBLE);
            mVipButton.setText(getResources().getString(R.string.vip_subscribe_now));
            mSubscribeInfo.setAlpha(0.4f);
            mTvPrivacy.setAlpha(0.4f);
            mCutLine.setAlpha(0.4f);
            mTvEula.setAlpha(0.4f);
            text = getResources().getString(R.string.vip_subscribe_now);
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(FileUtils.dpToPx(20.0F)), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlack)),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVipButton.setText(spannableString);
        }

        // setFlags replaces every paint flag, so anti-aliasing has to be turned back on after the
        // underline is set.
        mTvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvPrivacy.getPaint().setAntiAlias(true);
        mTvEula.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvEula.getPaint().setAntiAlias(true);
        // Registered last; BecomeVipMessage handling starts from here, and onDestroy unregisters.
        EventBus.getInstance().register(this);
    }

    /**
     * Source 2 is what StartActivity passes when it routes here.
     */
    public final boolean isPromptSource() {
        return sourceType == 2 || sourceType == 8;
    }

    public final void startPurchase(int source) {
        // A user who is already VIP gets a toast and nothing else happens.
        if (UserManager.getInstance().isVip()) {
            Toast.makeText(this, getResources().getString(R.string.vip_already), Toast.LENGTH_SHORT).show();
            return;
        }
        if (billingManager == null) {
            return;
        }
        Property property = PropertyManager.getInstance().property;
        String sku = property.getIapVipAqPid(this);
        // The dialog is built once and reused. It cannot be cancelled, so it stays up until the
        // purchase listener or a BecomeVipMessage hides it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        OrderUploadBase manager = billingManager;
        // Only hides the progress dialog; the success flag is not used here.
        OrderUploadBase.PurchaseListener listener = new OrderUploadBase.PurchaseListener() {
            @Override
            public void onResult(boolean flag) {
                hideProgressDialog();
            }
        };
        Activity activity = manager.activity;
        Property purchaseProperty = PropertyManager.getInstance().property;
        // A checkout event with the product's price and type, one item and a fixed USD currency is
        // logged before Play Services is checked, so it is recorded even when the purchase cannot
        // start.
        float priceOfSku = purchaseProperty.getPriceOfSku(activity, sku);
        String typeOfSku = purchaseProperty.getTypeOfSku(activity, sku);
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", sku);
        bundle.putString("fb_content_type", typeOfSku);
        bundle.putInt("fb_num_items", 1);
        bundle.putInt("fb_payment_info_available", 1);
        bundle.putString("fb_currency", "USD");
        AppEventsLogger.newLogger(activity).logEvent("fb_mobile_initiated_checkout", priceOfSku, bundle);
        // Checks with false, unlike the true used in setup. On failure it logs "setup failed" and
        // hides the dialog through the listener. Otherwise it launches the subscription with the
        // device id as payload, and the result reaches PurchaseCallback through onActivityResult.
        if (!manager.checkPlayServices(false)) {
            manager.logBuyVipFailed("setup failed");
            listener.onResult(false);
        } else {
            String payload = DeviceInfo.getInstance().getDeviceId();
            manager.purchaseFlow.launchSubscription(sku, payload, new PurchaseCallback(manager, source, listener, sku));
        }
    }

    public final void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // The dialog is not dismissed while the activity is finishing.
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Close shows the VipDialog for prompt sources and finishes otherwise. Privacy and EULA open
     * WebViewActivity with type 0 and 1, the same as openPrivacy and openEula.
     */
    @OnClick({R.id.vip_button_close, R.id.vip_button, R.id.tv_privacy, R.id.tv_eula})
    public void onClick(View v) {
        Intent browser;
        switch (v.getId()) {
            case R.id.vip_button_close:
                if (isPromptSource()) {
                    showVipDialog();
                } else {
                    finish();
                }
                break;
            case R.id.vip_button:
                startPurchase(sourceType);
                break;
            case R.id.tv_privacy:
                browser = new Intent(this, WebViewActivity.class);
                browser.putExtra("type", 0);
                startActivity(browser);
                break;
            case R.id.tv_eula:
                browser = new Intent(this, WebViewActivity.class);
                browser.putExtra("type", 1);
                startActivity(browser);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears purchaseFinishedListener so that a late purchase result does not reach this
        // destroyed screen. It disposes the helper only when client.setupDone is set and prints
        // any failure. The finally block sets client.helper to null in every case.
        OrderUploadBase manager = billingManager;
        if (manager != null) {
            PurchaseFlow client = manager.purchaseFlow;
            BillingHelper iabHelper = client.helper;
            if (iabHelper != null) {
                iabHelper.purchaseFinishedListener = null;
                try {
                    if (client.setupDone) {
                        try {
                            iabHelper.dispose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    client.helper = null;
                }
            }
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingManager != null) {
            // Results from the purchase screen started by the billing flow are passed back to it
            // here.
            billingManager.purchaseFlow.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public final void openEula() {
        Intent browser = new Intent(this, WebViewActivity.class);
        browser.putExtra("type", 1);
        startActivity(browser);
    }

    public final void openPrivacy() {
        Intent browser = new Intent(this, WebViewActivity.class);
        browser.putExtra("type", 0);
        startActivity(browser);
    }

    /**
     * Static forwarders that let other classes start a purchase or open the privacy or EULA page
     * on a given instance.
     */
    public static void purchaseFor(VipActivity activity, int source) {
        activity.startPurchase(source);
    }

    public static void openPrivacyFor(VipActivity activity) {
        activity.openPrivacy();
    }

    public static void openEulaFor(VipActivity activity) {
        activity.openEula();
    }

    @Override
    public void prepareLayout() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onEvent(Object event) {
        // Other events are ignored. The dialog is hidden first; if the user is still not VIP, the
        // screen stays open. Prompt sources open MainActivity, since the start screen finishes
        // itself after launching this one with source 2.
        if (event instanceof BecomeVipMessage) {
            hideProgressDialog();
            if (!UserManager.getInstance().isVip()) {
                return;
            }
            if (this.isPromptSource()) {
                startActivity(new Intent(this, MainActivity.class));
            }
            Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Prompt sources never close on back. With Aq on, back shows the VipDialog; otherwise it
        // does nothing. Other sources use the default back behaviour.
        if (isPromptSource()) {
            if (PropertyManager.getInstance().isAqEnabled()) {
                showVipDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The dialog is created once, with a listener that overrides nothing, and is reused on later
     * calls.
     */
    public final void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new VipDialog(this);
            vipDialog.listener = new VipDialog.VipDialogListener() {
            };
        }
        vipDialog.show();
    }
}
