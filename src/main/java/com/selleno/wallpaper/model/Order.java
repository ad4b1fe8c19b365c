/*
 * Gson-mapped purchase record holding the transaction, product and order ids read from snake_case
 * JSON keys.
 */
package com.selleno.wallpaper.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Order {
    @SerializedName("transaction_id")
    public String transactionId;
    @SerializedName("product_id")
    public String productId;
    @SerializedName("order_id")
    public String orderId;
}
