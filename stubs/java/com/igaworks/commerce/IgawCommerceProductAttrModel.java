/*
 * Stand-in for IGAWorks' product attributes, which no registry serves.
 */
package com.igaworks.commerce;

import java.util.Map;

public class IgawCommerceProductAttrModel {
    private final Map<String, String> attributes;

    public IgawCommerceProductAttrModel(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return String.valueOf(attributes);
    }
}
