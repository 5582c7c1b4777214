package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads library's banner size: the given width and a phone banner's height, in dp.
 */
public class AdSize {
	
	final int widthDp, heightDp;
	
	private AdSize(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
	
	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context,
																		   int widthDp) {
		// The height is fixed here; the real size depends on the device.
		return new AdSize(widthDp, 50);
	}
}
