/*
 * Stand-in for IGAWorks' product model (not rebuilt here): a product as a purchase reports it.
 */
package com.igaworks.commerce;

public class IgawCommerceProductModel {

    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    public static IgawCommerceProductModel create(String productId, String productName, Double price,
            Double discount, Integer quantity, IgawCommerce.Currency currency,
            IgawCommerceProductCategoryModel category, IgawCommerceProductAttrModel attributes) {
        return new IgawCommerceProductModel(productId + " " + productName + " " + price + " " + discount + " x"
                + quantity + " " + currency + " " + category.category + " " + attributes.attributes);
    }

    @Override
    public String toString() {
        return text;
    }
}
