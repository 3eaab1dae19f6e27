/*
 * Stand-in for Chartboost's purchase tracking, which no registry serves; it logs what it is given.
 */
package com.chartboost.sdk.Tracking;

import android.util.Log;

public class CBAnalytics {
    public static void trackInAppGooglePlayPurchaseEvent(String title, String description, String price,
            String currency, String productID, String purchaseData, String purchaseSignature) {
        Log.i("CBAnalytics", "purchase " + productID + " " + title + " " + description + " " + price + " "
                + currency + " " + purchaseData + " " + purchaseSignature);
    }
}
