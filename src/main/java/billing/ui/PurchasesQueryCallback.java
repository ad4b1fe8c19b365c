/*
 * Handles the result of querying existing purchases. A failed query reports false and an empty
 * inventory reports true, and in both cases the method returns early. Otherwise each purchase is
 * sent for verification again. A single purchase uses SingleOrderUploader. Several purchases share
 * one MultiOrderUploader, after the tracker's pending, uploaded and all-order lists are reset so
 * that allOrders holds exactly this batch.
 */
package billing.ui;

import java.util.List;

import app.manager.LoadResultAdapter;
import app.manager.PurchaseTracker;

/* 查询已有订单并重新校验；没有订单时直接回调成功 */
public class PurchasesQueryCallback implements PurchaseFlow.PurchasesListener {

    public final OrderUploadBase helper;
    public final OrderUploadBase.PurchaseListener callback;
    public final int requestCode;
    public final boolean inAppOnly;

    public PurchasesQueryCallback(OrderUploadBase helper, final OrderUploadBase.PurchaseListener callback, int requestCode, boolean inAppOnly) {
        this.helper = helper;
        this.callback = callback;
        this.requestCode = requestCode;
        this.inAppOnly = inAppOnly;
    }

    @Override
    public void onQueryInventoryFinished(IabResult billingResult, Inventory purchasesResult) {
        if (!billingResult.isSuccess()) {
            // query failed
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        List<PurchaseItem> purchasesList = purchasesResult.getAllPurchases();
        if (purchasesList.size() == 0) {
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }

        // verify purchase again
        if (purchasesList.size() == 1) {
            helper.iabHelper.verifyOrder(requestCode, purchasesList.get(0), new SingleOrderUploader(helper, callback));
        } else {
            PurchaseTracker tracker = helper.iabHelper;
            MultiOrderUploader uploader = new MultiOrderUploader(helper, callback, purchasesList);
            // Clearing and refilling happen before the first verifyOrder call, so the tracker's
            // lists hold only this batch from the first verification on.
            tracker.pendingOrders.clear();
            tracker.uploadedOrders.clear();
            tracker.allOrders.clear();
            tracker.allOrders.addAll(purchasesList);
            for (PurchaseItem purchase : purchasesList) {
                // Each result passes through a LoadResultAdapter wrapping the tracker and the
                // shared uploader.
                tracker.verifyOrder(requestCode, purchase, new LoadResultAdapter(tracker, uploader));
            }
        }
    }
}
