package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads library's banner (see BaseAdView).
 */
public class AdView extends BaseAdView {
	
	public AdView(Context context) {
		super(context);
	}
}
