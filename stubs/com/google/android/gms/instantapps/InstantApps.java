package com.google.android.gms.instantapps;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the instant-apps install prompt (the store is not reached here): it starts the
 * post-install intent for a result, as the store does once the game is installed.
 */
public class InstantApps {
	
	public static void showInstallPrompt(Activity activity, Intent postInstallIntent,
										 int requestCode, String referrer) {
		// The referrer is ignored here.
		activity.startActivityForResult(postInstallIntent, requestCode);
	}
}
