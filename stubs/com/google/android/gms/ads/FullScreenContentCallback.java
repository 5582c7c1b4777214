package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's full-screen content callback: told when an ad is shown, failed
 * to show or was dismissed.
 */
public abstract class FullScreenContentCallback {
	
	public void onAdDismissedFullScreenContent() {
	}
	
	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}
	
	public void onAdShowedFullScreenContent() {
	}
}
