/*
 * Stand-in for Fabric's Answers (not served): events are written to the log with their attributes.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "custom " + event.name + " " + event.attributes);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "purchase " + event.attributes);
    }
}
