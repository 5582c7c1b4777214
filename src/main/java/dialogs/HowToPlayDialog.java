package dialogs;

import android.app.Activity;

import com.synolio.love_detector.R;

/**
 * Tells how to play. Closing it, by its button or by back, runs the one-time tutorial.
 */
public class HowToPlayDialog extends PromptDialog {
	
	/**
	 * Implemented by the activity that builds this dialog, or the cast in the constructor throws.
	 */
	public interface Listener {
		void showTutorialOnce();
	}
	
	public HowToPlayDialog(Activity activity) {
		super(activity, R.layout.dialog_how_to_play, null, null);
		// Dismiss fires on cancel as well, so the close button and back both run the tutorial.
		setOnDismissListener(dialog -> ((Listener) activity).showTutorialOnce());
		show();
	}
}
