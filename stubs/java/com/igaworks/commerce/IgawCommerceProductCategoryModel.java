/*
 * Stand-in for IGAWorks' product category, which no registry serves.
 */
package com.igaworks.commerce;

/**
 * Wraps a category string that toString() returns unchanged.
 */
public class IgawCommerceProductCategoryModel {
    private final String category;

    private IgawCommerceProductCategoryModel(String category) {
        this.category = category;
    }

    public static IgawCommerceProductCategoryModel create(String category) {
        return new IgawCommerceProductCategoryModel(category);
    }

    @Override
    public String toString() {
        return category;
    }
}
