package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for the ads library's interstitial (no ads service is reached here): a load reports
 * loaded on the main thread, and showing tells that the ad was shown and then dismissed at once.
 */
public class InterstitialAd {
	
	private FullScreenContentCallback callback;
	
	public static void load(Context context, String adUnitId, AdRequest request,
							InterstitialAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
	}
	
	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Both callbacks run before show returns; the real ad calls back once it is closed.
	 */
	public void show(Activity activity) {
		if (callback != null) {
			callback.onAdShowedFullScreenContent();
			callback.onAdDismissedFullScreenContent();
		}
	}
}
