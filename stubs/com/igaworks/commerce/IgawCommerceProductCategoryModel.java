/*
 * Stand-in for IGAWorks' product category model (not rebuilt here).
 */
package com.igaworks.commerce;

public class IgawCommerceProductCategoryModel {

    final String category;

    private IgawCommerceProductCategoryModel(String category) {
        this.category = category;
    }

    public static IgawCommerceProductCategoryModel create(String category) {
        return new IgawCommerceProductCategoryModel(category);
    }
}
