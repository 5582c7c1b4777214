package dialogs;

import android.app.Activity;

import com.synolio.love_detector.R;

/**
 * The end-of-scan prompt, offering to share the result. Closing it, by its button or by back,
 * shows an interstitial.
 */
public class ReviewPrompt extends PromptDialog {
	
	public interface Listener {
		void shareResult();
		
		void showInterstitial();
	}
	
	public ReviewPrompt(Activity activity) {
		super(activity, R.layout.dialog_review_prompt, null, ((Listener) activity)::shareResult);
		// Sharing closes by dismiss, so only closing without sharing shows the interstitial.
		setOnCancelListener(dialog -> ((Listener) activity).showInterstitial());
		show();
	}
}
