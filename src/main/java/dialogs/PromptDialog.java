package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.synolio.love_detector.R;

/**
 * The dialogs' common part: a layout of its own with an optional message, an optional action
 * button, which closes the dialog and runs the action, and a close button, which cancels it.
 */
abstract class PromptDialog extends Dialog {
	
	/**
	 * A null message keeps the layout's own text, and a null action leaves the action button
	 * without a listener.
	 */
	PromptDialog(Activity activity, int layout, String message, Runnable action) {
		super(activity);
		// Must come before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		if (message != null) {
			((TextView) findViewById(R.id.txtDialogMessage)).setText(message);
		}
		if (action != null) {
			findViewById(R.id.btnDialogAction).setOnClickListener(view -> {
				// Dismiss, not cancel, so the cancel listeners in the subclasses run only when
				// closed without the action.
				dismiss();
				action.run();
			});
		}
		findViewById(R.id.btnDialogClose).setOnClickListener(view -> cancel());
	}
}
