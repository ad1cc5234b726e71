/*
 * Immutable holder that pairs ad metadata with its ad network and a label; all three are set once
 * in the constructor and only read after that, and the class is marked Serializable.
 */
package jp.obnotia.vamp.player.support;

import java.io.Serializable;

import jp.obnotia.vamp.player.model.AdMetadata;

public final class AdRecord implements Serializable {

    private final AdMetadata ad;
    private final AdNetwork network;
    private final String label;

    public AdRecord(AdMetadata ad, AdNetwork network, String label) {
        this.ad = ad;
        this.network = network;
        this.label = label;
    }

    public final AdMetadata getAd() {
        return ad;
    }

    public final AdNetwork getNetwork() {
        return network;
    }

    public final String getLabel() {
        return label;
    }

}
