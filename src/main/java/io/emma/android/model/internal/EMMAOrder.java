package io.emma.android.model.internal;

import io.emma.android.controllers.EMMAKeysController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A purchase being built: order data, discount coupon, currency and products. toMap gives the
 * keys merged into the addpurchase request.
 */
public class EMMAOrder {

    private final String orderId;
    private final String customerId;
    private final float discountAmount;
    private final String discountName;
    private final String discountCode;
    private final Map<String, String> extraFields;
    private final List<Map<String, Object>> products = new ArrayList<>();
    private String currency;

    public EMMAOrder(String orderId, String customerId, float discountAmount, String discountName, String discountCode, Map<String, String> extraFields) {
        this.orderId = orderId;
        this.customerId = customerId;
        this.discountAmount = discountAmount;
        this.discountName = discountName;
        this.discountCode = discountCode;
        this.extraFields = extraFields;
    }

    public void addProduct(String productId, String productName, float quantity, float price, Map<String, String> extraFields) {
        Map<String, Object> product = new HashMap<>();
        // Extras go first so the product keys cannot be overwritten by them.
        putAll(product, extraFields);
        putIfNotNull(product, "product_id", productId);
        putIfNotNull(product, "product_name", productName);
        product.put("quantity", quantity);
        product.put("price", price);
        products.add(product);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Order keys: orderid, customerid, currency, cupon (discount code), discount_name,
     * discount_amount, products (list of {product_id, product_name, quantity, price, extras...})
     * plus the order extras. Null values are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        putAll(map, extraFields);
        putIfNotNull(map, EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.ORDER_ID), orderId);
        putIfNotNull(map, EMMAKeysController.getInstance().getKey(EMMAKeysController.ServerKey.CUSTOMER_ID), customerId);
        putIfNotNull(map, "currency", currency);
        putIfNotNull(map, "cupon", discountCode);
        putIfNotNull(map, "discount_name", discountName);
        map.put("discount_amount", discountAmount);
        map.put("products", products);
        return map;
    }

    private static void putAll(Map<String, Object> map, Map<String, String> extras) {
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                putIfNotNull(map, entry.getKey(), entry.getValue());
            }
        }
    }

    private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (key != null && value != null) {
            map.put(key, value);
        }
    }
}
