package w3;

import android.content.Context;

/**
 * Stand-in for the ads library's banner size: the given width and a phone banner's height, in dp.
 */
public class g_2 {
	
	final int widthDp, heightDp;
	
	private g_2(int widthDp, int heightDp) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
	}
	
	public static g_2 a(Context context, int widthDp) {
		return new g_2(widthDp, 50);
	}
}
