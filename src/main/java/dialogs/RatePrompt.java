package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.synolio.love_detector.R;

/**
 * Asks for a rating. Closing it without rating, by its button or by back, shows an interstitial.
 */
public class RatePrompt extends Dialog {
	
	public interface Listener {
		void rateApp();
		
		void showInterstitial();
	}
	
	public RatePrompt(Activity activity) {
		super(activity);
		Listener listener = (Listener) activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_rate_prompt);
		findViewById(R.id.btnDialogAction).setOnClickListener(view -> {
			dismiss();
			listener.rateApp();
		});
		findViewById(R.id.btnDialogClose).setOnClickListener(view -> cancel());
		setOnCancelListener(dialog -> listener.showInterstitial());
		show();
	}
}
