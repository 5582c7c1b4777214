package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the ads-consent library (its server is not reached here). It answers on the main
 * thread from the device itself: the location is in the EEA, or unknown, when the default
 * locale's country is an EEA country or none; no consent has been given yet.
 */
public class ConsentInformation {
	
	private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY",
			"CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL",
			"PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");
	
	/**
	 * A new instance each call here; the real library returns one shared instance.
	 */
	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation();
	}
	
	public void requestConsentInfoUpdate(String[] publisherIds,
										 ConsentInfoUpdateListener listener) {
		boolean hasIds = publisherIds.length > 0;
		for (String id : publisherIds) {
			hasIds &= id != null && !id.isEmpty();
		}
		final boolean valid = hasIds;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (valid) {
				listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
			} else {
				listener.onFailedToUpdateConsentInfo("No publisher id");
			}
		});
	}
	
	public boolean isRequestLocationInEeaOrUnknown() {
		String country = Locale.getDefault().getCountry();
		return country.isEmpty() || EEA_COUNTRIES.contains(country);
	}
}
