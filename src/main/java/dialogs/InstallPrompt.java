package dialogs;

import android.app.Activity;

import com.synolio.love_detector.R;

/**
 * Shown in the instant app, where a feature needs the installed game: its button opens the
 * install page.
 */
public class InstallPrompt extends PromptDialog {
	
	public interface Listener {
		void openInstallPage();
	}
	
	/**
	 * The activity must implement Listener, or this cast throws ClassCastException while the
	 * dialog is built.
	 */
	public InstallPrompt(Activity activity, String message) {
		super(activity, R.layout.dialog_install_prompt, message,
				((Listener) activity)::openInstallPage);
		show();
	}
}
