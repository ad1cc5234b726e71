/*
 * Stand-in for the Play billing client's Purchase (not rebuilt here): a paid purchase, which only a
 * test's own call makes.
 */
package jp.co.moregames.InAppBilling.utils;

public class Purchase {

    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    public Purchase(String orderId, String sku, String developerPayload, String originalJson, String signature) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + sku + " " + orderId;
    }
}
