/*
 * Routes one purchase result into PurchaseTracker's batching. Success queues the item in
 * pendingOrders and an error adds it to uploadedOrders; either way uploadBatch is called again
 * with the same callback slot to continue the batch.
 */
package app.manager;

import billing.ui.PurchaseItem;

public class LoadResultAdapter implements PurchaseTracker.PurchaseListener {
  public final PurchaseTracker owner;
  public final PurchaseTracker.UploadCallback slot;

  public LoadResultAdapter(PurchaseTracker owner, PurchaseTracker.UploadCallback slot) {
    this.owner = owner;
    this.slot = slot;
  }

  @Override
  public void onPurchaseSuccess(PurchaseItem purchaseItem) {
    owner.pendingOrders.add(purchaseItem);
    PurchaseTracker.uploadBatch(owner, slot);
  }

  @Override
  public void onPurchaseError(PurchaseItem result, int code, Exception e) {
    owner.uploadedOrders.add(result);
    PurchaseTracker.uploadBatch(owner, slot);
  }
}
