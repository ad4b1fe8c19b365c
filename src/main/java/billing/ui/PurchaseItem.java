package billing.ui;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the item type it was bought as and the fields of
 * its purchase data that the order upload sends to the server.
 */
public class PurchaseItem {
    public String itemType;
    public String orderId;
    public String productId;
    public String purchaseToken;

    public PurchaseItem(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        JSONObject o = new JSONObject(json);
        this.orderId = o.optString("orderId");
        this.productId = o.optString("productId");
        this.purchaseToken = o.optString("purchaseToken");
    }
}
