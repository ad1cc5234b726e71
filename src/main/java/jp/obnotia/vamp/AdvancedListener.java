package jp.obnotia.vamp;

/**
 * Mediation progress: each ad network's load start and result.
 */
public interface AdvancedListener {

    void onLoadStart(String vendorKey, String adNetworkName);

    /**
     * message is empty on success; otherwise it is the adapter's failure text or "mediation
     * timeout".
     */
    void onLoadResult(String vendorKey, boolean loadResult, String adNetworkName, String message);
}
