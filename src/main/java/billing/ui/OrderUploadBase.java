/*
 * Shared base for purchase screens: builds a PurchaseTracker and a PurchaseFlow for the activity,
 * checks billing availability, logs purchase events through FileUtils.logEvent and refreshes the
 * user after a purchase. Results go back through the nested PurchaseListener as a single success
 * flag.
 */
package billing.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;
import java.util.Map;

import app.manager.PurchaseTracker;
import app.manager.UserManager;
import common.util.FileUtils;

public class OrderUploadBase {
    public Activity activity;
    public PurchaseFlow purchaseFlow;
    public PurchaseTracker iabHelper;

    public OrderUploadBase(Activity activity) {
        this.activity = activity;
        this.iabHelper = new PurchaseTracker(activity);
        this.purchaseFlow = new PurchaseFlow(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
    }

    public final boolean checkPlayServices(boolean silent) {
        // setupDone is written by SetupFinishedListener, so this returns true only after billing
        // setup succeeded.
        if (null != purchaseFlow && purchaseFlow.setupDone)
            return true;

        // Silent callers get false with no dialog or toast.
        if (silent) {
            return false;
        }

        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // The dialog path needs both an error status and one the user can resolve, plus a non-null
        // dialog; it still returns false.
        if (status != ConnectionResult.SUCCESS && GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, status, 2404);
            if (errorDialog != null) {
                errorDialog.show();
                return false;
            }
        }
        // Reached whenever no dialog was shown, including when Play services report SUCCESS but
        // billing setup has not finished.
        Toast.makeText(activity, "Google Play Service not available", Toast.LENGTH_SHORT).show();
        return false;
    }


    public static void notifySubscribeResult(OrderUploadBase manager, String result) {
        manager.logSubscribeResult(result);
    }

    /**
     * Each log method sends one event with a one-entry map under a fixed key.
     */
    public final void logBuyVipResult(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result_new", result);
        FileUtils.logEvent(activity, "buy_vip_result", map);
    }

    public final void logSubscribeResult(String result) {
        Map<String, String> map = new HashMap<>();
        map.put("result", result);
        FileUtils.logEvent(activity, "iap_subscribe_result", map);
    }

    public final void logBuyVipFailed(String error) {
        Map<String, String> map = new HashMap<>();
        map.put("type", error);
        FileUtils.logEvent(activity, "buy_vip_failed", map);
    }

    public final void refreshInventory(final PurchaseListener callback) {
        // The callback always receives true, whatever result the user refresh passes back.
        UserManager.getInstance().refreshUser(result -> {
            if (null != callback)
                callback.onResult(true);
        });
    }

    public static void showBusyToast(OrderUploadBase manager) {
        Toast.makeText(manager.activity, "Another purchase is in progress", Toast.LENGTH_SHORT).show();
    }

    public interface PurchaseListener {
        void onResult(boolean success);
    }
}
