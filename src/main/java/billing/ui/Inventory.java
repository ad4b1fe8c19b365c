/*
 * Stores SKU details and purchases in string-keyed maps, and reads purchases back by item type or
 * as a list.
 */
package billing.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    public Map<String, SkuDetails> skuDetails = new HashMap<>();
    public Map<String, PurchaseItem> purchases = new HashMap<>();

    /**
     * Result order follows HashMap iteration; no match gives an empty list.
     */
    public List<String> getSkusByType(String type) {
        List<String> skus = new ArrayList<>();
        for (PurchaseItem p : this.purchases.values()) {
            if (p.itemType.equals(type)) {
                skus.add(p.productId);
            }
        }

        return skus;

    }

    /**
     * A new list each call; the PurchaseItem objects inside are shared with the map.
     */
    public List<PurchaseItem> getAllPurchases() {
        return new ArrayList<>(this.purchases.values());
    }
}
