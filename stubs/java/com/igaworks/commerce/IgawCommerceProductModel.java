/*
 * Stand-in for IGAWorks' product record, which no registry serves; it only carries its values.
 */
package com.igaworks.commerce;

/**
 * create() joins all eight values, space-separated, into the text that toString() returns.
 */
public class IgawCommerceProductModel {
    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, double price, double discount,
            int quantity, IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category,
            IgawCommerceProductAttrModel attributes) {
        return new IgawCommerceProductModel(productId + " " + productName + " " + price + " " + discount + " "
                + quantity + " " + currency + " " + category + " " + attributes);
    }

    @Override
    public String toString() {
        return text;
    }
}
