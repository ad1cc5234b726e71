package jp.obnotia.vamp.player;

import java.io.Serializable;

/**
 * What VAMPPlayerListener.onShowEndCard returns: the end card to show after the video; null
 * shows none.
 */
public class EndCard implements Serializable {
}
