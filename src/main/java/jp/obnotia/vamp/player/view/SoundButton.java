package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The round button beside the sound icons: while the video plays it shows the seconds left
 * (PlayerView.setTimerText); once the ad may be skipped it reads "Skip" and a tap cancels the ad.
 */
public final class SoundButton extends TextView implements View.OnClickListener {

    public interface CancelListener {
        void onCancel();
    }

    private final float density;
    private CancelListener listener;
    private boolean skippable;

    /**
     * @param isMuted the sound state the ad starts in; the sound icons beside the button show it
     */
    public SoundButton(Context context, float density, boolean isMuted) {
        super(context);
        this.density = density;
        // The 30 dp height is also the least width, so with a 15 dp radius a short countdown still
        // shows a circle.
        int height = (int) (30 * density);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, height));
        setMinWidth(height);
        setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        setGravity(Gravity.CENTER);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        setTextSize(14);
        style();
        setOnClickListener(this);
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    void setSkippable(boolean skippable) {
        this.skippable = skippable;
        if (skippable) {
            // Leaving the skip state keeps the text "Skip" until other text is set.
            setText("Skip");
        }
        style();
    }

    // A countdown is white on half-transparent black; the skip, black on white.
    private void style() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(skippable ? Color.WHITE : Color.argb(128, 0, 0, 0));
        drawable.setStroke(3, Color.WHITE);
        // Half of the 30 dp height, so the ends are round.
        drawable.setCornerRadius(15 * density);
        setBackground(drawable);
        setTextColor(skippable ? Color.BLACK : Color.WHITE);
    }

    @Override
    public void onClick(View view) {
        // Taps during the countdown do nothing; only the skip cancels, and only with a listener
        // set.
        if (skippable && listener != null) {
            listener.onCancel();
        }
    }
}
