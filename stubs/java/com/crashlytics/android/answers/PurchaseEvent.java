/*
 * Stand-in for Fabric Answers' PurchaseEvent (not served): a purchase with its attributes.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each setter stores its value under a fixed key, or the caller's key, in one insertion-ordered
 * map and returns this, so calls chain.
 */
public class PurchaseEvent {

    final Map<String, Object> attributes = new LinkedHashMap<>();

    public PurchaseEvent putItemPrice(BigDecimal price) {
        attributes.put("itemPrice", price);
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        attributes.put("currency", currency);
        return this;
    }

    public PurchaseEvent putItemName(String name) {
        attributes.put("itemName", name);
        return this;
    }

    public PurchaseEvent putItemType(String type) {
        attributes.put("itemType", type);
        return this;
    }

    public PurchaseEvent putItemId(String id) {
        attributes.put("itemId", id);
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        attributes.put("success", success);
        return this;
    }

    public PurchaseEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
