/*
 * Reports completed purchases to the server and records analytics about them. verifyOrder sends a
 * purchase's token, product ID and order ID to ComicApi.createOrder and logs the outcome. It then
 * tells a PurchaseListener whether the purchase counts as successful, and paid sources also get a
 * Facebook purchase event priced from PropertyManager. uploadBatch uses the sizes of the three
 * order lists to decide when a multi-order upload is complete, then hands the results to a
 * MultiOrderUploader.
 */
package app.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.selleno.wallpaper.model.Order;
import com.selleno.wallpaper.model.Property;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.ui.MultiOrderUploader;
import billing.ui.OrderUploadBase;
import billing.ui.PurchaseItem;
import app.network.ComicApi;
import app.network.ResultCallback;
import common.util.FileUtils;

public class PurchaseTracker
{
    public Context context;

    /**
     * The three lists are compared by size in uploadBatch: work counts as finished once uploaded
     * plus pending reaches the size of allOrders.
     */
    public List<PurchaseItem> pendingOrders = new ArrayList<>();
    public List<PurchaseItem> uploadedOrders = new ArrayList<>();
    public List<PurchaseItem> allOrders = new ArrayList<>();

    public PurchaseTracker(Context context)
    {
        this.context = context;
    }

    public interface PurchaseListener{
        void onPurchaseSuccess(PurchaseItem item);
        void onPurchaseError(PurchaseItem item, int result, Exception exception);
    }

    /**
     * Empty marker type; uploadBatch casts whatever it receives to MultiOrderUploader, so any
     * other implementation throws ClassCastException there.
     */
    public interface UploadCallback{}

    /**
     * source 0 skips the purchase analytics on success; any other value logs the source events and
     * a Facebook purchase. A null listener leaves only the logging.
     */
    public void verifyOrder(int source, final PurchaseItem item, final PurchaseListener listener)
    {
        ComicApi.getInstance().createOrder(item.purchaseToken, item.productId, item.orderId, new ResultCallback<Order>()
        {
            @Override public void onSuccess(Order result)
            {
                logUploadResult("success");

                if (listener != null)
                {
                    listener.onPurchaseSuccess(item);
                }

                //log facebook purchase
                if (source != 0)
                {
                    logVipSource(item.productId, source);
                    Property property = PropertyManager.getInstance().property;
                    // Price and content type come from the current Property for this product, and
                    // the amount is always reported with currency USD.
                    float price = property.getPriceOfSku(context, item.productId);
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_id", item.productId);
                    bundle.putInt("fb_num_items", 1);
                    bundle.putString("fb_content_type", property.getTypeOfSku(context, item.productId));
                    AppEventsLogger.newLogger(context).logPurchase(new BigDecimal(Double.valueOf(price)), Currency.getInstance("USD"), bundle);
                }
            }

            @Override public void onFailure()
            {
                logUploadResult("failed");
                if (listener != null)
                    listener.onPurchaseError(item, -1, new Exception("unknown"));
            }

            @Override public void onError(int code, String message)
            {
                logUploadResult("code=" + code + ",message=" + message);
                // Server code 2001 is handled like success: the listener gets onPurchaseSuccess,
                // but no source or Facebook events are logged.
                if (2001 == code)
                {
                    if (listener != null)
                        listener.onPurchaseSuccess(item);
                }
                else
                {
                    if (listener != null)
                    {
                        // A non-empty server message becomes the exception text; otherwise the
                        // text is "unknown", as in onFailure, which passes -1 as the result.
                        if (!TextUtils.isEmpty(message))
                        {
                            listener.onPurchaseError(item, code, new Exception(message));
                        }
                        else
                        {
                            listener.onPurchaseError(item, code, new Exception("unknown"));
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing until uploaded plus pending orders cover allOrders. With 3 orders, 2 uploaded
     * and 1 pending make 3, so it proceeds; 1 uploaded and 1 pending make 2, so it returns. Any
     * pending order sends both lists to the uploader; with none pending, each subscription SKU
     * logs a failure and the upload callback gets false.
     */
    public static void uploadBatch(PurchaseTracker tracker, UploadCallback callback)
    {
        int pendingCount = tracker.pendingOrders.size();
        if (tracker.uploadedOrders.size() + pendingCount >= tracker.allOrders.size())
        {
            if (tracker.pendingOrders.size() > 0)
                ((MultiOrderUploader) callback).onQueryInventoryFinished(tracker.pendingOrders, tracker.uploadedOrders);
            else
            {
                MultiOrderUploader uploader = (MultiOrderUploader) callback;
                // skus is cast unchecked, so each element must be a PurchaseItem or the loop
                // throws ClassCastException.
                for (PurchaseItem purchase : (List<PurchaseItem>) uploader.skus)
                {
                    if ("subs".equals(purchase.itemType))
                    {
                        uploader.manager.logBuyVipFailed("upload multi failed 2");
                    }
                }
                OrderUploadBase.PurchaseListener uploadListener = uploader.callback;
                if (uploadListener != null)
                {
                    uploadListener.onResult(false);
                }
            }
        }
    }

    public final void logUploadResult(String uploadResult)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("result", uploadResult);
        FileUtils.logEvent(context, "iap_upload_order_result", params);
    }

    /**
     * Always logs buy_vip_source first, then one period event chosen from the last dot-separated
     * segment of productId. For "a.b.c" only "c" is checked, against the month prefix and then the
     * year prefix, and anything matching neither is logged as week. A null productId throws inside
     * the try, so only the first event is sent.
     */
    public final void logVipSource(String productId, int source)
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", String.valueOf(source));
        FileUtils.logEvent(context, "buy_vip_source", params);
        try
        {
            String[] segments = productId.split("\\.");
            String lastSegment = segments[segments.length - 1];
            if (lastSegment.startsWith(Property.PREFIX_MONTH))
                FileUtils.logEvent(context, "buy_vip_source_month", params);
            else if (lastSegment.startsWith(Property.PREFIX_YEAR))
                FileUtils.logEvent(context, "buy_vip_source_year", params);
            else
                FileUtils.logEvent(context, "buy_vip_source_week", params);
        }
        catch (Exception e)
        {
        }
    }
}
