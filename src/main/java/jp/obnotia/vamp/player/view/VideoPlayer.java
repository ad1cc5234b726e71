/*
 * Wraps a MediaPlayer for one video file. setUrl creates the player and prepares it
 * asynchronously; the surface callbacks attach the display whether the surface appears before or
 * after that. The prepared flag gates play, seek and every position query until onPrepared. While
 * playing, a runnable on the main-thread handler reports progress and posts itself again every 250
 * ms. onMeasure fits the surface to the video's aspect, and release clears the progress chain, the
 * player and the listener.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.player.VAMPPlayerError;

/**
 * Plays one video file, fitted to the view with its aspect kept, and shows its poster until it
 * plays. It tells its listener when it is prepared, of its progress (every 250 ms while playing),
 * when it starts playing, completes, fails or is stopped.
 */
public final class VideoPlayer extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    public interface PlayerEventListener {
        void onPrepared();

        void onCompleted();

        void onError(VAMPPlayerError error);

        void onProgress(int currentPosition, int duration);

        void onPlayUpdate();

        void onStopped();
    }

    /**
     * The play state that stops playback (setPlayState).
     */
    public static final int STATE_STOPPED = 3;

    private static final int PROGRESS_INTERVAL = 250;

    private final SurfaceView surfaceView;
    private final ImageView posterView;
    /**
     * Bound to the main looper, so progress ticks and a posted setup error reach the listener on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private PlayerEventListener listener;
    /**
     * Set in onPrepared and cleared in release, so mediaPlayer is only used once it is ready and
     * not yet released.
     */
    private boolean prepared;
    /**
     * Set once play has run, so a poster set afterwards stays hidden.
     */
    private boolean started;
    /**
     * Zero until onVideoSizeChanged reports a size; until then onMeasure leaves the surface at the
     * frame's full size.
     */
    private int videoWidth;
    private int videoHeight;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The chain posts itself again only while playing, so it ends on its own after a pause
            // or completion.
            if (isPlaying()) {
                if (listener != null) {
                    listener.onProgress(getPosition(), getDuration());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        posterView = new ImageView(context);
        posterView.setVisibility(INVISIBLE);
        // Added after the surface so it covers the video until play hides it.
        addView(posterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Starts preparing the video file at path; onPrepared or onError follows.
     */
    public void setUrl(String path) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(path);
            // The surface may already exist; otherwise surfaceCreated attaches it when it appears.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            AdUtils.logError("Failed to open video " + path + " " + e);
            // Posted, so that the listener set after setUrl hears it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The error goes through onError, so it is logged and reported as
                    // PLAYBACK_ERROR just like a playback failure.
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    public void mute() {
        // mediaPlayer is null before setUrl and after release, and then volume calls do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void unmute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    public void seekTo(int mSec) {
        if (prepared) {
            mediaPlayer.seekTo(mSec);
        }
    }

    public void play() {
        // Returns early if not prepared or already playing, so a repeated call does not notify
        // onPlayUpdate again.
        if (!prepared || mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start();
        started = true;
        posterView.setVisibility(INVISIBLE);
        // Removing first keeps a single progress chain, and the first tick runs at once rather
        // than after 250 ms.
        handler.removeCallbacks(progress);
        handler.post(progress);
        if (listener != null) {
            listener.onPlayUpdate();
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progress);
    }

    public boolean isPlaying() {
        // prepared is checked first, so mediaPlayer is never touched before preparation or after
        // release.
        return prepared && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void release() {
        handler.removeCallbacks(progress);
        // Cleared before the player is nulled, so isPlaying, getPosition and getDuration return
        // false or 0 from now on.
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        listener = null;
    }

    /**
     * Shows the image file at path until the video plays.
     */
    public void setPoster(String path) {
        // decodeFile gives null for a missing or unreadable file, and then the poster is left as
        // it was.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            posterView.setImageBitmap(bitmap);
            posterView.setVisibility(started ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * @return the folder that the ad's files are cached in
     */
    public File getCacheDir() {
        return getContext().getCacheDir();
    }

    /**
     * STATE_STOPPED stops playback and tells the listener; other states change nothing.
     */
    public void setPlayState(int state) {
        if (state == STATE_STOPPED) {
            pause();
            if (listener != null) {
                listener.onStopped();
            }
        }
    }

    public void setPlayerVisibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Example: a 1080x1920 frame and a 1280x720 video give 1080*720 = 777600, not more
            // than 1920*1280 = 2457600, so height becomes 1080*720/1280 = 607, a centred 1080x607
            // surface.
            if (width * videoHeight > height * videoWidth) {
                width = height * videoWidth / videoHeight;
            } else {
                height = width * videoHeight / videoWidth;
            }
            // Only the surface is measured again; the frame keeps its full measured size.
            surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progress);
        if (listener != null) {
            // A last report at the full duration, since the final 250 ms tick may fall short of
            // the end.
            listener.onProgress(getDuration(), getDuration());
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AdUtils.logError("Video error what:" + what + " extra:" + extra);
        handler.removeCallbacks(progress);
        if (listener != null) {
            listener.onError(VAMPPlayerError.PLAYBACK_ERROR);
        }
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Triggers onMeasure to fit the surface to the new size.
        requestLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later in setUrl can attach it.
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display stops the player from drawing to a surface that is gone.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
