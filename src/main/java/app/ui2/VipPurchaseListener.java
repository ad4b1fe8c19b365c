/*
 * Purchase listener for the VIP screen; it builds a message with the restore result and calls the
 * activity's logger, and takes no other action.
 */
package app.ui2;

import billing.ui.OrderUploadBase;
import com.selleno.wallpaper.activity.VipActivity;

public class VipPurchaseListener implements OrderUploadBase.PurchaseListener {
    public final VipActivity activity;

    public VipPurchaseListener(VipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean b) {
        final String message = "startRestore onPurchaseOwned: " + b;
        activity.logger.debug();
    }
}
