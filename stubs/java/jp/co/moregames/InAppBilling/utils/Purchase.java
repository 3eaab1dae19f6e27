/*
 * Stand-in for a store purchase (see IabHelper.java): read from the store's purchase data, a JSON
 * object with productId, developerPayload and orderId. No signature is made.
 */
package jp.co.moregames.InAppBilling.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String sku;
    private final String developerPayload;
    private final String orderId;

    Purchase(String originalJson) throws JSONException {
        JSONObject o = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.sku = o.getString("productId");
        this.developerPayload = o.optString("developerPayload");
        this.orderId = o.optString("orderId");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
