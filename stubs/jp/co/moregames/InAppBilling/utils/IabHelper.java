/*
 * Stand-in for the Play billing client's IabHelper (not rebuilt here). It answers unpaid: setup
 * succeeds, the inventory holds no purchase, and a purchase flow (the store's purchase screen,
 * started for a result under the flow's request code) ends in a failure result when that result
 * comes back through handleActivityResult. Product details come from the catalogue: the JSON file
 * named by the system property "billing.catalogue" (an array of {"productId", "title",
 * "description", "price"}), or a test's own call to addTestSkuDetails. A paid purchase exists only
 * where a test's own call made it (payTestPurchaseFlow, addTestPurchase); it is owned until it is
 * consumed. No signature is checked here: no key is made, and nothing else is ever paid. Setup,
 * inventory and consume answers are posted to the main looper.
 */
package jp.co.moregames.InAppBilling.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    public static final String ACTION_PURCHASE = "jp.co.moregames.InAppBilling.PURCHASE";

    private static Map<String, SkuDetails> catalogue;
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static final Map<String, String> paidOrderIds = new LinkedHashMap<String, String>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;
    private int flowRequestCode;
    private String flowSku;
    private String flowPayload;
    private OnIabPurchaseFinishedListener flowListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests: a product that the catalogue holds from now on. */
    public static void addTestSkuDetails(SkuDetails details) {
        catalogue().put(details.getSku(), details);
    }

    /** For tests: the next purchase flow for this product that comes back RESULT_OK is paid under this order id. */
    public static void payTestPurchaseFlow(String sku, String orderId) {
        paidOrderIds.put(sku, orderId);
    }

    /** For tests: a paid purchase that the store holds (owned, not consumed yet). */
    public static void addTestPurchase(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    private static synchronized Map<String, SkuDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<String, SkuDetails>();
            String file = System.getProperty("billing.catalogue", "");
            if (!file.isEmpty()) {
                try {
                    JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        addTestSkuDetails(new SkuDetails(item.getString("productId"), item.getString("title"),
                                item.getString("description"), item.getString("price")));
                    }
                } catch (IOException | org.json.JSONException e) {
                    throw new IllegalStateException("billing catalogue " + file + ": " + e, e);
                }
            }
        }
        return catalogue;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        setupDone = true;
        // Always OK here, unlike Play billing, whose setup can fail, for instance when billing is
        // unavailable.
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The query runs on the main looper here; Play's IabHelper runs it on a thread of its own
        // and posts only the answer.
        handler.post(new Runnable() {
            public void run() {
                try {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                            queryInventory(true, null));
                } catch (IabException e) {
                    listener.onQueryInventoryFinished(e.getResult(), null);
                }
            }
        });
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (!setupDone || disposed) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing is not set up."));
        }
        Inventory inventory = new Inventory();
        List<String> skus = new ArrayList<String>();
        for (Purchase purchase : owned.values()) {
            inventory.addPurchase(purchase);
            skus.add(purchase.getSku());
        }
        if (moreSkus != null) skus.addAll(moreSkus);
        if (querySkuDetails) {
            for (String sku : skus) {
                SkuDetails details = catalogue().get(sku);
                if (details != null) inventory.addSkuDetails(details);
            }
        }
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        flowRequestCode = requestCode;
        flowSku = sku;
        flowPayload = extraData;
        flowListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    /** The end of the purchase flow started under requestCode (true); false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (flowListener == null || requestCode != flowRequestCode) return false;
        OnIabPurchaseFinishedListener listener = flowListener;
        flowListener = null;
        String orderId = resultCode == Activity.RESULT_OK ? paidOrderIds.remove(flowSku) : null;
        if (orderId == null) {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unpaid: no purchase was made.");
            System.out.println("billing: purchase flow for " + flowSku + " ended: " + result);
            listener.onIabPurchaseFinished(result, null);
            return true;
        }
        Purchase purchase = new Purchase(orderId, flowSku, flowPayload, "{\"orderId\":\"" + orderId + "\",\"productId\":\""
                + flowSku + "\",\"developerPayload\":\"" + flowPayload + "\"}", "");
        addTestPurchase(purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                consume(purchase);
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    consume(purchase);
                    results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    private static void consume(Purchase purchase) {
        owned.remove(purchase.getSku());
    }

    public void dispose() {
        disposed = true;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
