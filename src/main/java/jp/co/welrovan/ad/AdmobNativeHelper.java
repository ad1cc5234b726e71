/*
 * Shows Google Mobile Ads native ads in an overlay that the caller shows and hides. init builds a
 * full-size transparent container and attaches it to the activity or to a given layout. It puts a
 * medium-rectangle NativeExpressAdView into the inflated admob_rect view. refreshAd separately
 * loads an app-install or content native ad, fills the matching inflated layout, and swaps it into
 * the fl_adplaceholder frame. init must run first: every other public method checks the container,
 * or the express view, and does nothing before it. hide both conceals the overlay and requests the
 * next native ad.
 */
package jp.co.welrovan.ad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

import jp.co.welrovan.otome.games.lamentglobal.R;

public class AdmobNativeHelper
{
    private static final String _TAG = "AdmobNativeHelper";
	private Activity activity;
	private String _unit_id;

	/**
	 * Stays null until init runs; the other public methods use a non-null value to mean that init
	 * has built the views.
	 */
	private LinearLayout container = null;

	private TextView mVideoStatus;
	private Button mRefresh;
	private NativeExpressAdView mAdView;
	VideoController mVideoController;

	/**
	 * Parent view from admob_rect that holds the express ad view and the fl_adplaceholder frame
	 * where native ads are placed.
	 */
	private RelativeLayout base_view;

    public AdmobNativeHelper(Activity activity)
    {
		this.activity = activity;
	}

