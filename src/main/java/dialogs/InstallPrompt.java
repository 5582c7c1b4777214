package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.synolio.love_detector.R;

/**
 * Shown in the instant app, where a feature needs the installed game: its button opens the
 * install page.
 */
public class InstallPrompt extends Dialog {
	
	public interface Listener {
		void openInstallPage();
	}
	
	public InstallPrompt(Activity activity, String message) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_install_prompt);
		((TextView) findViewById(R.id.txtDialogMessage)).setText(message);
		findViewById(R.id.btnDialogAction).setOnClickListener(view -> {
			dismiss();
			((Listener) activity).openInstallPage();
		});
		findViewById(R.id.btnDialogClose).setOnClickListener(view -> dismiss());
		show();
	}
}
