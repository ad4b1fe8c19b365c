package billing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import java.util.Currency;

import app.analytics.events.Analytics;
import app.common.util.log.DebugLog;
import app.manager.PropertyManager;
import base.ui.dialog.alert.AlertDialogBuilder;

/* 支付结果的回调方法 */
public class PurchaseCallback implements BillingClient.PurchaseListener {

    public final OrderUploadBase helper;
    public final int requestCode;
    public final OrderUploadBase.Callback2 callback;
    public final String sku;

    public PurchaseCallback(OrderUploadBase helper, int requestCode, OrderUploadBase.Callback2 callback, String sku) {
        this.helper = helper;
        this.requestCode = requestCode;
        this.callback = callback;
        this.sku = sku;
    }

    @Override
    public void onPurchaseResult(BillingResult result, Purchase purchase) {

        // A -1005 result is not logged here. It is handled as a user cancel further down.
        if (result.response != -1005) {
            helper.logInfo(DebugLog.newBuilder("code:").append(result.response).append(", message:").append(result.message).toString());
        }
        if (result.isSuccess()) {
            helper.reportStatus("success");
            // The order is verified before the analytics event goes out. The callback is handed to
            // the finish listener, so it is not called directly on success.
            helper.purchaseTracker.verifyOrder(requestCode, purchase, new PurchaseFinishListener(helper, callback));
            /*
             * 发出Facebook等服务商的统计
             * */
            Activity context = helper.activity;
            String orderId = purchase.orderId;
            String productId = sku;
            // The price comes from the local sku price provider, not from the purchase. The event
            // currency is always fixed to USD.
            float price = PropertyManager.getInstance().skuPriceProvider.getPriceOfSku(context, productId);
            String currency = "USD";

            Bundle param = new Bundle();
            // An empty or null order id is left out of the bundle rather than sent as an empty
            // value.
            if (!TextUtils.isEmpty(orderId)) {
                param.putString("fb_order_id", orderId);
            }
            param.putString("fb_currency", currency);
            Analytics.getInstance(context).logger.logEvent("StartTrial", price, param);

        } else {
            // A cancel is still sent as a wishlist event with the sku price, so abandoned trials
            // can be counted.
            if (result.response == -1005) {
                /*
                 * 发出Facebook等服务商的统计
                 * */
                Activity context = helper.activity;
                String productId = sku;
                float price = PropertyManager.getInstance().skuPriceProvider.getPriceOfSku(context, productId);

                Bundle param = new Bundle();
                param.putString("fb_content", "try_cancel");
                param.putString("fb_currency", Currency.getInstance("USD").getCurrencyCode());
                /* 用户取消时以 fb_mobile_add_to_wishlist 事件上报 */
                Analytics.getInstance(context).logger.logEvent("fb_mobile_add_to_wishlist", price, param);

                helper.reportStatus("cancelled");

                Toast.makeText(helper.activity, "Cancelled", Toast.LENGTH_SHORT).show();
            } else if (result.response == -1002) {
                helper.reportStatus("bad response");

                helper.logError(DebugLog.newBuilder("buy code:").append(result.response).append(", message:").append(result.message).toString());

                AlertDialogBuilder builder = new AlertDialogBuilder(helper.activity);
                AlertController.AlertParams params = builder.params;
                params.mTitle = "Google Play Store Error";
                params.mMessage = "Maybe the permissions of Play Store is denied, please turn on the 'Start in background/Enable pop windows in background' permission or simply turn on all the permissions for Google Play Store.\n\n"
                        + "Example: In MIUI9, Please go to Settings->Apps->Google Play Store->Permission manager->Start in background.";
                DialogClickListener cancelListener = new DialogClickListener(helper);
                // All three params variables point at the same builder params object, so every
                // field lands in one dialog.
                AlertController.AlertParams negativeParams = builder.params;
                negativeParams.mNegativeButtonText = "Cancel";
                negativeParams.mNegativeButtonListener = cancelListener;
                RetryDialogListener retryListener = new RetryDialogListener(helper);
                AlertController.AlertParams positiveParams = builder.params;
                // The positive button text is empty, yet the retry listener is still attached to
                // it.
                positiveParams.mPositiveButtonText = "";
                positiveParams.mPositiveButtonListener = retryListener;
                builder.create().show();

            } else {
                helper.reportStatus("failed");
                Toast.makeText(helper.activity, "Subscribe failed", Toast.LENGTH_SHORT).show();

                helper.logError(DebugLog.newBuilder("subscribe code:").append(result.response).append(result.message).toString());
            }
            // Every failure path, including a cancel, reports false to a non-null callback.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
}
