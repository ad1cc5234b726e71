/*
 * Stacks the video player, a poster image and a caller-supplied controls view in one black frame,
 * with later children drawn on top, and relays their events to a single PlayerListener. The player
 * reports playback through PlayerEventListener and the controls report taps through
 * ControlsListener; each event is forwarded, with mute state updated on the player and the
 * controls along the way. show() and hide() switch the layers together and release() frees them;
 * methods that use player directly, such as seekTo(), isPlaying() and setState(), expect release()
 * not to have run yet.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.File;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.broadcast.AnalyticsUtil;
import jp.obnotia.vamp.player.VAMPPlayerError;
import jp.obnotia.vamp.player.support.ImageCache;
import jp.obnotia.vamp.ar.sceneview.ArButton;

/**
 * Represents for player view of video ad.
 *
 */
public final class PlayerView extends FrameLayout
        implements VideoPlayer.PlayerEventListener, ControlsView.ControlsListener {

    /**
     * Callbacks reach the caller only while a listener is set; each forwarding method checks for
     * null and drops the event otherwise.
     */
    public interface PlayerListener {
        void onError(VAMPPlayerError error);
        void onMuted();
        void onUnmuted();
        void onPlayUpdate();
        void onProgress(int position, int duration);
        void onPaused(int position, int duration);
        void onPrepared();
        void onCompleted(int duration);
        void onCtlClickOptOutLink();
        void onCtlClickCancel();
        void onCtlClickEvent(String event);
    }

    private VideoPlayer player;
    private ControlsView controls;

    private ImageView posterView;
    private String imagePath;
    /**
     * Set once the poster file has been decoded, so show() reads the file at most once per
     * successful load.
     */
    private boolean imageLoaded;

    private PlayerListener listener;

    public PlayerView(@NonNull Context context, String img, String videoUrl, String ctaText,
                      ControlsView view) {
        super(context);

        // A missing controls view is rejected at once because its privacy link and sound button
        // are wired below.
        if (view == null) {
            throw new IllegalArgumentException("controller is null.");
        }

        imagePath = img;
        imageLoaded = false;

        setBackgroundColor(Color.BLACK);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setMotionEventSplittingEnabled(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        // One params object is reused for the player and the poster, both filling the frame and
        // centered.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.CENTER;

        player = new VideoPlayer(context);
        player.setListener(this);
        player.setUrl(videoUrl);
        addView(player, frameParams);

        posterView = new ImageView(context);
        posterView.setBackgroundColor(Color.BLACK);
        posterView.setVisibility(INVISIBLE);
        addView(posterView, frameParams);

        controls = view;
        controls.setListener(this);

        // The opt-out link and the sound button's cancel go straight to the listener rather than
        // through onControlEvent().
        controls.privacyLink.setListener(new ArButton.ActionListener() {
            @Override
            public void onAction() {
                if (listener != null) {
                    listener.onCtlClickOptOutLink();
                }
            }
        });
        controls.soundButton.setListener(new SoundButton.CancelListener() {
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCtlClickCancel();
                }
            }
        });

        addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The call-to-action text is passed on only when AnalyticsUtil.isEmpty reports it
        // non-empty, so no button is made otherwise.
        if (!AnalyticsUtil.isEmpty(ctaText)) {
            controls.setCtaText(ctaText);
        }
    }

    /**
     * Private counterpart of onMuted(): unmutes the player, switches the controls to the sound-on
     * icon and notifies the listener.
     */
    private void onUnmuted() {
        player.unmute();
        if (controls != null) {
            controls.showSoundOn();
        }
        if (listener != null) {
            listener.onUnmuted();
        }
    }

    /**
     * Release player resource.
     */
    public final void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (controls != null) {
            controls.release();
            controls = null;
        }
        if (posterView != null) {
            // The poster bitmap is recycled before the drawable is cleared, freeing its pixel
            // memory now rather than at garbage collection.
            Drawable d = posterView.getDrawable();
            if (d != null && d instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                if (bmp != null) {
                    bmp.recycle();
                }
            }
            posterView.setImageDrawable(null);
            posterView = null;
        }
        // With the listener cleared no later callback reaches the caller; the view then detaches
        // itself from its parent.
        listener = null;
        AdUtils.removeFromParent(this);
    }

    public final void setState(int state) {
        player.setPlayState(state);
    }

    @Override
    public final void onMuted() {
        player.mute();
        if (controls != null) {
            controls.showSoundOff();
        }
        if (listener != null) {
            listener.onMuted();
        }
    }

    @Override
    public final void onProgress(int currentPosition, int duration) {
        if (listener != null) {
            listener.onProgress(currentPosition, duration);
        }
    }

    @Override
    public final void onControlEvent(String event) {
        if (listener != null) {
            listener.onCtlClickEvent(event);
        }
    }

    @Override
    public final void onPrepared() {
        // Every prepared video starts unmuted and rewound to position 0 before the listener hears
        // of it.
        onUnmuted();
        player.seekTo(0);
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public final void onCompleted() {
        if (listener != null) {
            listener.onCompleted(player.getDuration());
        }
    }

    @Override
    public final void onError(VAMPPlayerError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Set cache data for poster image.
     */
    public final void loadImage(String cacheKey, String url) {
        // The cache file name is the cache key plus .jpg; a failed download is only logged, and
        // the poster is set either way.
        String fname = ImageCache.getCacheKey(cacheKey, url) + ".jpg";
        if (!ImageCache.isCached(fname, url)) {
            boolean ok = ImageCache.download(fname, url, player.getCacheDir());
            if (!ok) {
                AdUtils.logError(VAMPPlayerError.CACHE_SERVICE_ERROR.toString());
            }
        }
        player.setPoster(ImageCache.getCacheKey(fname, url));
    }

    /**
     * Sets event listener.
     */
    public final void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Seek the playback time.
     */
    public final void seekTo(int mSec) {
        player.seekTo(mSec);
        // Seeking also resumes playback, so this restarts from the given time.
        player.play();
    }

    /**
     * Check for content is playing.
     */
    public final boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Shows content on the view.
     */
    public final void show() {
        if (controls != null) {
            controls.show();
        }

        if (player != null) {
            player.setPlayerVisibility(VISIBLE);
            player.seekTo(0);
        }

        if (posterView != null) {
            // If the file does not exist yet, the image is cleared and the flag stays false, so
            // the poster stays hidden and the next show() tries again.
            if (!imageLoaded && imagePath != null && imagePath.length() > 0) {
                File file = new File(imagePath);
                if (file.exists()) {
                    posterView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                    imageLoaded = true;
                } else {
                    posterView.setImageBitmap(null);
                }
            }
            if (imageLoaded) {
                posterView.setVisibility(VISIBLE);
            } else {
                posterView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public final void onPlayUpdate() {
        if (listener != null) {
            listener.onPlayUpdate();
        }
    }

    @Override
    public final void onStopped() { onUnmuted(); }

    /**
     * Sets remain time.
     */
    public final void setTimerText(int timerText) {
        if (controls != null) {
            // The number is shown as plain text on the sound button, for example 5 becomes "5".
            controls.soundButton.setText("" + timerText);
        }
    }

    /**
     * Hide view.
     */
    public final void hide() {
        if (controls != null) {
            controls.hide();
        }
        if (player != null) {
            player.setPlayerVisibility(INVISIBLE);
        }
        if (posterView != null) {
            posterView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Pauses playback if content is playing.
     */
    public final void pauseIfPlaying() {
        // Does nothing when not playing, so onPaused fires only for a real pause, with position
        // and duration read after pausing.
        if (!player.isPlaying()) {
            return;
        }
        player.pause();
        if (listener != null) {
            listener.onPaused(player.getPosition(), player.getDuration());
        }
    }
}
