package jp.obnotia.vamp.player.support;

import java.io.Serializable;

/**
 * Util class for marking "Serializable"
 */
public final class SerializableMarker implements Serializable {
}
