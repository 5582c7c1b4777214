package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.synolio.love_detector.R;

/**
 * The end-of-scan prompt, offering to share the result. Closing it, by its button or by back,
 * shows an interstitial.
 */
public class ReviewPrompt extends Dialog {
	
	public interface Listener {
		void shareResult();
		
		void showInterstitial();
	}
	
	public ReviewPrompt(Activity activity) {
		super(activity);
		Listener listener = (Listener) activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_review_prompt);
		findViewById(R.id.btnDialogAction).setOnClickListener(view -> {
			dismiss();
			listener.shareResult();
		});
		findViewById(R.id.btnDialogClose).setOnClickListener(view -> cancel());
		setOnCancelListener(dialog -> listener.showInterstitial());
		show();
	}
}
