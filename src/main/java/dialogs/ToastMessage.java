/*
 * Inflates the game's toast layout, puts the message in it and shows it briefly once constructed.
 */
package dialogs;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.synolio.love_detector.R;

/**
 * Shows a message briefly, in the game's own toast.
 */
public class ToastMessage extends Toast {
	
	public ToastMessage(Activity activity, String message) {
		super(activity);
		// The layout's root must be a TextView, or the cast fails.
		TextView view = (TextView) activity.getLayoutInflater().inflate(R.layout.toast_message,
				null);
		view.setText(message);
		setView(view);
		setDuration(Toast.LENGTH_SHORT);
		show();
	}
}
