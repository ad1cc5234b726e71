/*
 * Runs one video ad at a time for an Activity. The constructor checks the INTERNET and
 * ACCESS_NETWORK_STATE permissions and starts the advertising-id fetch. loadVAST builds an
 * AdController and has it load the VAST, either at once or after the id wait ends, and show passes
 * the controller an Activity to play in. The controller reports back through the
 * PlayerEventListener methods; most of them repost onto this player's handler and forward to the
 * app's VAMPPlayerListener. onClose and onFail also release the controller, so the state field
 * returns to IDLE and allows another load.
 */
package jp.obnotia.vamp.player;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.obnotia.vamp.AdUtils;
import jp.obnotia.vamp.log.Logger;
import jp.obnotia.vamp.ar.NetworkChecker;
import jp.obnotia.vamp.player.support.AdController;
import jp.obnotia.vamp.player.support.AdvertisingIds;
import jp.obnotia.vamp.player.support.AdvertisingIds.FinishCallback;
import jp.obnotia.vamp.player.support.PlayerEventListener;
import jp.obnotia.vamp.player.support.QueryBuilder;

/**
 * 実際に動画広告の再生のフローをコントロールするクラスです。<br>
 * ユーザーがこのクラスを直接呼び出すことで、広告の取得や再生を制御します。
 */
public class VAMPPlayer implements PlayerEventListener {

    /**
     * Holds the deferred part of a load, so the controller's VAST request can wait until the
     * advertising id has been fetched.
     */
    interface LoadListener {
        void onLoad();
    }

    /**
     * The player moves IDLE to LOADING in loadVAST, to READY on onReceive, to SHOWING in show, and
     * back to IDLE through releaseAd; PERMISSION_ERROR is set only by the constructor and stays.
     */
    enum PLAYER_STATE {
        IDLE,
        LOADING,
        READY,
        SHOWING,
        PERMISSION_ERROR,
    }

    /**
     * Replaced by every show call, so later precondition checks and the posted show use the newest
     * Activity passed in.
     */
    private Activity activity;
    private VAMPPlayerListener listener;
    /**
     * Owned by this player: created in loadVAST and released and nulled in releaseAd, so null
     * means no ad is loading or loaded.
     */
    private AdController adController;
    /**
     * Created without a Looper, so it binds to the looper of the thread that constructs the
     * player; forwarded listener callbacks, except onShowEndCard, run there.
     */
    private Handler handler = new Handler();
    private String qaLogTag = "DEBUG";
    /**
     * Holds a copy made in setQATestMode; its entries are added to the QA log line in
     * onDownloadStart only while qaMode is true.
     */
    private HashMap<String, String> qaParams = null;
    private boolean qaMode = false;
    private PLAYER_STATE state;

    /**
     * adController を release する。
     */
    private void releaseAd() {
        if (adController != null) {
            adController.release();
            adController = null;
        }
        // Resetting to IDLE here is what lets loadVAST run again after a close or a failure; a
        // missing permission is kept, so that every later load and show fails too.
        if (state != PLAYER_STATE.PERMISSION_ERROR) {
            state = PLAYER_STATE.IDLE;
        }
    }

    /**
     * リクエストや再生の際の前提条件を判定します。<br>
     * エラー時には [VAMPPlayerListener.onFail] を呼び出します <br>
     * チェック内容
     * <ul>
     * <li>INTERNET・ACCESS_NETWORK_STATE の Permission が付与されているか</li>
     * <li>Activity が生成されているか</li>
     * <li>Activity が終了していないか <b>[1]</b></li>
     * <li>ネットワークに接続されているか</li>
     * </ul>
     * <b>[1]</b> Activity#isFinishing を参照しています。
     * 
     * @return 問題が無ければ true, エラーがあれば false
     */
    private boolean checkPreconditions() {
        VAMPPlayerError error;
        Map<String, String> errorResult;
        // PERMISSION_ERROR is checked first and is never cleared, not even by releaseAd, so once
        // a permission is missing every load and show reports SETTING_ERROR.
        if (state == PLAYER_STATE.PERMISSION_ERROR) {
            AdUtils.logError("Permission missing in manifest.");
            // With a null ad, the result holds only the empty adnw and type entries.
            errorResult = VAMPPlayerResultHelper.newResult(null);
            error = VAMPPlayerError.SETTING_ERROR;
        } else if (activity == null) {
            AdUtils.logError("VAMPPlayer must have activity instance.");
            // Stored as the shared last error, so a later result built with an ad carries it in
            // its lasterror entry.
            VAMPPlayerReport playerReport = new VAMPPlayerReport(new Throwable(),
                    VAMPPlayerError.UNKNOWN, "VAMPPlayer must have activity instance.");
            VAMPPlayerReport.setLastError(playerReport);
            errorResult = VAMPPlayerResultHelper.newResult(null);
            error = VAMPPlayerError.UNKNOWN;
        } else if (activity.isFinishing()) {
            AdUtils.logError("Parent activity of VAMPPlayer have finished.");
            VAMPPlayerReport playerReport = new VAMPPlayerReport(new Throwable(),
                    VAMPPlayerError.UNKNOWN,
                    "Parent activity of VAMPPlayer have finished.");
            VAMPPlayerReport.setLastError(playerReport);
            errorResult = VAMPPlayerResultHelper.newResult(null);
            error = VAMPPlayerError.UNKNOWN;
        } else if (!NetworkChecker.isConnected(activity)) {
            AdUtils.logError("Need network connect");
            errorResult = VAMPPlayerResultHelper.newResult(null);
            error = VAMPPlayerError.NEED_CONNECTION;
        } else {
            return true;
        }
        // onFail posts releaseAd, so a failed precondition also drops any loaded ad and returns
        // the state to IDLE, unless a permission is missing.
        onFail(errorResult, error);
        return false;
    }

