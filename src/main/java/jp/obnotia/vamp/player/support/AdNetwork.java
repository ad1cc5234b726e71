package jp.obnotia.vamp.player.support;

import java.io.Serializable;

import jp.obnotia.vamp.player.model.AdNetworkInfo;

/**
 * The network of an ad, carried with it in an AdRecord.
 */
public final class AdNetwork implements AdNetworkInfo, Serializable {

    private final String name;
    private final boolean enabled;

    /**
     * Both fields are final, so an instance never changes once built; a null name is stored and
     * returned as given.
     */
    public AdNetwork(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return name;
    }
}
