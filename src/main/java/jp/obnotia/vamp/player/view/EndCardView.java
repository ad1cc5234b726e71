/*
 * Builds the end-card overlay shown over a video ad. It is a vertical stack with three parts: a
 * top strip holding the close button and sound controls, a weighted clickable area in the middle,
 * and a bottom strip holding the privacy link and the call-to-action or install button. load()
 * parses the app info, optionally attaches a hidden web view and creates the install button;
 * show() and hide() then swap which controls are visible and emit events through sendEvent. The
 * autoInstall flag, set by load(), setAutoInstall() or toggleAutoInstall(), picks the install
 * button's label and style and decides whether show() fires the install event by itself.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.HashMap;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.broadcast.AnalyticsUtil;
import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.player.support.EndCardType;

/**
 * Represents for controller view of the video ad.
 *
 */
public final class EndCardView extends ControlsView {

    private FrameLayout contentFrame;
    /**
     * Middle area with layout weight 1, so it takes whatever height the two strips leave; show()
     * and hide() switch its tag between install_button and clickable_area.
     */
    private FrameLayout clickableArea;
    private FrameLayout bottomFrame;

    private TextView textButton;
    private CloseButton closeButton;

    private FrameLayout soundFrame;

    /**
     * Created by load() only when both labels are non-empty; null otherwise, and rebuilt on every
     * load().
     */
    private TextView installButton;
    private EndCardWebView endCardWebView;

    /**
     * Labels read from the app info, stored as empty strings when their keys are missing;
     * autoLabel is used while autoInstall is true, waitLabel otherwise.
     */
    private String waitLabel;
    private String autoLabel;

    private boolean autoInstall;
    /**
     * Created at construction, so it posts to the looper of the thread that builds the view;
     * show() uses it to send the auto-install event after the current call returns.
     */
    private Handler handler = new Handler();

    public EndCardView(@NonNull Context context, boolean isMuted) {
        super(context, isMuted);
    }

    @Override
    protected final void initViews(@NonNull final Context context, boolean isMuted) {
        setMotionEventSplittingEnabled(false);
        setBackgroundColor(Color.TRANSPARENT);

        setLayerType(LAYER_TYPE_HARDWARE, null);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        float screenDensity = getResources().getDisplayMetrics().density;

        LinearLayout mainFrame = new LinearLayout(context);
        mainFrame.setOrientation(LinearLayout.VERTICAL);

        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainParams.gravity = Gravity.CENTER;
        addView(mainFrame, mainParams);

        contentFrame = new FrameLayout(context);
        contentFrame.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainFrame.addView(contentFrame, contentParams);

        clickableArea = new FrameLayout(context);
        setupClickable(clickableArea, "clickable_area", true);
        clickableArea.setBackgroundColor(Color.TRANSPARENT);
        clickableArea.setVisibility(View.VISIBLE);
        // Height 0 with weight 1 makes this area absorb all space left between the wrap-content
        // strips above and below.
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        adParams.weight = 1;
        mainFrame.addView(clickableArea, adParams);

        bottomFrame = new FrameLayout(context);
        bottomFrame.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainFrame.addView(bottomFrame, bottomParams);


        closeButton = new CloseButton(context, screenDensity);
        setupClickable(closeButton, "close_button", false);
        closeButton.setVisibility(View.INVISIBLE);
        // CloseButton supplies its own FrameLayout params; the gravity is set on them in place
        // because addView() without params keeps the view's existing ones.
        FrameLayout.LayoutParams closeParams = (LayoutParams) closeButton.getLayoutParams();
        closeParams.gravity = Gravity.TOP | Gravity.END;
        contentFrame.addView(closeButton);

        soundFrame = new FrameLayout(context);
        soundFrame.setBackgroundColor(Color.TRANSPARENT);
        soundFrame.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams soundContainerParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        soundContainerParams.gravity = Gravity.TOP | Gravity.START;
        contentFrame.addView(soundFrame, soundContainerParams);

        soundOffIcon = new ImageView(context);
        soundOffIcon.setVisibility(View.INVISIBLE);
        soundOffIcon.setBackgroundColor(Color.TRANSPARENT);
        int soundIconSize = (int)(30 * screenDensity);
        LayoutParams soundOffIconParams = new LayoutParams(soundIconSize, soundIconSize);
        soundOffIconParams.gravity = Gravity.CENTER;
        soundOffIcon.setLayoutParams(soundOffIconParams);
        soundFrame.addView(soundOffIcon);
        setImage(soundOffIcon, "adgp_vamp_soundoff.png");

        soundOnIcon = new ImageView(context);
        soundOnIcon.setVisibility(View.INVISIBLE);
        soundOnIcon.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams soundOnIconParams = new LayoutParams(soundIconSize, soundIconSize);
        soundOnIconParams.gravity = Gravity.CENTER;
        soundOnIcon.setLayoutParams(soundOnIconParams);
        soundFrame.addView(soundOnIcon);
        setImage(soundOnIcon, "adgp_vamp_soundon.png");

        soundButton = new SoundButton(context, screenDensity, isMuted);
        // Same pattern as the close button: the button's own params are edited before it is added,
        // so it also sits at the top end.
        LayoutParams soundButtonParams = (FrameLayout.LayoutParams) soundButton.getLayoutParams();
        soundButtonParams.gravity = Gravity.TOP | Gravity.END;
        contentFrame.addView(soundButton);

        privacyLink = new PrivacyPolicyLink(context, "Privacy Policy", screenDensity);
        LayoutParams privacyParams = (FrameLayout.LayoutParams) privacyLink.getLayoutParams();
        privacyParams.gravity = Gravity.BOTTOM;
        bottomFrame.addView(privacyLink);
    }

