/*
 * Stand-in for IGAWorks adbrix purchase reports, which no registry serves; it logs what it is given.
 */
package com.igaworks.adbrix;

import android.content.Context;
import android.util.Log;

import com.igaworks.IgawCommon;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

public class IgawAdbrix {
    public static void purchase(Context context, String orderId, IgawCommerceProductModel product,
            IgawCommerce.IgawPaymentMethod paymentMethod) {
        Log.i(IgawCommon.TAG, "purchase " + orderId + " " + product + " " + paymentMethod);
    }
}
