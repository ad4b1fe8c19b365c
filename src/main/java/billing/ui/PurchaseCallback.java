/*
 * Handles the outcome of a purchase flow for one SKU. It first logs the response. On success it
 * hands the purchase to the tracker for order verification and reports a StartTrial event with the
 * SKU's configured price to Facebook App Events. On failure it branches on the response code:
 * -1005 reports a wishlist event, logs a cancellation and shows a toast; -1002 logs and shows a
 * Play Store permission dialog; any other code logs and shows a failure toast. After every failure
 * the listener, if set, receives false; on success the listener is passed into SingleOrderUploader
 * instead of being called here.
 */
package billing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.appevents.AppEventsLogger;

import java.util.Currency;

import app.manager.PropertyManager;
import app.util.DebugLog;

/* 支付结果的回调方法 */
public class PurchaseCallback implements PurchaseFlow.PurchaseCallback {

    public final OrderUploadBase helper;
    public final int requestCode;
    public final OrderUploadBase.PurchaseListener callback;
    public final String sku;

    public PurchaseCallback(OrderUploadBase helper, int requestCode, OrderUploadBase.PurchaseListener callback, String sku) {
        this.helper = helper;
        this.requestCode = requestCode;
        this.callback = callback;
        this.sku = sku;
    }

    @Override
    public void onPurchaseResult(IabResult result, PurchaseItem purchase) {

        // Cancellation (-1005) is kept out of the buy-result log; the failure branch logs it as a
        // cancelled subscribe result instead.
        if (result.responseCode != -1005) {
            helper.logBuyVipResult(DebugLog.newBuilder("code:").append(result.responseCode).append(", message:").append(result.message).toString());
        }
        if (result.isSuccess()) {
            helper.logSubscribeResult("success");
            // The listener travels with the verification call inside SingleOrderUploader, so this
            // method never calls onResult on the success path.
            helper.iabHelper.verifyOrder(requestCode, purchase, new SingleOrderUploader(helper, callback));
            /*
             * 发出Facebook等服务商的统计
             * */
            Activity context = helper.activity;
            String orderId = purchase.orderId;
            String productId = sku;
            // The event value comes from the property settings for this SKU, not from the purchase
            // object.
            float price = PropertyManager.getInstance().property.getPriceOfSku(context, productId);
            // The currency is fixed rather than read from the purchase.
            String currency = "USD";

            Bundle param = new Bundle();
            // A null or empty order id is left out of the event parameters instead of being sent
            // as a blank value.
            if (!TextUtils.isEmpty(orderId)) {
                param.putString("fb_order_id", orderId);
            }
            param.putString("fb_currency", currency);
            AppEventsLogger.newLogger(context).logEvent("StartTrial", price, param);

        } else {
            if (result.responseCode == -1005) {
                /*
                 * 发出Facebook等服务商的统计
                 * */
                Activity context = helper.activity;
                String productId = sku;
                float price = PropertyManager.getInstance().property.getPriceOfSku(context, productId);

                Bundle param = new Bundle();
                param.putString("fb_content", "try_cancel");
                // Currency.getInstance returns the ISO code, so this sends the same "USD" string
                // that the success branch sends.
                param.putString("fb_currency", Currency.getInstance("USD").getCurrencyCode());
                /* 用户取消时以 fb_mobile_add_to_wishlist 事件上报 */
                AppEventsLogger.newLogger(context).logEvent("fb_mobile_add_to_wishlist", price, param);

                helper.logSubscribeResult("cancelled");

                Toast.makeText(helper.activity, "Cancelled", Toast.LENGTH_SHORT).show();
            } else if (result.responseCode == -1002) {
                helper.logSubscribeResult("bad response");

                helper.logBuyVipFailed(DebugLog.newBuilder("buy code:").append(result.responseCode).append(", message:").append(result.message).toString());

                AlertDialog.Builder builder = new AlertDialog.Builder(helper.activity);
                builder.setTitle("Google Play Store Error");
                builder.setMessage("Maybe the permissions of Play Store is denied, please turn on the 'Start in background/Enable pop windows in background' permission or simply turn on all the permissions for Google Play Store.\n\n"
                        + "Example: In MIUI9, Please go to Settings->Apps->Google Play Store->Permission manager->Start in background.");
                // Both buttons get listeners built from the same helper, and the positive button
                // has an empty label.
                DialogClickListener cancelListener = new DialogClickListener(helper);
                builder.setNegativeButton("Cancel", cancelListener);
                DialogClickListener retryListener = new DialogClickListener(helper);
                builder.setPositiveButton("", retryListener);
                builder.create().show();

            } else {
                helper.logSubscribeResult("failed");
                Toast.makeText(helper.activity, "Subscribe failed", Toast.LENGTH_SHORT).show();

                // Code and message are joined with no separator here; for example, code 6 with
                // message "x" gives "subscribe code:6x".
                helper.logBuyVipFailed(DebugLog.newBuilder("subscribe code:").append(result.responseCode).append(result.message).toString());
            }
            // All three failure branches reach this point, so the listener hears false exactly
            // once per failure; a null listener is allowed.
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
}
