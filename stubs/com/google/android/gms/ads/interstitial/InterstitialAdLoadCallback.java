package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ads library's interstitial load callback: onAdFailedToLoad when the load
 * failed, onAdLoaded when it loaded.
 */
public abstract class InterstitialAdLoadCallback {
	
	public abstract void onAdFailedToLoad(LoadAdError loadAdError);
	
	public abstract void onAdLoaded(InterstitialAd ad);
}
