package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ads library's ad request: it keeps the network extras that it is built with.
 */
public class AdRequest {
	
	final Map<Class<?>, Bundle> networkExtras;
	
	private AdRequest(Map<Class<?>, Bundle> networkExtras) {
		this.networkExtras = networkExtras;
	}
	
	/**
	 * The request's builder.
	 */
	public static class Builder {
		
		private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
		
		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			networkExtras.put(adapter, extras);
			return this;
		}
		
		public AdRequest build() {
			return new AdRequest(new HashMap<>(networkExtras));
		}
	}
}
