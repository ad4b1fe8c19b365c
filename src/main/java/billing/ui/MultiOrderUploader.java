/*
 * Receives the outcome of uploading several purchases: any failure reports false to the callback,
 * and a full success refreshes the user before reporting true.
 */
package billing.ui;

import java.util.List;

import app.manager.PurchaseTracker;

public class MultiOrderUploader implements PurchaseTracker.UploadCallback {
    public final OrderUploadBase manager;
    public final List skus;
    public final OrderUploadBase.PurchaseListener callback;

    public MultiOrderUploader(OrderUploadBase activity, OrderUploadBase.PurchaseListener callback, List skus) {
        this.manager = activity;
        this.callback = callback;
        this.skus = skus;
    }

    public void onQueryInventoryFinished(List<PurchaseItem> uploadSuccess, List<PurchaseItem> uploadFailed) {
        for (PurchaseItem purchase : uploadFailed) {
            if ("subs".equals(purchase.itemType)) {
                // The string concatenates to "upload multi failed 1"; one event is logged per
                // failed "subs" item.
                this.manager.logBuyVipFailed("upload multi failed " + 1);
            }
        }

        // Counts all failed items, not only subscriptions.
        if (uploadFailed.size() > 0) {
            if (null != this.callback)
                this.callback.onResult(false);
        } else {
            // every order was uploaded; refresh the user's state
            this.manager.refreshInventory(this.callback);
        }
    }
}
