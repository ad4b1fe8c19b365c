package billing.ui;

/**
 * Details of one sku, keyed by sku in Inventory.skuDetails. Nothing queries or reads them yet.
 */
public class SkuDetails {
}
