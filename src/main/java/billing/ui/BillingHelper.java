/*
 * Every public entry checks checkNotDisposed and then checkSetupDone, and each async operation
 * sits between flagStartAsync and flagEndAsync, so a second operation throws instead of
 * interleaving. queryInventory pages through owned subscriptions with the service's continuation
 * token and keeps only purchases whose signature verifies. queryInventoryAsync runs that query off
 * the main thread. launchPurchaseFlow saves the request code, listener and item type in fields for
 * the later activity result, and reports early failures through purchaseFailed. dispose unbinds
 * the connection and leaves the helper permanently unusable.
 */
package billing.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.List;

import common.util.FileUtils;

/**
 * Talks to Google Play's in-app billing service (API 3) for subscriptions. VipActivity binds the
 * service with serviceConn; BillingServiceConnection sets service and setupDone. One async operation
 * (a purchase or an inventory refresh) runs at a time.
 */
public class BillingHelper {
    /**
     * The application context, so the helper never keeps an activity alive; it supplies the
     * package name and the unbind call.
     */
    public Context context;
    public String publicKey;
    public String tag = "IabHelper";
    /**
     * Gates only logDebug; logInfo and logError always write.
     */
    public boolean debugLog = false;
    /**
     * Set true only by BillingServiceConnection once isBillingSupported answers 0; dispose clears
     * it.
     */
    public boolean setupDone = false;
    /**
     * Once true, nothing resets it, so every guarded call throws from then on.
     */
    public boolean disposed = false;
    public ServiceConnection serviceConn;
    /**
     * Null before connection, after disconnect and after dispose.
     */
    public IInAppBillingService service;
    /**
     * With asyncOperation, this holds the single running operation; its name appears in the error
     * that a second start throws.
     */
    public boolean asyncInProgress = false;
    public String asyncOperation = "";
    /**
     * This field and the two below are filled by launchPurchaseFlow just before checkout starts,
     * for whoever handles the activity result.
     */
    public int purchaseRequestCode;
    public PurchaseFinishedListener purchaseFinishedListener;
    public String expectedItemType;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    public void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone() {
        if (!setupDone) {
            logError("Illegal state: IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    public void flagStartAsync(String operation) {
        if (asyncInProgress) {
            // For example, calling queryInventoryAsync while a purchase is pending throws, naming
            // both "refresh inventory" and "launchPurchaseFlow".
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation ("
                    + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    public void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void logDebug(String msg) {
        if (debugLog) {
            Log.d(tag, msg);
        }
    }

    public void logInfo(String msg) {
        Log.i(tag, "In-app billing info: " + msg);
    }

    public void logError(String msg) {
        Log.e(tag, "In-app billing error: " + msg);
    }

    /**
     * Owned subscriptions, page by page; only purchases whose signature verifies against publicKey
     * enter the inventory. Sku details are not queried (nothing reads them), so the flag and the two
     * sku lists are not used.
     */
    public Inventory queryInventory(boolean querySkuDetails, List moreItemSkus, List moreSubsSkus) throws BillingException {
        // Disposal is checked first, so a disposed helper reports that rather than a missing
        // setup.
        checkNotDisposed();
        checkSetupDone();
        Inventory inv = new Inventory();
        String token = null;
        try {
            do {
                // Billing API version 3, subscription items only.
                Bundle owned = service.getPurchases(3, context.getPackageName(), "subs", token);
                int response = responseCode(owned);
                if (response != 0) {
                    throw new BillingException(response, "Error refreshing inventory (querying owned items).");
                }
                List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // If either list is missing, the whole query fails with -1002 and pages already
                // read are discarded.
                if (data == null || signatures == null) {
                    throw new BillingException(-1002, "Bundle returned from getPurchases() doesn't contain required fields.");
                }
                // Entry i of the data list is paired with entry i of the signature list.
                for (int i = 0; i < data.size(); i++) {
                    if (FileUtils.verifySignature(publicKey, data.get(i), signatures.get(i))) {
                        PurchaseItem purchase = new PurchaseItem("subs", data.get(i), signatures.get(i));
                        // Keyed by productId, so two purchases of one product leave only the later
                        // one.
                        inv.purchases.put(purchase.productId, purchase);
                    } else {
                        // A failed signature drops that purchase only; the query goes on.
                        logError("Purchase signature verification FAILED: " + data.get(i));
                    }
                }
                // A null or empty token ends the loop; any other token fetches the next page.
                token = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(token));
        } catch (RemoteException e) {
            // Service and parsing failures are both rethrown as BillingException with helper
            // codes, the cause attached.
            throw new BillingException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new BillingException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * Refreshes the inventory on a worker thread (InventoryRefreshTask); the listener is called on
     * the main thread.
     */
    public void queryInventoryAsync(QueryInventoryListener listener) {
        // Built before the checks; if a check throws, no thread starts and the async flag is
        // untouched.
        Handler handler = new Handler(Looper.getMainLooper());
        checkNotDisposed();
        checkSetupDone();
        // Flagged on the calling thread before the worker starts, so a second call made right
        // after throws at once.
        flagStartAsync("refresh inventory");
        // false and the two nulls mean no sku details are requested.
        new Thread(new InventoryRefreshTask(this, false, null, null, listener, handler)).start();
    }

    /**
     * Starts Play's checkout for a subscription; its outcome comes back to the activity's
     * onActivityResult under requestCode (see PurchaseFlow.handleActivityResult). A buy intent that
     * can't be had or sent is reported through the listener at once.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        checkNotDisposed();
        checkSetupDone();
        // The failure paths below end the flag through purchaseFailed; on success it stays set
        // while checkout is open.
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: subs");
            // payload is passed to the service as the purchase's developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "subs", payload);
            int response = responseCode(buyIntentBundle);
            if (response != 0) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                purchaseFailed(listener, new IabResult(response, "Unable to buy item"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Stored before sending, so they are in place whenever the activity result for
            // requestCode arrives.
            purchaseRequestCode = requestCode;
            purchaseFinishedListener = listener;
            expectedItemType = "subs";
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            purchaseFailed(listener, new IabResult(-1004, "Failed to send intent."));
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            purchaseFailed(listener, new IabResult(-1001, "Remote exception while starting purchase flow"));
        }
    }

    private void purchaseFailed(PurchaseFinishedListener listener, IabResult result) {
        // Ending the flag before the callback lets the listener start another operation from
        // inside it; a null listener only ends the flag.
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /** RESPONSE_CODE of a service answer; missing means OK, a Long is narrowed. */
    private int responseCode(Bundle b) {
        // An absent code counts as 0 (OK); a Long such as 7L becomes 7; any other non-Integer type
        // throws ClassCastException.
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        }
        if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return (Integer) o;
    }

    public void dispose() {
        logDebug("Disposing.");
        // Cleared first, so guarded calls fail from here on.
        setupDone = false;
        if (serviceConn != null) {
            logDebug("Unbinding from service.");
            context.unbindService(serviceConn);
        }
        disposed = true;
        serviceConn = null;
        service = null;
        purchaseFinishedListener = null;
    }

    /**
     * "code:description" of a billing service response (0..8) or of this helper's own results
     * (-1000..-1010).
     */
    public static String getResponseDesc(int code) {
        String[] service = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helper = ("-1000:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Worked: -1003 gives index 3, "-1003:Purchase signature verification failed"; -1020 gives
        // index 20, past the 11 entries, so "-1020:Unknown IAB Helper Error".
        if (code <= -1000) {
            int index = -1000 - code;
            return index < helper.length ? helper[index] : code + ":Unknown IAB Helper Error";
        }
        // Codes -999..-1 and 9 and up fall here as "code:Unknown", e.g. "12:Unknown".
        return code >= 0 && code < service.length ? service[code] : code + ":Unknown";
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * info is null whenever purchaseFailed reports a failure.
     */
    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, PurchaseItem info);
    }
}
