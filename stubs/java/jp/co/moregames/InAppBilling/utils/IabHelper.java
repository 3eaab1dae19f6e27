/*
 * Stand-in for the in-app billing helper and the store behind it; the billing service is not
 * rebuilt. The store lists only the products that a test puts into it, and it answers unpaid:
 * launchPurchaseFlow starts the store's purchase screen for a result and answers nothing by
 * itself. A purchase is paid only when the activity gets RESULT_OK for that request code with
 * purchase data (purchaseData), which only a test delivers. Bought items stay in the inventory
 * until they are consumed. No signature is made or checked.
 */
package jp.co.moregames.InAppBilling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The store's purchase screen, started for a result with the sku and developer payload. */
    public static final String ACTION_PURCHASE = "jp.co.moregames.InAppBilling.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";
    /** The purchase data in a paid result: JSON with productId, developerPayload and orderId. */
    public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private static final String TAG = "IabHelper";
    private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debug;
    private boolean setUp;
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test call: the store lists this product. */
    public static void putProduct(String sku, String title, String description, String price) {
        products.put(sku, new SkuDetails(sku, title, description, price));
    }

    /** Test call: a paid purchase that the app never got to consume. */
    public static void putPurchase(String sku, String developerPayload, String orderId) throws JSONException {
        Purchase p = new Purchase(purchaseData(sku, developerPayload, orderId).getStringExtra(EXTRA_PURCHASE_DATA));
        owned.put(p.getSku(), p);
    }

    /** Test call: the data of a paid result, to deliver with RESULT_OK. */
    public static Intent purchaseData(String sku, String developerPayload, String orderId) throws JSONException {
        JSONObject o = new JSONObject().put("productId", sku).put("developerPayload", developerPayload).put("orderId", orderId);
        return new Intent().putExtra(EXTRA_PURCHASE_DATA, o.toString());
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setUp = true;
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    public void dispose() {
        setUp = false;
        purchaseListener = null;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!setUp) {
            throw new IabException("Billing helper is not set up.");
        }
        Inventory inventory = new Inventory();
        for (Purchase p : owned.values()) {
            inventory.addPurchase(p);
        }
        if (querySkuDetails) {
            // Details for the owned items and the asked-for ones that the store lists.
            Set<String> skus = new LinkedHashSet<String>(owned.keySet());
            if (moreSkus != null) {
                skus.addAll(moreSkus);
            }
            for (String sku : skus) {
                if (products.containsKey(sku)) {
                    inventory.addSkuDetails(products.get(sku));
                }
            }
        }
        return inventory;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed."), queryInventory(true, null));
                } catch (IabException e) {
                    listener.onQueryInventoryFinished(new IabResult(RESULT_ERROR, e.getMessage()), null);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku).putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The purchase screen's result. RESULT_OK with purchase data is a paid purchase; anything
     * else for the flow's request code is a failure. Returns false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        String json = data == null ? null : data.getStringExtra(EXTRA_PURCHASE_DATA);
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && json != null) {
            try {
                purchase = new Purchase(json);
            } catch (JSONException e) {
                Log.w(TAG, "bad purchase data: " + json);
            }
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            if (debug) {
                Log.d(TAG, "paid: " + json);
            }
            owned.put(purchase.getSku(), purchase);
            listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, consume(purchase));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase p : purchases) {
                    results.add(consume(p));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private static IabResult consume(Purchase purchase) {
        if (owned.remove(purchase.getSku()) == null) {
            return new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
        }
        return new IabResult(RESULT_OK, "Consumed " + purchase.getSku());
    }
}
