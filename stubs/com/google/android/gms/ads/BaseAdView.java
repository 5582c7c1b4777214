package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ads library's banner view (no ads service is reached here). Loading a request
 * shows a plain grey placeholder of the banner's size, marked when the request asks for
 * non-personalised ads.
 */
public class BaseAdView extends TextView {
	
	private String adUnitId;
	private AdSize adSize;
	
	public BaseAdView(Context context) {
		super(context);
	}
	
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}
	
	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}
	
	public void loadAd(AdRequest request) {
		boolean nonPersonalised = false;
		for (Bundle extras : request.networkExtras.values()) {
			nonPersonalised |= "1".equals(extras.getString("npa"));
		}
		setText(nonPersonalised ? "Ad (non-personalised)" : "Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.GRAY);
		float density = getResources().getDisplayMetrics().density;
		// Null until the view is in a layout, so load after adding it; the real banner has no such
		// need.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = (int) (adSize.widthDp * density);
		params.height = (int) (adSize.heightDp * density);
		setLayoutParams(params);
	}
}
