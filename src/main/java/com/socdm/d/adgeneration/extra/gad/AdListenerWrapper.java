/*
 * Adapts the Google Mobile Ads AdListener callbacks to the package's own AdListener. Each event is
 * forwarded unchanged, except load failures, which also get a text label.
 */
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.AdRequest;

final class AdListenerWrapper extends com.google.android.gms.ads.AdListener
{
	final AdListener listener;
	
	AdListenerWrapper(AdListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void onAdClosed()
	{
		listener.onAdClosed();
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// Codes other than the four AdRequest constants below fall through the switch with the
		// message left as initialised, but the raw errorCode is still forwarded; for example
		// ERROR_CODE_NO_FILL arrives as that code with "NO FILL".
		String message = "";
		switch(errorCode)
		{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				message = "INTERNAL ERROR";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				message = "INVALID REQUEST";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				message = "NETWORK ERROR";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				message = "NO FILL";
				break;
		}
		listener.onAdFailedToLoad(errorCode, message);
	}
	
	@Override
	public void onAdLeftApplication()
	{
		listener.onAdLeftApplication();
	}
	
	@Override
	public void onAdLoaded()
	{
		listener.onAdLoaded();
	}
	
	@Override
	public void onAdOpened()
	{
		listener.onAdOpened();
	}
}
