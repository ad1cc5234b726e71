package jp.obnotia.vamp.player.view;

import android.content.Context;

import jp.obnotia.vamp.ar.sceneview.CircleIconView;

/**
 * The round close icon of the player's end card: the AR viewer's close icon.
 */
public final class CloseButton extends CircleIconView {

    public CloseButton(Context context, float density) {
        // Size and look come wholly from CircleIconView at this density.
        super(context, density);
    }
}
