package jp.obnotia.vamp.player.view;

import android.content.Context;

import jp.obnotia.vamp.ar.sceneview.ArButton;

/**
 * The labelled button that opens the ad's privacy page: the AR viewer's button, which sizes itself
 * by the screen's density.
 */
public final class PrivacyPolicyLink extends ArButton {

    public PrivacyPolicyLink(Context context, String text, float density) {
        super(context, text);
    }
}
