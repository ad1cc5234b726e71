/*
 * Manages one AdMob InterstitialAd for an Activity. initAdmobInterstatial builds the ad and its
 * listener once and starts a load. The listener keeps an ad coming by reloading after each close
 * and retrying ten seconds after each failed load. The ready flag is cleared before each load and
 * set by onAdLoaded, or by isLoaded() right after a request. initAdmobInterstatial must run before
 * forceReloadAdmobInterstatial or showAdmobInterstatial, since both use the ad without a null
 * check.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class AdmobInterstitialHelper {
    private final static String TAG = "AdmobInterstitialHelper";
    /**
     * Used to build the ad and to get back to the UI thread for timed retries.
     */
    private Activity activity = null;

    // Admobインターステーシャル用
    private InterstitialAd mAdMobInterStatialView = null;
    // Admobインターステーシャルのロード済みフラグ
    private boolean m_isReadyAdMobInterStatial = false;
    private String _unit_id = null;

    public AdmobInterstitialHelper(Activity ac) {
        this.activity = ac;
    }

    public void initAdmobInterstatial(String unit_id) {
        Log.i(TAG, "AdmobInterstitialHelper initAdmobInterstatial()");

        _unit_id = unit_id;

        // Cleared so that a caller does not read "ready" for an earlier ad while the new request
        // is pending.
        m_isReadyAdMobInterStatial = false;

        // The view and listener are made only on the first call; later calls reuse them and just
        // send a new request.
        if(mAdMobInterStatialView==null) {
            mAdMobInterStatialView = new InterstitialAd(activity);
            mAdMobInterStatialView.setAdUnitId(unit_id);

            // 広告イベントリスナー登録
            mAdMobInterStatialView.setAdListener(new AdListener() {
                // Admobの広告表示
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    Log.i(TAG, "AdmobInterstitialHelper AdmobInterstatial: AdListener: onAdOpened()");
                }

                // Admobの広告がクローズされた
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.i(TAG, "AdmobInterstitialHelper AdmobInterstatial: AdListener: onAdClosed()");
                    // Reloading on close means the next show needs no separate load call.
                    forceReloadAdmobInterstatial();
                }

                // Admobの広告取得失敗（10秒後に再ロード）
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.i(TAG, "AdmobInterstitialHelper AdmobInterstatial: AdListener: onAdFailedToLoad()");
                    // Each failure starts a new Timer that retries 10000 ms (10 seconds) later, so
                    // a run of failures keeps retrying; each Timer ends its thread after its retry.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // メインスレッドで再ロード
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    forceReloadAdmobInterstatial();
                                }
                            });
                        }
                    }, 10000);
                }

                // Admobの広告取得
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.i(TAG, "AdmobInterstitialHelper AdmobInterstatial: AdListener: onAdLoaded()");
                    // Set here because loadAd returns before the ad arrives, so the isLoaded()
                    // read after loadAd alone would not see the new ad.
                    m_isReadyAdMobInterStatial = true;
                }
            });
        }

        // 広告取得
        AdRequest request = new AdRequest.Builder().build();
        mAdMobInterStatialView.loadAd(request);
        m_isReadyAdMobInterStatial = mAdMobInterStatialView.isLoaded();
    }

    // インターステーシャル表示準備の成否チェック
    public boolean isReadyAdmobInterstatial() {
        return m_isReadyAdMobInterStatial;
    }

    public void forceReloadAdmobInterstatial() {
        m_isReadyAdMobInterStatial = false;
        AdRequest request = new AdRequest.Builder().build();
        mAdMobInterStatialView.loadAd(request);
        m_isReadyAdMobInterStatial = mAdMobInterStatialView.isLoaded();
    }

    public void showAdmobInterstatial() {
        Log.i(TAG, "AdmobInterstitialHelper showAdmobInterstatial() isLoaded=" + mAdMobInterStatialView.isLoaded());
        // If no ad is loaded, the call does nothing; the reload started by a close or a failed
        // load supplies the next ad.
        if(mAdMobInterStatialView.isLoaded()) mAdMobInterStatialView.show();
    }


}
