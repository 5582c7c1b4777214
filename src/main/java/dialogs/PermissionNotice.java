package dialogs;

import android.app.Activity;

import com.synolio.love_detector.R;

/**
 * Tells that a permission was refused; its button opens the app's settings, where it can be
 * granted.
 */
public class PermissionNotice extends PromptDialog {
	
	public interface Listener {
		void openAppSettings();
	}
	
	/**
	 * The activity must implement Listener; the action button closes the notice before settings
	 * open.
	 */
	public PermissionNotice(Activity activity, String message) {
		super(activity, R.layout.dialog_permission_notice, message,
				((Listener) activity)::openAppSettings);
		show();
	}
}