    public void init(String unit_id, LinearLayout ad_view){
        // A second init is a no-op, so the unit id and parent chosen by the first call stay in
        // place.
        if(container != null){
            return;
        }
        _unit_id = unit_id;
        Log.i(_TAG,"_unit_id >>> "+_unit_id);
        container = new LinearLayout(activity);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));



        // Because a root is passed, the inflater attaches admob_rect to container and returns
        // container itself, so layout is the container.
        LinearLayout layout = (LinearLayout)activity.getLayoutInflater().inflate(R.layout.admob_rect,container);
        // With no parent given, the container covers the whole activity content as an overlay;
        // otherwise it is nested in ad_view.
        if(ad_view == null) {
            activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            ad_view.addView(container);
        }

        base_view = ( RelativeLayout)layout.findViewById(R.id.admob_rect);

		mAdView = new NativeExpressAdView(activity);
		mAdView.setAdUnitId(_unit_id);
		mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		base_view.addView(mAdView);
        // The overlay starts hidden. refreshAd is then called here and again through hide, so init
        // issues two native ad requests. The express view is only loaded by load().
        container.setVisibility(View.INVISIBLE);
        refreshAd();
		hide();
	}

    /**
     * Forwards lifecycle to the express view; before init mAdView is null and nothing happens, and
     * likewise in pause.
     */
    public void resume(){
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void pause(){
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void load()
    {
        // The container check also covers mAdView, because init creates both in the same call.
        if(container != null){
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }
    public void show()
    {
		Log.d(_TAG, "show");
        if(container != null){
            container.setVisibility(View.VISIBLE);
        }
	}

    public void hide()
    {
        if(container != null){
            // Hiding also starts a fresh native ad request, so the next show can display a new ad
            // once it has loaded.
            container.setVisibility(View.INVISIBLE);
            refreshAd();
        }
	}
	/**
	 * Logs each ad lifecycle event, tagged with the unit id.
	 */
	class RectAdListener extends AdListener
	{
		public RectAdListener() {
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			Log.d(_TAG, "onAdClosed: [" +  _unit_id + "]");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			Log.d(_TAG, "onAdFailedToLoad: [" +  _unit_id + "]");
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Log.d(_TAG, "onAdLeftApplication: [" +  _unit_id + "]");
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			Log.d(_TAG, "onAdOpened: [" +  _unit_id + "]");
		}
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Log.d(_TAG, "onAdLoaded: [" +  _unit_id + "]");

			// Some native ad loads may result in a video ad(s). Apps can check
			// |hasVideoContent()| to determine how best to configure their UI. Check with video
			// controller facilitate this check.
			if (mVideoController.hasVideoContent()) {
				Log.d(_TAG, "  Received an ad that contains a video asset.");
			} else {
				Log.d(_TAG, "  Received an ad that does not contain a video asset.");
			}
		}
	}

	class RectAdVideoListener extends VideoController.VideoLifecycleCallbacks
	{
		public RectAdVideoListener() {
		}

		@Override
		public void onVideoEnd() {
			super.onVideoEnd();
			Log.d(_TAG, "onVideoEnd: [2131165269]");
		}
	}

	/**
	 * Populates a {@link NativeAppInstallAdView} object with data from a given
	 * {@link NativeAppInstallAd}.
	 *
	 * @param nativeAppInstallAd the object containing the ad's assets
	 * @param adView             the view to be populated
	 */
	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
										  NativeAppInstallAdView adView)
	{
		// Each app-install ad has its own video controller; the callback set here only logs the
		// end of playback.
		VideoController vc = nativeAppInstallAd.getVideoController();

		// Logs when video playback ends.
		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				Log.i(_TAG, "Video status: Video playback has ended.");
				super.onVideoEnd();
			}
		});

		// Asset views are registered on the ad view first, so that setNativeAd at the end can bind
		// them to the ad.
		adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
		adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

		// Some assets are guaranteed to be in every NativeAppInstallAd.
		((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
		Log.i(_TAG,"headline "+nativeAppInstallAd.getHeadline());
		Log.i(_TAG,"body "+nativeAppInstallAd.getBody());
		((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
		((ImageView) adView.getIconView()).setImageDrawable(
				nativeAppInstallAd.getIcon().getDrawable());

		// Links the video media view and the image view to the native ad view object. This
		// ensures that any internal changes to media views are reflected in all native ad
		// views.
		MediaView mediaView = (MediaView) adView.findViewById(R.id.appinstall_media);
		ImageView mainImageView = (ImageView) adView.findViewById(R.id.appinstall_image);


		// Apps can check the VideoController's hasVideoContent property to determine if the
		// NativeAppInstallAd has a video asset.
		if (vc.hasVideoContent()) {
			adView.setMediaView(mediaView);
			mainImageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(mainImageView);
			mediaView.setVisibility(View.GONE);

			// At least one image is guaranteed.
			List<NativeAd.Image> images = nativeAppInstallAd.getImages();
			mainImageView.setImageDrawable(images.get(0).getDrawable());
		}

		// These assets aren't guaranteed to be in every NativeAppInstallAd, so it's important to
		// check before trying to display them.
		if (nativeAppInstallAd.getStarRating() == null) {
			Log.i(_TAG, "rating invisible");
			// INVISIBLE keeps the rating bar's space in the layout, so the other assets do not
			// move when an ad has no rating.
			adView.getStarRatingView().setVisibility(View.INVISIBLE);
		} else {
			Log.i(_TAG, "rating "+nativeAppInstallAd.getStarRating().floatValue());
			((RatingBar) adView.getStarRatingView())
					.setRating(nativeAppInstallAd.getStarRating().floatValue());
			adView.getStarRatingView().setVisibility(View.VISIBLE);
		}
		// Called after every asset is bound, so the ad view is registered with its full content.
		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Populates a {@link NativeContentAdView} object with data from a given
	 * {@link NativeContentAd}.
	 *
	 * @param nativeContentAd the object containing the ad's assets
	 * @param adView          the view to be populated
	 */
	private void populateContentAdView(NativeContentAd nativeContentAd,
									   NativeContentAdView adView)
	{
		adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
		adView.setImageView(adView.findViewById(R.id.contentad_image));
		adView.setBodyView(adView.findViewById(R.id.contentad_body));
		adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
		adView.setLogoView(adView.findViewById(R.id.contentad_logo));

		// Some assets are guaranteed to be in every NativeContentAd.
		((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
		((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

		List<NativeAd.Image> images = nativeContentAd.getImages();

		// With no images the image view keeps whatever the ad_content layout gives it.
		if (images.size() > 0) {
			((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
		}

		// Some aren't guaranteed, however, and should be checked.
		NativeAd.Image logoImage = nativeContentAd.getLogo();

		if (logoImage == null) {
			// GONE removes the logo's space entirely, unlike the star rating, which is only made
			// invisible.
			adView.getLogoView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
			adView.getLogoView().setVisibility(View.VISIBLE);
		}

		adView.setNativeAd(nativeContentAd);
	}


	private void refreshAd()
	{
		// Uses the unit id stored by init, so this only runs after init has set it. Each call
		// builds a new loader and sends its own request.
		AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), _unit_id);

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				Log.i(_TAG,"refreshAd::onAppInstallAdLoaded");

				// The layout is inflated with no parent and then swapped in. removeAllViews means
				// only the most recent native ad is shown in the placeholder.
				FrameLayout frameLayout =
						(FrameLayout) base_view.findViewById(R.id.fl_adplaceholder);
				NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater()
						.inflate(R.layout.ad_app_install, null);
				populateAppInstallAdView(ad, adView);
				frameLayout.removeAllViews();
				frameLayout.addView(adView);
			}
		});

		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd ad) {
				Log.i(_TAG,"refreshAd::onContentAdLoaded");
				FrameLayout frameLayout =
						(FrameLayout) base_view.findViewById(R.id.fl_adplaceholder);
				NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater()
						.inflate(R.layout.ad_content, null);
				// Content ads follow the same swap as app-install ads, using the ad_content layout
				// instead.
				populateContentAdView(ad, adView);
				frameLayout.removeAllViews();
				frameLayout.addView(adView);
			}
		});


		// Video assets in native ads start with sound on.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(false)
				.build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
				.setVideoOptions(videoOptions)
				.build();

		builder.withNativeAdOptions(adOptions);

		// A failure is only logged; whatever ad is already in the placeholder stays there.
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e(_TAG, "Failed to load native ad: "
						+ errorCode);
			}
		}).build();

		adLoader.loadAd(new AdRequest.Builder().build());
	}
}
