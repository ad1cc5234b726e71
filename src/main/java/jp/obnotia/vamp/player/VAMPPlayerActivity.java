/*
 * Runs one ad's playback screen. onCreate reads the broadcast identifier and the AdRecord from the
 * intent, builds a PlayerView whose overlay controls are an EndCardView, and registers a local
 * receiver for the end-card, close and cancel actions. PlayerView's callbacks drive the rest: the
 * first play update, each progress tick and completion are broadcast under the identifier, and the
 * progress ticks also run the skip countdown. The controller answers completion with an end card,
 * which the same controls then load. Every way out passes through the closed flag, so close()
 * sends nothing once the screen is already finishing.
 */
package jp.obnotia.vamp.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.player.model.AdMetadata;
import jp.obnotia.vamp.player.support.AdEventReceiver;
import jp.obnotia.vamp.player.support.AdRecord;
import jp.obnotia.vamp.player.view.EndCardView;
import jp.obnotia.vamp.player.view.PlayerView;
import jp.obnotia.vamp.player.view.VideoPlayer;
import jp.obnotia.vamp.vast.Tracking;

/**
 * The player screen: plays an ad's cached video full screen with its controls, then its end card.
 * AdController starts it with an identifier and an AdRecord; the screen tells the controller what
 * happens through AdEventReceiver's broadcasts under that identifier, and hears back the end card
 * to show and a close.
 */
public class VAMPPlayerActivity extends Activity implements PlayerView.PlayerListener {

    public static final String EXTRA_IDENTIFIER = "jp.obnotia.vamp.player.AdBroadcastIdentifier";
    public static final String EXTRA_RECORD = "jp.obnotia.vamp.player.AdRecord";
    public static final String EXTRA_END_CARD = "jp.obnotia.vamp.player.EndCard";
    /**
     * Sent by the controller after onShowEndCard, with the EndCard (or none).
     */
    public static final String ACTION_END_CARD = "jp.obnotia.vamp.player.action.end_card";

    private static final String ACTION_PLAY = "jp.obnotia.vamp.player.action.play";
    private static final String ACTION_COMPLETED = "jp.obnotia.vamp.player.action.completed";
    private static final String ACTION_CLOSE = "jp.obnotia.vamp.player.action.close";
    private static final String ACTION_CANCEL = "jp.obnotia.vamp.player.action.cancel";

