package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.synolio.love_detector.R;

/**
 * Tells that a permission was refused; its button opens the app's settings, where it can be
 * granted.
 */
public class PermissionNotice extends Dialog {
	
	public interface Listener {
		void openAppSettings();
	}
	
	public PermissionNotice(Activity activity, String message) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_permission_notice);
		((TextView) findViewById(R.id.txtDialogMessage)).setText(message);
		findViewById(R.id.btnDialogAction).setOnClickListener(view -> {
			dismiss();
			((Listener) activity).openAppSettings();
		});
		findViewById(R.id.btnDialogClose).setOnClickListener(view -> dismiss());
		show();
	}
}
