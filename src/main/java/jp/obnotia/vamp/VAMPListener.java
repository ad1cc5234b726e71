package jp.obnotia.vamp;

/**
 * What an app hears from VAMP, always on the main thread.
 */
public interface VAMPListener {

    void onReceive(String vendorKey, String placementId);

    /**
     * sourceId is the placement id, the value the other methods get as placementId.
     */
    void onFailedToLoad(VAMPError error, String sourceId);

    void onFailedToShow(VAMPError error, String sourceId);

    void onComplete(String vendorKey, String placementId);

    void onClose(String vendorKey, String placementId);

    void onExpired(String sourceId);
}
