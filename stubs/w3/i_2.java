package w3;

import android.content.Context;

/**
 * Stand-in for the ads library's banner (see k_2).
 */
public class i_2 extends k_2 {
	
	public i_2(Context context) {
		super(context);
	}
}
