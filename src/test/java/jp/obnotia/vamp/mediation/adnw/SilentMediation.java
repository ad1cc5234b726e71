/*
 * Acts as an ad network whose SDK and OS always count as usable and whose load is accepted but
 * does nothing, while isReady stays false. The ad therefore never becomes showable, and
 * initialize, show and destroy do nothing.
 */
package jp.obnotia.vamp.mediation.adnw;

import org.json.JSONObject;

/**
 * A test adapter whose load never answers, so the mediation timeout decides.
 */
public class SilentMediation extends RewardedAd {

    @Override
    void initialize(String sdkKey, JSONObject metaJSON) {
    }

    @Override
    boolean isSdkAvailable() {
        return true;
    }

    @Override
    boolean isSupportedOsVersion() {
        return true;
    }

    /**
     * Returning true reports the load as started, though nothing ever follows it.
     */
    @Override
    boolean load() {
        return true;
    }

    @Override
    boolean isReady() {
        // Always false, so the ad stays unready however long mediation waits.
        return false;
    }

    @Override
    void show() {
    }

    @Override
    void destroy() {
    }

    @Override
    public String getAdNetworkName() {
        return "Silent";
    }

    @Override
    public String getAdNetworkVersion() {
        return "";
    }
}
