package dialogs;

import android.app.Activity;

import com.synolio.love_detector.R;

/**
 * Asks for a rating. Closing it without rating, by its button or by back, shows an interstitial.
 */
public class RatePrompt extends PromptDialog {
	
	public interface Listener {
		void rateApp();
		
		void showInterstitial();
	}
	
	public RatePrompt(Activity activity) {
		super(activity, R.layout.dialog_rate_prompt, null, ((Listener) activity)::rateApp);
		// Cancel only, so rating, which closes by dismiss, never brings the interstitial.
		setOnCancelListener(dialog -> ((Listener) activity).showInterstitial());
		show();
	}
}
