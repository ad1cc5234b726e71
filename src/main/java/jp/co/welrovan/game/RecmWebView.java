/*
 * Shows a web page in an overlay above the game, with a close button, a loading spinner and
 * back-button handling. loadurl inflates the page layout into a shared root FrameLayout and mutes
 * the game's BGM. Closing with the button, or with back when there is no history, destroys the
 * WebView, clears the overlay and turns BGM back on. Two static flags tie the parts together:
 * is_show marks an open page, and is_show_req marks a pending spinner or navigation. goBack reads
 * both, so back presses are ignored while a page is loading.
 */
package jp.co.welrovan.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import jp.co.welrovan.otome.games.lamentglobal.R;

public class RecmWebView {

    /**
     * The spinner is a single dialog created on first use with that call's Activity and reused by
     * later calls.
     */
    private static ProgressDialog _progress;



    public static void showProgress(Activity activity, String lc_title, String lc_message) {
        // The flag is set before posting, so the posted Runnable can see whether dismissProgress
        // ran in between and then skip showing the dialog.
        is_show_req = true;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!is_show_req) return;

                if (_progress == null) {
                    _progress = new ProgressDialog(activity);
                    _progress.setCancelable(false);
                    _progress.setIndeterminate(true);
                    _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                // A dialog already on screen keeps its title and message, so repeated page starts
                // do not restart it.
                if (!_progress.isShowing()) {
                    _progress.setTitle(lc_title);
                    _progress.setMessage(lc_message);
                    _progress.show();
                }
            }
        });
    }

    public static void dismissProgress() {
        // Clearing the flag also re-enables goBack, because goBack refuses while is_show_req is
        // true.
        is_show_req = false;
        if (_progress != null && _progress.isShowing()) {
            _progress.cancel();
        }
    }

    public static boolean is_show = false;
    private static boolean is_show_req = false;
    static FrameLayout mRootView = null;


    /**
     * Returns true when it handled the back press, either by navigating the WebView back or by
     * closing the overlay. It returns false when no page is open or a load is still pending, so
     * the caller can run its own back behavior.
     */
    public static boolean goBack()
    {
        Log.i("RecmWebView" , "goBack() is_show = " + is_show+ " is_show_req=" + is_show_req);
        if(is_show_req) return false;

        if(is_show) {

            WebView web = (WebView) mRootView.findViewById(R.id.view_recm_web_view);

            if (web.canGoBack()) {
                // Setting the flag blocks further back presses until the previous page finishes
                // loading, when onPageFinished or an error callback calls dismissProgress.
                is_show_req = true;
                web.goBack();
            } else {
                is_show = false;

                dismissProgress();
                if (web != null) {
                    // WebViewを破棄(caution)
                    web.destroy();
                }
                // Only the children are removed. The root overlay stays attached to the Activity
                // so the next loadurl can reuse it.
                mRootView.removeAllViews();
                MainActivity.enableBGMSound(true);
            }
            return true;
        }
        return false;
    }
    public static void loadurl(final Activity activity, final String url) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One page at a time: a call while a page is open in this activity (e.g. a quick
                // double tap) stacks no second layout.
                if (is_show && mRootView.getContext() == activity) return;
                FrameLayout view = (FrameLayout)activity.getLayoutInflater().inflate(R.layout.recm_web_view,null);

                // The root overlay is added to each activity only once and reused, and its children
                // are cleared on close.
                if (mRootView == null || mRootView.getContext() != activity) {
                    mRootView = new FrameLayout(activity);
                    activity.addContentView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }

                mRootView.addView(view);

                Button btn_close = (Button) view.findViewById(R.id.btn_recm_web_view_close);
                btn_close.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {

                        // The button is wired per page. It uses the same teardown as goBack but
                        // skips the progress dismissal.
                        is_show = false;


                        WebView web = (WebView)mRootView.findViewById(R.id.view_recm_web_view);
                        if (web != null) {
                            // WebViewを破棄(caution)
                            web.destroy();
                        }
                        mRootView.removeAllViews();
                        MainActivity.enableBGMSound(true);
                    }
                });


                is_show = true;
                MainActivity.enableBGMSound(false);


                WebView web_view = (WebView) view.findViewById(R.id.view_recm_web_view);
                // A fully transparent ARGB value lets the overlay's own layout show through behind
                // the page.
                web_view.setBackgroundColor(0x00000000);
                // Passing true also clears disk cache files, so each page open fetches fresh
                // content.
                web_view.clearCache(true);
                web_view.getSettings().setJavaScriptEnabled(true);
                web_view.setHorizontalScrollBarEnabled(false);
                web_view.setVerticalScrollBarEnabled(false);

                // userAgentに「StoryApp」を追加する
                String lc_ua = web_view.getSettings().getUserAgentString();
                web_view.getSettings().setUserAgentString(lc_ua + ";StoryApp");

                web_view.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        Log.w("www", "shouldOverrideUrlLoading(A): " + url);
                        if (url.length() >= 9 && url.substring(0, 9).equals("native://")) {
                            // Viewに表示せずブラウザで表示
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("native", "http")));

                            activity.startActivity(intent);

                            // trueを返すと、「このViewで表示する」動作を行わない
                            return true;
                        }
                        if (url.length() >= 10 && url.substring(0, 10).equals("natives://")) {
                            // Viewに表示せずブラウザで表示
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("natives", "https")));

                            activity.startActivity(intent);

                            // trueを返すと、「このViewで表示する」動作を行わない
                            return true;
                        }
                        // Returning false lets the WebView load every other URL itself.
                        return false;
                    }

                    // This request-based overload is the one called on API 24 and later. The
                    // String overload above serves older devices, so the two must stay in step.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                    {
                        String url = request.getUrl().toString();
                        Log.w("www", "shouldOverrideUrlLoading(B): " + url);
                        if (url.length() >= 9 && url.substring(0, 9).equals("native://")) {
                            // Viewに表示せずブラウザで表示
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("native", "http")));

                            activity.startActivity(intent);

                            // trueを返すと、「このViewで表示する」動作を行わない
                            return true;
                        }
                        if (url.length() >= 10 && url.substring(0, 10).equals("natives://")) {
                            // Viewに表示せずブラウザで表示
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replaceFirst("natives", "https")));

                            activity.startActivity(intent);

                            // trueを返すと、「このViewで表示する」動作を行わない
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                        super.onPageStarted(view, url, favicon);

                        // Each navigation, including goBack and redirects, shows the spinner and
                        // sets is_show_req.
                        showProgress(activity, "", "取得中...");
                    }

                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        super.onPageFinished(view, url);

                        dismissProgress();
                    }

                    // Every error path clears the spinner. Otherwise is_show_req would stay true
                    // and goBack would keep refusing.
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                    {
                        super.onReceivedError(view, request, error);

                        dismissProgress();
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
                    {
                        super.onReceivedHttpError(view, request, errorResponse);

                        dismissProgress();
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
                    {
                        // The default SSL error handling cancels the load, so only the spinner
                        // needs clearing here.
                        super.onReceivedSslError(view, handler, error);

                        dismissProgress();
                    }

                    @Override
                    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request)
                    {
                        super.onReceivedClientCertRequest(view, request);

                    }
                    @Override
                    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
                    {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);

                    }
                });

                web_view.loadUrl(url);
            }
        });
    }
}