    /**
     * Sets the padding of the top and bottom frames.
     */
    public final void applyPadding(int orientation) {
        Resources res = getResources();
        float screenDensity = res.getDisplayMetrics().density;
        // Only outer edges are padded, the strips' inner edges stay 0. Portrait uses 5 dp;
        // landscape uses 18 dp top and bottom, so at density 3 that is 15 px at the sides and 54
        // px top and bottom.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentFrame.setPadding((int) (5 * screenDensity), (int) (5 * screenDensity), (int) (5 * screenDensity), 0);
            bottomFrame.setPadding((int) (5 * screenDensity), 0, (int) (5 * screenDensity), (int) (5 * screenDensity));
        } else {
            contentFrame.setPadding((int) (5 * screenDensity), (int) (18 * screenDensity), (int) (5 * screenDensity), 0);
            bottomFrame.setPadding((int) (5 * screenDensity), 0, (int) (5 * screenDensity), (int) (18 * screenDensity));
        }
    }

    @Override
    public final void setCtaText(String text) {
        // A null or empty text removes the button and drops the reference, so a later non-empty
        // text creates a fresh one.
        if (text == null || text.length() <= 0) {
            if (textButton != null) {
                AdUtils.removeFromParent(textButton);
                textButton = null;
            }
            return;
        }

        if (textButton == null) {
            textButton = createTextButton(Gravity.BOTTOM | Gravity.RIGHT, text, bottomFrame, 5, 5, 100);
            setupClickable(textButton, "clickable_text", true);
        }

        textButton.setText(text);
    }

    public final void load(String appInfo, boolean autoInstall) {
        final Context context = getContext();
        // Stored before the install button is built because its initial label depends on it.
        this.autoInstall = autoInstall;
        HashMap<String, String> appInfoMap = AdUtils.parseAppInfo(context, appInfo);

        EndCardType type = AdUtils.getEndCardType(appInfoMap);
        Logger.log(appInfoMap.toString());

        // A repeated load() releases the web view of an earlier load, so at most one is attached.
        if (endCardWebView != null) {
            endCardWebView.release();
            endCardWebView = null;
        }
        // Only the WEBVIEW type attaches a web view; every other type leaves endCardWebView null
        // after the release above.
        if (type == EndCardType.WEBVIEW) {
            endCardWebView = new EndCardWebView(context, new EndCardActions.ActionListener() {
                @Override
                public void onClose() {
                    sendEvent("close_button");
                }

                @Override
                public void onAction(int action) {
                    // Action codes: 0 reloads the page, 1 copies the current URL to the clipboard
                    // and shows a short toast, 2 opens the URL through AdUtils.openUrl and only
                    // logs when that reports failure; any other code is ignored.
                    switch (action) {
                        case 1:
                            AnalyticsUtil.copyToClipboard(context, endCardWebView.getUrl());
                            Toast.makeText(context, "リンクをコピーしました。", Toast.LENGTH_SHORT).show();
                            break;
                        case 0:
                            endCardWebView.reload();
                            break;
                        case 2:
                            if (!AdUtils.openUrl(context, endCardWebView.getUrl(), false)) {
                                AdUtils.logDebug("launch failed.");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            endCardWebView.setVisibility(View.INVISIBLE);
            LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webViewParams.gravity = Gravity.CENTER;
            // Added after the main stack, so while visible it is drawn above the strips and covers
            // them.
            addView(endCardWebView, webViewParams);
            String url = appInfoMap.get("url");
            if (url == null) {
                url = "";
            }
            endCardWebView.load(url);
        }

        waitLabel = appInfoMap.get("button_wait");
        if (waitLabel == null) {
            waitLabel = "";
        }
        autoLabel = appInfoMap.get("button_auto");
        if (autoLabel == null) {
            autoLabel = "";
        }

        // Any install button from an earlier load() is removed first, so at most one stays in the
        // bottom strip.
        if (installButton != null) {
            AdUtils.removeFromParent(installButton);
            installButton = null;
        }

        // Both labels are required because toggling switches between them. Example: button_wait
        // present but button_auto absent gives autoLabel "" and no install button, so the text
        // button keeps its role.
        if (waitLabel != null && waitLabel.length() > 0 && autoLabel != null && autoLabel.length() > 0) {
            installButton = createTextButton(Gravity.BOTTOM | Gravity.RIGHT, (this.autoInstall ? autoLabel : waitLabel), bottomFrame, 5, 5, 100);
            setupClickable(installButton, "install_button", true);
            // The install button takes the same bottom-right slot, so the text button is hidden to
            // avoid overlap.
            if (textButton != null) {
                textButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets install state.
     */
    public final void setAutoInstall(boolean autoInstall) {
        // Changes only the flag; the label and background stay as they are until
        // toggleAutoInstall() or the next load().
        this.autoInstall = autoInstall;
    }

    @Override
    public final void show() {
        // Sound controls belong to playback and are hidden while the end card is up; hide()
        // restores them.
        soundButton.setVisibility(View.INVISIBLE);
        soundFrame.setVisibility(View.INVISIBLE);
        privacyLink.setVisibility(VISIBLE);
        closeButton.setVisibility(VISIBLE);

        // With an install button, taps on the middle area are retagged as install_button;
        // otherwise the text button is revealed.
        if (installButton != null) {
            clickableArea.setTag("install_button");
        } else if (textButton != null) {
            textButton.setVisibility(View.VISIBLE);
        }

        if (endCardWebView != null) {
            endCardWebView.setVisibility(View.VISIBLE);
            sendEvent("show_endcard");
        }

        if (installButton != null && autoInstall) {
            // Posting delays the install event until the current message finishes, after show()
            // has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendEvent("install_button");
                }
            });
        }
    }

    @Override
    public final void hide() {
        soundButton.setVisibility(VISIBLE);
        soundFrame.setVisibility(VISIBLE);
        privacyLink.setVisibility(VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        // The tag is restored only in the case where show() changed it, which is when an install
        // button exists.
        if (installButton != null) {
            clickableArea.setTag("clickable_area");
        }
        if (textButton != null) {
            textButton.setVisibility(View.INVISIBLE);
        }
        if (endCardWebView != null) {
            endCardWebView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gets auto install state.
     */
    public final boolean isAutoInstall() {
        return autoInstall;
    }

    /**
     * Toggles auto install state.
     */
    public final void toggleAutoInstall() {
        // Precondition: load() must have created the install button, since the label and
        // background are set on it directly.
        autoInstall = !autoInstall;

        installButton.setText(autoInstall ? autoLabel : waitLabel);

        // Restyle the install button for the new state
        // The old background is cleared before the new drawable is set, so the button never shows
        // both styles at once.
        AdUtils.setBackground(installButton, null);

        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Scale from the shorter screen side against 480 px, used only above 200 px. Example:
        // 1080x1920 gives 2.25 and a corner radius of 15 * 2.25 / 2 = 16.875 px; a 200 px side
        // keeps 1 and 7.5 px.
        int min = Math.min(metrics.widthPixels, metrics.heightPixels);
        float density = 1;

        if (min > 200) {
            density = min / 480f;
        }

        GradientDrawable drawable = new GradientDrawable();
        // Auto mode is solid white with black text; wait mode is half-transparent black with white
        // text; both get a 3 px white stroke.
        if (autoInstall) {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.WHITE);
            drawable.setStroke(3, Color.WHITE);
            drawable.setCornerRadius(15 * density / 2);
            installButton.setTextColor(Color.BLACK);
        } else {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.argb(128, 0, 0, 0));
            drawable.setStroke(3, Color.WHITE);
            drawable.setCornerRadius(15 * density / 2);
            installButton.setTextColor(Color.WHITE);
        }
        AdUtils.setBackground(installButton, drawable);
    }

    /**
     * Check to be able to back web view in control view
     * @return true if webview can go back, else return false
     */
    public final boolean canGoBack() {
        return endCardWebView != null && endCardWebView.canGoBack();
    }

    /**
     * Back web view in control view
     */
    public final void goBack() {
        if (endCardWebView != null) {
            endCardWebView.goBack();
        }
    }

    /**
     * Release contents.
     */
    @Override
    public final void release() {
        // Only the reference is dropped here; the web view is released explicitly before the
        // parent's release() runs.
        if (closeButton != null) {
            closeButton = null;
        }
        if (endCardWebView != null) {
            endCardWebView.release();
            endCardWebView = null;
        }
        super.release();
    }
}
