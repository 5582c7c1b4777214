package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.synolio.love_detector.R;

/**
 * Tells how to play. Closing it, by its button or by back, runs the one-time tutorial.
 */
public class HowToPlayDialog extends Dialog {
	
	public interface Listener {
		void showTutorialOnce();
	}
	
	public HowToPlayDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_how_to_play);
		findViewById(R.id.btnDialogClose).setOnClickListener(view -> dismiss());
		setOnDismissListener(dialog -> ((Listener) activity).showTutorialOnce());
		show();
	}
}
