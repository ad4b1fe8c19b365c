/*
 * Drives subscription purchases and inventory queries through a BillingHelper built from the
 * activity and a public key. launchSubscription starts the purchase with request code 1010; the
 * activity must then pass its result to handleActivityResult, which parses the returned intent,
 * verifies the signature and reports to the helper's purchaseFinishedListener. queryInventory
 * forwards the helper's asynchronous result to a PurchasesListener. setupDone is set by
 * SetupFinishedListener and read by OrderUploadBase.checkPlayServices.
 */
package billing.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import common.util.FileUtils;

public class PurchaseFlow {
    public BillingHelper helper;
    public Activity activity;
    /**
     * False until a setup callback reports success; a later failed setup sets it back to false.
     */
    public boolean setupDone = false;

    public PurchaseFlow(Activity activity, String publicKey) {

        this.activity = activity;
        this.helper = new BillingHelper(this.activity, publicKey);
    }


    /**
     * A null developerPayload is sent as an empty string.
     */
    public void launchSubscription(String sku, String developerPayload, final PurchaseCallback callback) {
        try {
            // 1010 must match the check at the top of handleActivityResult, or the purchase result
            // is never processed.
            helper.launchPurchaseFlow(activity, sku, 1010, new BillingHelper.PurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, PurchaseItem purchase) {
                    if (null != callback) {
                        callback.onPurchaseResult(result, purchase);
                    }
                }
            }, developerPayload == null ? "" : developerPayload);
        } catch (Exception e) {
            // Any exception from launching, whatever its cause, logs three events, shows the
            // "Another purchase is in progress" toast and reports false to the caller's
            // PurchaseListener.
            e.printStackTrace();

            // the purchase flow could not be started: report a failed subscription
            if (null != callback) {
                // callback must be a billing.ui.PurchaseCallback here, or the cast throws from inside
                // this handler.
                billing.ui.PurchaseCallback subscribeCallback = (billing.ui.PurchaseCallback) callback;
                // Events go out in this order: buy_vip_result "progress", buy_vip_failed, then
                // iap_subscribe_result.
                subscribeCallback.helper.logBuyVipResult("progress");
                subscribeCallback.helper.logBuyVipFailed("subscribe onIabPurchaseProgressException");
                OrderUploadBase.notifySubscribeResult(subscribeCallback.helper, "onIabPurchaseProgressException");
                OrderUploadBase.showBusyToast(subscribeCallback.helper);
                OrderUploadBase.PurchaseListener listener = subscribeCallback.callback;
                if (null != listener) {
                    listener.onResult(false);
                }
            }
        }
    }


    /**
     * Returns at once; the inventory arrives later through the helper's listener, and only a
     * non-null callback is called.
     */
    public void queryInventory(final PurchasesListener callback) {

        try {

            helper.queryInventoryAsync(new BillingHelper.QueryInventoryListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (null != callback) {
                        callback.onQueryInventoryFinished(result, inv);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            if (null != callback) {
                // callback must be a PurchasesQueryCallback here, or the cast throws.
                PurchasesQueryCallback queryCallback = (PurchasesQueryCallback) callback;
                // Callers flagged inAppOnly get no toast, but still receive false.
                if (!queryCallback.inAppOnly) {
                    OrderUploadBase.showBusyToast(queryCallback.helper);
                }
                OrderUploadBase.PurchaseListener listener = queryCallback.callback;
                if (null != listener) {
                    listener.onResult(false);
                }
            }
        }
    }

    /**
     * Past the request-code checks, each branch reports exactly one result to
     * helper.purchaseFinishedListener when one is set, except an unexpected RESPONSE_CODE type,
     * which throws instead.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1010) {
            return;
        }
        if (null != this.helper) {
            // Handles the result only when the helper's stored purchaseRequestCode is also 1010.
            if (requestCode == this.helper.purchaseRequestCode) {
                this.helper.checkSetupDone();
                this.helper.logDebug("handleActivityResult");
                // Done before any branch reports, on every path past the checks above.
                this.helper.flagEndAsync();
                IabResult result;
                // Null data is reported as code -1002 with no purchase.
                if (data == null) {
                    this.helper.logError("Null data in IAB activity result.");
                    result = new IabResult(-1002, "Null data in IAB result");
                    if (null != this.helper.purchaseFinishedListener) {
                        this.helper.purchaseFinishedListener.onIabPurchaseFinished(result, (PurchaseItem) null);
                    }

                } else {
                    // RESPONSE_CODE may be missing or arrive as an Integer or a Long
                    Object responseCodeValue = data.getExtras().get("RESPONSE_CODE");
                    int responseCode;
                    // A missing code is taken as 0, so the activity's resultCode alone decides
                    // between success, cancel and unknown.
                    if (responseCodeValue == null) {
                        this.helper.logError("Intent with no response code, assuming OK (known issue)");
                        responseCode = 0;
                    } else if (responseCodeValue instanceof Integer) {
                        responseCode = (Integer) responseCodeValue;
                    } else if (responseCodeValue instanceof Long) {
                        // The Long is narrowed to int; a value such as 7L becomes 7, while one
                        // beyond the int range keeps only its low 32 bits.
                        responseCode = (int) ((Long) responseCodeValue).longValue();
                    } else {
                        this.helper.logError("Unexpected type for intent response code.");
                        this.helper.logError(responseCodeValue.getClass().getName());
                        // Any other type, such as a String, ends the call with this exception and
                        // no listener is told.
                        throw new RuntimeException("Unexpected type for intent response code: " + responseCodeValue.getClass().getName());
                    }
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    boolean verified;
                    // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED, so this branch needs
                    // both the activity and billing to report success.
                    if (resultCode == -1 && responseCode == 0) {
                        if (this.helper.debugLog) {
                            Log.d(this.helper.tag, "Successful resultcode from purchase activity.");
                        }

                        this.helper.logInfo("Purchase data: " + purchaseData);
                        this.helper.logInfo("Data signature: " + dataSignature);
                        this.helper.logInfo("Extras: " + data.getExtras());
                        this.helper.logInfo("Expected item type: " + this.helper.expectedItemType);
                        // Both extras are required; if either is null the result is code -1008.
                        if (purchaseData != null && dataSignature != null) {
                            PurchaseItem purchase;
                            try {
                                // The helper's expectedItemType is passed in with the raw JSON and
                                // signature; a parse failure throws JSONException into the catch
                                // below.
                                purchase = new PurchaseItem(this.helper.expectedItemType, purchaseData, dataSignature);
                                String sku = purchase.productId;
                                // Verification runs on the original purchaseData string with
                                // helper.publicKey, after parsing, so a parsed item is available
                                // to report even when the check fails.
                                verified = FileUtils.verifySignature(helper.publicKey, purchaseData, dataSignature);
                                if (!verified) {
                                    this.helper.logError("Purchase signature verification FAILED for sku " + sku);
                                    // Unlike the other failures, this one hands the listener the
                                    // parsed purchase along with code -1003.
                                    result = new IabResult(-1003, "Signature verification failed for sku " + sku);
                                    if (null != this.helper.purchaseFinishedListener) {
                                        this.helper.purchaseFinishedListener.onIabPurchaseFinished(result, purchase);
                                    }

                                    // Returning here stops the success report below.
                                    return;
                                }

                                if (this.helper.debugLog) {
                                    Log.d(this.helper.tag, "Purchase signature successfully verified.");
                                }
                            } catch (JSONException e) {
                                this.helper.logError("Failed to parse purchase data.");
                                e.printStackTrace();
                                result = new IabResult(-1002, "Failed to parse purchase data.");
                                if (null != this.helper.purchaseFinishedListener) {
                                    this.helper.purchaseFinishedListener.onIabPurchaseFinished(result, (PurchaseItem) null);
                                }

                                return;
                            }

                            // Reached only when parsing and verification both succeeded; the
                            // result has code 0, so isSuccess() is true.
                            if (null != this.helper.purchaseFinishedListener) {
                                IabResult iabResult = new IabResult(0, "Success");
                                this.helper.purchaseFinishedListener.onIabPurchaseFinished(iabResult, purchase);
                            }

                            return;
                        } else {
                            // Example: RESULT_OK with code 0 but no INAPP_DATA_SIGNATURE extra
                            // ends here.
                            this.helper.logError("BUG: either purchaseData or dataSignature is null.");
                            this.helper.logInfo("Extras: " + data.getExtras().toString());
                            result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                            if (null != this.helper.purchaseFinishedListener) {
                                this.helper.purchaseFinishedListener.onIabPurchaseFinished(result, (PurchaseItem) null);
                            }

                            return;
                        }
                    } else if (resultCode == -1) {
                        this.helper.logInfo("Result code was OK but in-app billing response was not OK: " + BillingHelper.getResponseDesc(responseCode));
                        if (null != this.helper.purchaseFinishedListener) {
                            result = new IabResult(responseCode, "Problem purchashing item.");
                            this.helper.purchaseFinishedListener.onIabPurchaseFinished(result, (PurchaseItem) null);
                        }
                    } else if (resultCode == 0) {
                        this.helper.logInfo("Purchase canceled - Response: " + BillingHelper.getResponseDesc(responseCode));
                        result = new IabResult(-1005, "User canceled.");
                        if (null != this.helper.purchaseFinishedListener) {
                            this.helper.purchaseFinishedListener.onIabPurchaseFinished(result, (PurchaseItem) null);
                        }
                    } else {
                        // Any other resultCode is reported as -1006.
                        this.helper.logError("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + BillingHelper.getResponseDesc(responseCode));
                        result = new IabResult(-1006, "Unknown purchase response.");
                        if (null != this.helper.purchaseFinishedListener) {
                            this.helper.purchaseFinishedListener.onIabPurchaseFinished(result, (PurchaseItem) null);
                        }
                    }

                }
            }
        }
    }


    public interface PurchaseCallback {
        /**
         * @param result   购买结果
         * @param purchase 如果result.isSuccess()，purchase非空
         */
        void onPurchaseResult(IabResult result, PurchaseItem purchase);
    }

    /**
     * Takes a single result; SetupFinishedListener uses it to report setup.
     */
    public interface ResultCallback {
        void onResult(IabResult result);
    }

    /**
     * Receives what the helper's inventory query passes on, unchanged.
     */
    public static interface PurchasesListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);

    }


}
