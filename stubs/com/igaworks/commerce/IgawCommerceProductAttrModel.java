/*
 * Stand-in for IGAWorks' product attributes model (not rebuilt here).
 */
package com.igaworks.commerce;

import java.util.HashMap;

public class IgawCommerceProductAttrModel {

    final HashMap<String, String> attributes;

    public IgawCommerceProductAttrModel(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }
}
