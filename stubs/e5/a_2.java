package e5;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the instant-apps install prompt (the store is not reached here): it starts the
 * post-install intent for a result, as the store does once the game is installed.
 */
public class a_2 {
	
	public static void b(Activity activity, Intent postInstallIntent, int requestCode,
						 String referrer) {
		activity.startActivityForResult(postInstallIntent, requestCode);
	}
}
