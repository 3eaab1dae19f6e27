/*
 * Stand-in for a store product's details (see IabHelper.java).
 */
package jp.co.moregames.InAppBilling.utils;

/**
 * Holds a product's sku, title, description and price strings, fixed at construction.
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    SkuDetails(String sku, String title, String description, String price) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
