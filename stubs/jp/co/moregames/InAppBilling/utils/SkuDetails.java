/*
 * Stand-in for the Play billing client's SkuDetails (not rebuilt here): a product's id, title,
 * description and price as the store gives them.
 */
package jp.co.moregames.InAppBilling.utils;

public class SkuDetails {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public SkuDetails(String sku, String title, String description, String price) {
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

    @Override
    public String toString() {
        return "SkuDetails:" + sku + " " + title + " " + price;
    }
}
