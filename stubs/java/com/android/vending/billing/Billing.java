/*
 * Stand-in for the store's billing service (Google Play in-app billing, not served): nothing is
 * sold, every purchase answers unpaid. Only a test sets paid, to make purchases go through.
 */
package com.android.vending.billing;

public class Billing {

    /** Set only by tests: true makes every purchase answer paid. */
    public static boolean paid = false;

    public interface Listener {
        void onPurchase(String productId, boolean success);
    }

    public static void purchase(String productId, Listener listener) {
        listener.onPurchase(productId, paid);
    }
}
