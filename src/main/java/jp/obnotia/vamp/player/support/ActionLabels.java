/*
 * Holds fixed Japanese labels for the reload, copy-link and open-in-another-app actions.
 */
package jp.obnotia.vamp.player.support;

public final class ActionLabels {

    public static final String[] labels = {
            "リロード",
            "リンクをコピー",
            "他のアプリで開く",
    };

}
