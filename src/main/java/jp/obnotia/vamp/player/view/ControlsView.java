package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

import jp.obnotia.vamp.AdUtils;

/**
 * The controls laid over the video: a subclass builds its views in initViews (the sound icons,
 * sound button and privacy link among them), and each control's tap reaches the listener as an
 * event named by the control's tag.
 */
public abstract class ControlsView extends FrameLayout {

    public interface ControlsListener {
        void onMuted();

        void onControlEvent(String event);
    }

    protected ImageView soundOffIcon;
    protected ImageView soundOnIcon;
    protected SoundButton soundButton;
    protected PrivacyPolicyLink privacyLink;

    private ControlsListener listener;

    public ControlsView(@NonNull Context context, boolean isMuted) {
        super(context);
        // initViews runs before the subclass's field initializers and constructor body, and must
        // set soundOnIcon, soundOffIcon and soundButton, or the lines below and setSkippable throw
        // NullPointerException.
        initViews(context, isMuted);
        // The icon that shows is the sound's state; a tap on it switches the sound.
        soundOnIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMuted();
                }
            }
        });
        soundOffIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unmuting reaches the listener only as the control event "unmute"; there is no
                // callback beside onMuted.
                sendEvent("unmute");
            }
        });
        // Until here both icons keep whatever visibility initViews gave them.
        if (isMuted) {
            showSoundOff();
        } else {
            showSoundOn();
        }
    }

    protected abstract void initViews(@NonNull Context context, boolean isMuted);

    public abstract void setCtaText(String text);

    /**
     * Shows the controls of the end card.
     */
    public abstract void show();

    /**
     * Shows the controls of the playing video.
     */
    public abstract void hide();

    /**
     * Every callback checks the listener for null, so taps that arrive after release do nothing.
     */
    public void release() {
        listener = null;
        removeAllViews();
        AdUtils.removeFromParent(this);
    }

    public final void setListener(ControlsListener listener) {
        this.listener = listener;
    }

    public final void showSoundOn() {
        soundOnIcon.setVisibility(VISIBLE);
        soundOffIcon.setVisibility(INVISIBLE);
    }

    public final void showSoundOff() {
        soundOnIcon.setVisibility(INVISIBLE);
        soundOffIcon.setVisibility(VISIBLE);
    }

    /**
     * Turns the sound button from the countdown into the skip.
     */
    public final void setSkippable(boolean skippable) {
        soundButton.setSkippable(skippable);
    }

    /**
     * Makes a tap on view send its tag (read at the tap) as an event.
     *
     * @param pressEffect dims the view while it is pressed
     */
    protected final void setupClickable(View view, String tag, boolean pressEffect) {
        view.setTag(tag);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is read at tap time, so a later setTag on the view changes the event it
                // sends.
                sendEvent((String) v.getTag());
            }
        });
        if (pressEffect) {
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // ACTION_CANCEL restores the alpha too, so a cancelled press does not
                        // leave the view dimmed.
                        v.setAlpha(0.6f);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.setAlpha(1f);
                    }
                    // Returning false leaves the event to the view, so the click listener still
                    // fires.
                    return false;
                }
            });
        }
    }

    /**
     * Shows the image of the app's asset file name in view.
     */
    protected final void setImage(ImageView view, String name) {
        try {
            InputStream in = getContext().getAssets().open(name);
            try {
                // decodeStream gives null for data it cannot decode; the view then shows no image
                // and nothing is logged.
                view.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AdUtils.logError("Failed to read asset " + name);
        }
    }

    /**
     * Adds a text button to parent: white text in a rounded, half-transparent black box with a
     * white border.
     *
     * @param margin   dp around the button
     * @param padding  dp inside it
     * @param minWidth its least width in dp
     */
    protected final TextView createTextButton(int gravity, String text, ViewGroup parent,
                                              int margin, int padding, int minWidth) {
        float density = getResources().getDisplayMetrics().density;
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        // dp to pixels: minWidth 80 at density 2.0 gives 160 px; the cast drops any fraction.
        button.setMinWidth((int) (minWidth * density));
        int inside = (int) (padding * density);
        // The sides get twice the vertical padding: padding 5 at density 2 gives 20 px left and
        // right, 10 px top and bottom.
        button.setPadding(inside * 2, inside, inside * 2, inside);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.argb(128, 0, 0, 0));
        // The stroke is 3 px at every density, unlike the sizes above.
        drawable.setStroke(3, Color.WHITE);
        // A radius of 7.5 dp, e.g. 22.5 px at density 3.
        drawable.setCornerRadius(15 * density / 2);
        AdUtils.setBackground(button, drawable);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        int outside = (int) (margin * density);
        params.setMargins(outside, outside, outside, outside);
        parent.addView(button, params);
        return button;
    }

    /**
     * Tells the listener of a control's event.
     */
    protected final void sendEvent(String event) {
        if (listener != null) {
            listener.onControlEvent(event);
        }
    }
}
