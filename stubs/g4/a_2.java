package g4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import w3.f_2;
import w3.l_2;

/**
 * Stand-in for the ads library's interstitial (no ads service is reached here): a load reports
 * loaded on the main thread, and showing ends at once with the dismissal callback.
 */
public class a_2 {
	
	private l_2 callback;
	
	public static void b(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
	}
	
	public void c(l_2 callback) {
		this.callback = callback;
	}
	
	public void e(Activity activity) {
		if (callback != null) {
			callback.e();
		}
	}
}
