package com.socdm.d.adgeneration.extra.gad;

/**
 * Hears the Google Mobile Ads callbacks that AdListenerWrapper hands on, a failure with its
 * readable message.
 */
public interface AdListener
{
	void onAdClosed();
	
	/**
	 * message is the readable text for errorCode, passed along with it.
	 */
	void onAdFailedToLoad(int errorCode, String message);
	
	void onAdLeftApplication();
	
	void onAdLoaded();
	
	void onAdOpened();
}