    /**
     * Matches this screen to its controller's broadcasts; it is -1 when the intent carries none.
     */
    private long identifier;
    private AdMetadata ad;
    private PlayerView playerView;
    private EndCardView controls;
    /**
     * Null when the ad has no skip offset; the countdown then runs to the end.
     */
    private Tracking skipOffset;
    /**
     * Becomes true once and stays true; from then on the countdown text is no longer updated.
     */
    private boolean skippable;
    /**
     * Makes ACTION_PLAY go out only on the first play update.
     */
    private boolean playing;
    private boolean endCardShown;
    /**
     * Set by close(), by onError and by a received close.
     */
    private boolean closed;
    /**
     * Playback position saved by onPaused and restored by onResume; -1 means there is nothing to
     * restore.
     */
    private int pausedAt = -1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Several player screens can share the local broadcast bus, so broadcasts for another
            // identifier are dropped.
            if (intent.getLongExtra(EXTRA_IDENTIFIER, -1) != identifier) {
                return;
            }
            if (ACTION_END_CARD.equals(intent.getAction())) {
                // A missing EndCard extra comes through as null, which showEndCard treats as a
                // close.
                showEndCard((EndCard) intent.getSerializableExtra(EXTRA_END_CARD));
            } else {
                // A close, sent by this screen or by the controller's close.
                closed = true;
                // This screen also hears its own ACTION_CLOSE and ACTION_CANCEL, which arrive with
                // closed already set.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        identifier = getIntent().getLongExtra(EXTRA_IDENTIFIER, -1);
        AdRecord record = (AdRecord) getIntent().getSerializableExtra(EXTRA_RECORD);
        // Without an ad, the failure is reported and the screen ends before any view or receiver
        // exists; playerView and controls stay null, which onPause, onDestroy and
        // onConfigurationChanged check.
        if (record == null || record.getAd() == null) {
            AdUtils.logError("The player screen has no ad.");
            AdEventReceiver.sendFailure(this, identifier, VAMPPlayerError.UNKNOWN);
            finish();
            return;
        }
        ad = record.getAd();
        if (ad.getSkipOffset() != null) {
            skipOffset = new Tracking("skip", ad.getSkipOffset(), null);
        }

        controls = new EndCardView(this, false);
        playerView = new PlayerView(this, ad.getImagePath(), ad.getVideoPath(), record.getLabel(),
                controls);
        playerView.setListener(this);
        setContentView(playerView);
        // The controls of the playing video: sound, countdown or skip, privacy link.
        controls.hide();
        // Padding follows the current orientation; onConfigurationChanged reapplies it on
        // rotation.
        controls.applyPadding(getResources().getConfiguration().orientation);
        if (ad.getImageUrl() != null) {
            // The poster is looked up under the ad's cache key and image url; without an image
            // url, none is loaded.
            playerView.loadImage(ad.getCacheKey(), ad.getImageUrl());
        }

        IntentFilter filter = new IntentFilter(ACTION_END_CARD);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_CANCEL);
        // Registered last, so the early return above never registers it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pauseIfPlaying();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pausedAt >= 0) {
            // Resumes from the saved position (a pause at 12500 seeks back to 12500), then clears
            // the mark so a later resume without a pause does not seek.
            playerView.seekTo(pausedAt);
            pausedAt = -1;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so no end card or close reaches a released player.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null when onCreate ended early for lack of an ad.
        if (controls != null) {
            controls.applyPadding(newConfig.orientation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is the web end card's; the playing video keeps the screen.
        if (controls.canGoBack()) {
            controls.goBack();
        } else if (endCardShown) {
            // Once the end card is up and its page has no history left, back is a normal close,
            // not a skip.
            close(false);
        }
    }

    private void close(boolean skipped) {
        if (closed) {
            return;
        }
        closed = true;
        // The player is stopped before the broadcast goes out; skipped picks ACTION_CANCEL over
        // ACTION_CLOSE.
        playerView.setState(VideoPlayer.STATE_STOPPED);
        AdEventReceiver.sendBroadcast(this, identifier, skipped ? ACTION_CANCEL : ACTION_CLOSE);
        finish();
    }

    private void showEndCard(EndCard endCard) {
        if (endCard == null) {
            close(false);
            return;
        }
        // From here on, back may close the screen.
        endCardShown = true;
        controls.load(endCard.getAppInfo(), endCard.isAutoInstall());
        playerView.show();
    }

    private void click() {
        // The click beacon goes out even when there is no click-through url to open.
        AdEventReceiver.sendBeacon(this, identifier, "click", new HashMap<String, String>());
        if (!AdUtils.openUrl(this, ad.getClickThroughUrl(), false)) {
            AdUtils.logDebug("No click-through to open.");
        }
    }

    // PlayerView.PlayerListener

    @Override
    public void onPrepared() {
        playerView.seekTo(0);
    }

    @Override
    public void onPlayUpdate() {
        if (!playing) {
            playing = true;
            AdEventReceiver.sendBroadcast(this, identifier, ACTION_PLAY);
        }
    }

    @Override
    public void onProgress(int position, int duration) {
        // The beacon's info map holds only strings, so position and duration travel as decimal
        // text.
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("position", String.valueOf(position));
        info.put("duration", String.valueOf(duration));
        AdEventReceiver.sendBeacon(this, identifier, "progress", info);
        // Before the skip point, the timer shows whole seconds left, rounded up: duration 30000
        // and position 12500 give ceil(17.5) = 18. The tick that reaches the skip offset enables
        // skipping instead, and the timer is not set again.
        if (!skippable && skipOffset != null && skipOffset.isReached(position, duration / 1000f)) {
            skippable = true;
            controls.setSkippable(true);
        } else if (!skippable) {
            playerView.setTimerText((int) Math.ceil((duration - position) / 1000.0));
        }
    }

    @Override
    public void onPaused(int position, int duration) {
        pausedAt = position;
    }

    @Override
    public void onCompleted(int duration) {
        AdEventReceiver.sendBroadcast(this, identifier, ACTION_COMPLETED);
    }

    @Override
    public void onError(VAMPPlayerError error) {
        // The failure takes the place of a close, and closed keeps a later close() from sending
        // anything.
        closed = true;
        AdEventReceiver.sendFailure(this, identifier, error);
        finish();
    }

    @Override
    public void onMuted() {
    }

    @Override
    public void onUnmuted() {
    }

    @Override
    public void onCtlClickOptOutLink() {
        if (!AdUtils.openUrl(this, ad.getPrivacyUrl(), false)) {
            AdUtils.logDebug("No privacy page to open.");
        }
    }

    @Override
    public void onCtlClickCancel() {
        // The skip control ends the ad as a cancel.
        close(true);
    }

    @Override
    public void onCtlClickEvent(String event) {
        if ("close_button".equals(event)) {
            close(false);
        } else if ("clickable_area".equals(event) || "clickable_text".equals(event)
                || "install_button".equals(event)) {
            // The clickable area, its text and the install button all count as a click.
            click();
        } else if ("unmute".equals(event)) {
            // PlayerView turns the sound on again only when its player is prepared or stopped
            // (its onUnmuted is private); onStopped does just that.
            playerView.onStopped();
        }
    }
}
