/*
 * Runs a blocking inventory query through BillingHelper, then hands the result and inventory to a
 * listener on the given Handler's thread. Failures arrive as the BillingException's result with a
 * null inventory.
 */
package billing.ui;

import android.os.Handler;

import java.util.List;

public class InventoryRefreshTask implements Runnable {
    public final BillingHelper helper;
    public final boolean checkSkuDetails;
    public final List skuList;
    public final List moreSkus;
    public final BillingHelper.QueryInventoryListener listener;
    public final Handler handler;


    public InventoryRefreshTask(BillingHelper billingHelper, boolean queryDetails, List skuList, List moreSkus, BillingHelper.QueryInventoryListener listener, Handler handler) {
        this.helper = billingHelper;
        this.checkSkuDetails = queryDetails;
        this.skuList = skuList;
        this.moreSkus = moreSkus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        Inventory localInventory = null;
        // Default result with code 0, kept only when queryInventory returns without throwing.
        IabResult result = new IabResult(0, "Inventory refresh successful.");

        try {
            localInventory = this.helper.queryInventory(this.checkSkuDetails, this.skuList, this.moreSkus);
        } catch (BillingException e) {
            result = e.result;
        }

        // Runs on success and failure alike, before the listener is posted.
        this.helper.flagEndAsync();
        // Nothing is posted once the helper is disposed or when no listener was given.
        if (!this.helper.disposed && this.listener != null) {
            // Copied into final locals so the anonymous Runnable can capture them.
            final IabResult finalResult = result;
            final Inventory inventory = localInventory;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    InventoryRefreshTask.this.listener.onQueryInventoryFinished(finalResult, inventory);
                }
            });
        }
    }
}