    /**
     * VAMPPlayer インスタンスを生成します。<br>
     * このインスタンスを使用して広告を再生します。<br>
     * 
     * @param activity
     *            広告を表示する起点となる Activity オブジェクト
     */
    public VAMPPlayer(Activity activity) {
        this.activity = activity;
        state = PLAYER_STATE.IDLE;
        // Either missing permission sets PERMISSION_ERROR, and that state is never left again;
        // when both are missing, two errors are logged.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) !=
                PackageManager.PERMISSION_GRANTED) {
            state = PLAYER_STATE.PERMISSION_ERROR;
            AdUtils.logError("INTERNET permission not found.");
        }
        if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            state = PLAYER_STATE.PERMISSION_ERROR;
            AdUtils.logError("ACCESS_NETWORK_STATE permission not found.");
        }
        // Starts the id fetch at construction, so loadVAST can skip the wait if the fetch has
        // already finished.
        AdvertisingIds.fetchAdId(activity);
    }

    /**
     * 指定された広告タグのURLから VAST をロードします。<br>
     * ロードが完了次第 [VAMPPlayerListener.onReceive] が呼び出されます。<br>
     * ロード後に再生を開始したい場合は [show] を呼び出します。
     * 
     * @param vastUrl
     *            広告タグのURL
     */
    public void loadVAST(final String vastUrl, final String cacheKey) {
        final LoadListener loadListener = new LoadListener() {
            @Override
            public void onLoad() {
                // Because the wait is posted, a failure or destroy can release the controller
                // before this runs; that case is reported as an UNKNOWN failure.
                if (adController == null) {
                    Logger.log("Failed to load vast. mAdInfo is null.");
                    VAMPPlayerReport.setLastError(new VAMPPlayerReport(
                            new Throwable(), VAMPPlayerError.UNKNOWN,
                            "Failed to load vast. mAdInfo is null."));
                    onFail(VAMPPlayerResultHelper.newResult(null),
                            VAMPPlayerError.UNKNOWN);
                    return;
                }
                adController.setCacheKey(cacheKey, true);
                adController.loadVast(vastUrl);
            }
        };
        // A failing check has already sent onFail, so nothing else happens here.
        if (checkPreconditions()) {
            // Only IDLE may start a load; LOADING, READY and SHOWING only log, so a second
            // loadVAST does not replace an ad in progress.
            if (state == PLAYER_STATE.IDLE) {
                state = PLAYER_STATE.LOADING;
                if (adController != null) {
                    adController.release();
                    adController = null;
                }
                adController = new AdController(activity);
                // Controller events come back through the PlayerEventListener methods below.
                adController.setListener(this);
                // If the id fetch has finished, the load starts synchronously here; otherwise
                // waitUntilReady runs it from its handler after at most about 100 ms.
                if (AdvertisingIds.isReady()) {
                    loadListener.onLoad();
                } else {
                    FinishCallback callback = new FinishCallback() {
                        @Override
                        public void finishProcess() {
                            if (loadListener != null) {
                                loadListener.onLoad();
                            }
                        }
                    };
                    AdvertisingIds.waitUntilReady(callback);
                }
            } else {
                AdUtils.logError("Loading has already been called.");
            }
        }
    }

    /**
     * 広告を閉じます。
     */
    public void close() {
        // Posted to the main looper, so the controller closes on the main thread whatever thread
        // calls close; close itself leaves the state unchanged.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adController != null) {
                    adController.close();
                }
            }
        });
    }

    /**
     * VAMPPlayer インスタンスを破棄します。
     * 広告の再生が完全に完了した後に、このメソッドを呼び出してください。
     */
    public void destroy() {
        // Releases synchronously, unlike onClose and onFail, which release from a posted task; the
        // state returns to IDLE unless a permission is missing, so the instance can load again.
        releaseAd();
    }

    /**
     * 広告の再生準備が完了したかどうかを返します。<br>
     * loadVAST 後に VAST の取得が完了し、再生準備が済んだかを判定します。<br>
     * 再生準備完了の後には [VAMPPlayerListener.onReceive] が呼び出されます。
     * 
     * @return
     *          広告データを取得済みであれば true, 取得中・取得失敗していれば false
     */
    public boolean isReady() {
        return state == PLAYER_STATE.READY;
    }

    /**
     * このインスタンスに受信機を登録します。<br>
     * 
     * @param listener
     *          このインスタンスの受信機
     */
    public void setPlayerListener(VAMPPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * QA 計測に使用するタグやパラメータを設定します。<br>
     * 
     * @param qaLogTag
     *            QA計測に使用するタグ文字列
     */
    public void setQATestMode(String qaLogTag, HashMap<String, String> params, boolean enable) {
        this.qaLogTag = qaLogTag;
        if (qaParams != null) {
            qaParams.clear();
        }
        // A copy is kept, so later changes to the caller's map do not change the QA log; the clear
        // above empties only the previous copy.
        qaParams = params != null ? new HashMap<String, String>(params) : null;
        qaMode = enable;
    }

    /**
     * loadVAST でロードされた広告を再生します。<br>
     * 引数に渡す Activity オブジェクトを、フルスクリーン再生のベースとして動画を再生します。
     * 
     * @param activity
     *            広告を再生するベースとなる Activity オブジェクト
     * @return
     *          show に成功すれば true, 失敗すれば false
     */
    public boolean show(Activity activity) {
        // Stored before the checks run, so even a refused show replaces the Activity that later
        // checks use.
        this.activity = activity;
        if (checkPreconditions()) {
            // Only READY may show; the state moves to SHOWING at once, so a second show is refused
            // with "It is already displayed.".
            if (state == PLAYER_STATE.READY) {
                state = PLAYER_STATE.SHOWING;
                Logger.log("VAMPPlayer#show " + this.activity.toString());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because a destroy or failure can release the controller
                        // before this posted task runs.
                        if (adController != null) {
                            adController.show(VAMPPlayer.this.activity);
                        }
                    }
                });
                // true means the show was queued, not that playback started; the start arrives
                // later as onPlay.
                return true;
            } else {
                String errMsg = (state == PLAYER_STATE.SHOWING) ?
                        "It is already displayed." : "not load ready.";
                AdUtils.logError(errMsg);
            }
        }
        return false;
    }

    // Implementation for PlayerEventListener
    @Override
    public void onClose(final Map<String, String> result, final boolean skipped) {
        // The listener hears onClose first; then the controller is released and the state returns
        // to IDLE, ready for another loadVAST.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VAMPPlayer.this.listener != null) {
                    VAMPPlayer.this.listener.onClose(result, skipped);
                }
                releaseAd();
            }
        });
    }

    @Override
    public void onComplete(final Map<String, String> result) {
        // Completion does not release the controller; the state stays SHOWING until onClose or
        // onFail.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VAMPPlayer.this.listener != null) {
                    VAMPPlayer.this.listener.onComplete(result);
                }
            }
        });
    }

    @Override
    public void onDownloadStart(String mediafile) {
        // Only logs, under qaLogTag and only in QA mode, the media URL plus any QA parameters; no
        // listener is called.
        QueryBuilder builder = new QueryBuilder().put("url", mediafile);
        if (qaMode) {
            if (builder != null) {
                if (qaParams != null) {
                    builder.putAll(qaParams);
                }
                Log.d(qaLogTag, "[QA][MOVIE]" + builder.toString());
            } else {
                Log.d(qaLogTag, "[QA]" + "[MOVIE]");
            }
        }
    }

    @Override
    public void onFail(final Map<String, String> result, final VAMPPlayerError err) {
        // Also reached from checkPreconditions and from the deferred load; in every case the
        // listener hears it first and then releaseAd runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VAMPPlayer.this.listener != null) {
                    VAMPPlayer.this.listener.onFail(result, err);
                }
                releaseAd();
            }
        });
    }

    @Override
    public void onPlay(final Map<String, String> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VAMPPlayer.this.listener != null) {
                    VAMPPlayer.this.listener.onPlay(result);
                }
            }
        });
    }

    @Override
    public void onReceive(final Map<String, String> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VAMPPlayer.this.listener != null) {
                    VAMPPlayer.this.listener.onReceive(result);
                }
                // READY is set only after the listener returns, so isReady() is still false inside
                // onReceive; a destroy before or inside onReceive has released the ad and keeps it
                // IDLE.
                if (adController != null) {
                    state = PLAYER_STATE.READY;
                }
            }
        });
    }

    @Override
    public void onSendBeacon(final String event, final Map<String, String> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (VAMPPlayer.this.listener != null) {
                    VAMPPlayer.this.listener.onSendBeacon(event, result);
                }
            }
        });
    }

    @Override
    public EndCard onShowEndCard(Map<String, String> result) {
        // Called synchronously, unlike the other callbacks, because its return value goes back to
        // the controller; with no listener it returns null.
        return listener != null ? listener.onShowEndCard(result) : null;
    }

}
