/*
 * Builds the bar laid over a web end card: a rounded menu label at the top start and the close
 * icon at the top end. A tap on the menu opens a dialog listing ActionLabels.labels and hands the
 * chosen index to the listener; a tap on the close icon calls onClose. Both handlers call the
 * listener without a null check, so it must be non-null.
 */
package jp.obnotia.vamp.player.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.player.support.ActionLabels;

/**
 * The bar over a web end card: a menu button, whose list holds ActionLabels' actions, and the
 * close icon.
 */
public final class EndCardActions extends FrameLayout {

    public interface ActionListener {
        void onClose();

        /**
         * @param action the index of the chosen label in ActionLabels.labels
         */
        void onAction(int action);
    }

    public EndCardActions(final Context context, final ActionListener listener) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // Five dp in pixels (10 px at density 2.0), used as the bar's padding and, doubled, as the
        // menu's side padding.
        int margin = (int) (5 * density);
        setPadding(margin, margin, margin, margin);

        TextView menu = new TextView(context);
        menu.setText("メニュー");
        menu.setTextColor(Color.WHITE);
        menu.setTextSize(14);
        menu.setGravity(Gravity.CENTER);
        // No vertical padding, because the label's height is fixed at 30 dp when it is added.
        menu.setPadding(margin * 2, 0, margin * 2, 0);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.argb(160, 0, 0, 0));
        // A radius of 15 dp is half the 30 dp height, so the short ends are fully round.
        drawable.setCornerRadius(15 * density);
        AdUtils.setBackground(menu, drawable);
        menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds and shows a new dialog with the view's context.
                new AlertDialog.Builder(context)
                        .setItems(ActionLabels.labels, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the position of the tapped item, and so the index into
                                // ActionLabels.labels that onAction expects.
                                listener.onAction(which);
                            }
                        })
                        .show();
            }
        });
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (30 * density),
                Gravity.TOP | Gravity.START));

        // The cast below needs the close icon to already carry FrameLayout layout params;
        // addView(close) without params then keeps that gravity.
        CloseButton close = new CloseButton(context, density);
        ((LayoutParams) close.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClose();
            }
        });
        addView(close);
    }
}
