package com.socdm.d.adgeneration.extra.gad;

/**
 * Forwards each Google Mobile Ads callback to the local AdListener, turning the integer failure
 * code into a readable message.
 */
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
		// Codes outside 0 to 3 are still forwarded, with an empty message.
		String message = "";
		switch(errorCode)
		{
			case 0:
				message = "INTERNAL ERROR";
				break;
			case 1:
				message = "INVALID REQUEST";
				break;
			case 2:
				message = "NETWORK ERROR";
				break;
			case 3:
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
