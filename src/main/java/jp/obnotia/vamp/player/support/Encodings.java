package jp.obnotia.vamp.player.support;

import java.nio.charset.Charset;

/**
 * The text encoding that the player's readers accept.
 */
final class Encodings {

    /**
     * Charset.forName throws for an unknown name, but every Java platform must support UTF-8.
     */
    static final Charset SUPPORTED = Charset.forName("UTF-8");

    private Encodings() {
    }
}
