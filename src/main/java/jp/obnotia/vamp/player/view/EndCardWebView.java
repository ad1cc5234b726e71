/*
 * Shows a page in a WebView that fills the frame, with an EndCardActions bar added after it so the
 * bar draws over the page's top. The other methods pass straight to the WebView, and release must
 * be the last call because it destroys that WebView.
 */
package jp.obnotia.vamp.player.view;

import android.content.Context;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jp.obnotia.vamp.AdUtils;

/**
 * A web page as the end card, with the actions bar (menu and close) over it. Links open in the
 * page itself.
 */
public final class EndCardWebView extends FrameLayout {

    private final WebView webView;

    public EndCardWebView(Context context, EndCardActions.ActionListener listener) {
        super(context);
        webView = new WebView(context);
        // A plain WebViewClient makes the WebView load tapped links itself instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new EndCardActions(context, listener), new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void load(String url) {
        webView.loadUrl(url);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void release() {
        // Loading stops before destroy, and no WebView method may be called once it is destroyed.
        webView.stopLoading();
        webView.destroy();
        removeAllViews();
        AdUtils.removeFromParent(this);
    }
}
