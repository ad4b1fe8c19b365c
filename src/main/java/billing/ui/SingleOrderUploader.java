/*
 * Reacts to a single purchase upload: success refreshes the user for subscriptions, and errors
 * report false to the callback.
 */
package billing.ui;

import app.manager.PurchaseTracker;

public class SingleOrderUploader implements PurchaseTracker.PurchaseListener {
    public final OrderUploadBase manager;
    public final OrderUploadBase.PurchaseListener callback;

    public SingleOrderUploader(OrderUploadBase activity, OrderUploadBase.PurchaseListener callback) {
        this.manager = activity;
        this.callback = callback;
    }

    @Override
    public void onPurchaseSuccess(PurchaseItem purchase) {
        // Non-subscription purchases get no callback at all on success.
        if ("subs".equals(purchase.itemType)) {
            this.manager.refreshInventory(this.callback);
        }
    }

    @Override
    public void onPurchaseError(PurchaseItem purchase, int errorCode, Exception e) {
        if ("subs".equals(purchase.itemType)) {
            // The failure event is logged for subscriptions only, but false is reported for every
            // item type.
            this.manager.logBuyVipFailed("upload code:" + errorCode + ", exception:" + e.getMessage());
        }
        if (null != this.callback) {
            this.callback.onResult(false);
        }
    }
}
