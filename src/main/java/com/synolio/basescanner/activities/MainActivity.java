/*
 * Runs a scanner game in which the user picks a photo and an optional name, presses scan, and
 * watches an arm sweep followed by a needle swing that lands on one of up to four results. Each
 * result sets the background, a message and a voice clip. scanState carries the chosen result from
 * volume keys, menu items, the first-scan hint or a random draw through prepareSpin, rotateNeedle
 * and showResult, which resets it to 0. The scan ends when the result clip completes, when a
 * recorded clip has played and a five-second delay has passed, or when the activity stops; at that
 * point the buttons come back and a rate or review prompt is shown. Alongside the game, the
 * activity requests consent, loads banner and interstitial ads gated by the isPurchaseMade
 * preference, runs a one-product purchase flow that sets that preference, and saves or shares a
 * capture of the background view.
 */
package com.synolio.basescanner.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.synolio.love_detector.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.instantapps.InstantApps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.collect.ImmutableList;

import utils.AppUtils;
import utils.NetworkUtils;
import utils.ReleaseSchedule;

import dialogs.HowToPlayDialog;
import dialogs.InstallPrompt;
import dialogs.PermissionNotice;
import dialogs.RatePrompt;
import dialogs.ReviewPrompt;
import dialogs.ToastMessage;

import fragments.PhotoPickerFragment;
import fragments.RecordVoiceFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Random;

/**
 * Acts as the callback target for the photo picker fragment and the prompt dialogs, which call the
 * public listener methods below.
 */
public class MainActivity extends AppCompatActivity
		implements PhotoPickerFragment.Listener, RatePrompt.Listener,
		ReviewPrompt.Listener, InstallPrompt.Listener, HowToPlayDialog.Listener,
		PermissionNotice.Listener {
	
	/**
	 * rootLayout is an ImageView whose picture is swapped for each result's background.
	 */
	private ImageView scannerArm, needle, startButton, rootLayout;
	private View backgroundView, photoGroup;
	private ImageView photoView;
	private TextView messageText;
	private FrameLayout adContainer;
	private SharedPreferences prefs;
	private InterstitialAd interstitialAd;
	private BillingClient billingClient;
	private Toolbar toolbar;
	private String userName;
	private SoundPool soundPool;
	private MediaPlayer mediaPlayer;
	private InstallPrompt installPrompt;
	/**
	 * scanState 0 means no result chosen yet; values 1 to 4 select the left, right, far-left and
	 * far-right branches in showResult. volumeSteps counts consecutive same-direction volume
	 * presses in extended mode. The four direction indices and the two photo indices each cycle
	 * through 0, 1 and 2 to rotate three clips.
	 */
	private int scanState, volumeSteps, photoStartIndex, photoDoneIndex,
			farRightIndex, leftIndex, rightIndex, farLeftIndex;
	/**
	 * awaitingKeyInput is true from scan start until the result is settled; while it is set,
	 * volume keys are consumed. menuOverride is set once a result is chosen from the menu, so
	 * volume keys then fall through to the default handling. hasOnCompletion marks the last
	 * clip played as one whose completion ends the scan.
	 */
	private boolean photoReady, menuOverride, awaitingKeyInput, adLoading,
			consentRequested, photoLoading, isResumed, hasOnCompletion, billingReady = false;
	/**
	 * Holds the save, reset and start buttons, which are disabled together while a scan runs.
	 */
	private final List<ImageView> buttons = new ArrayList<>();
	/**
	 * Created with the activity on the main thread, so the save thread can post its result
	 * runnables back to the UI through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept as fields so the worker thread posts prebuilt runnables instead of building lambdas off
	 * the main thread.
	 */
	private final Runnable saveFailedAction = this::showSaveError,
			saveDoneAction = this::showSavedToast;
	
	
	/**
	 * Records a successful acknowledgement so acknowledgePurchases skips later calls.
	 * setPurchaseMade(false) clears the record again.
	 */
	AcknowledgePurchaseResponseListener purchaseAckListener = new AcknowledgePurchaseResponseListener() {

		@Override
		public void onAcknowledgePurchaseResponse(BillingResult result) {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("isPurchaseAcknowledged", true);
				editor.apply();
			}
			
		}
	};
	
	/**
	 * On the first call, opens the toolbar overflow so the menu options are seen. The stored
	 * IsFirstGo flag stops it from opening again on later calls.
	 */
	@Override
	public void showTutorialOnce() {
		if (!prefs.getBoolean("IsFirstGo", false)) {
			toolbar.showOverflowMenu();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("IsFirstGo", true);
			editor.apply();
		}
	}
	
	/**
	 * prefs and bindViews must run before initBilling, because billing callbacks write to prefs
	 * and show or hide adContainer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		prefs = getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		bindViews();
		initBilling();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the scan runs, the volume keys steer the result
		if (awaitingKeyInput && !menuOverride) {
			// In extended mode, a press in the opposite direction first discards the earlier
			// count. From 0, pressing down once gives -1 and result 1, and a second down gives -2
			// and result 3. A later up resets to 0, then 1 gives result 2, and another up gives 2
			// and result 4. Outside extended mode each key just picks result 1 or 2.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (AppUtils.isExtendedMode()) {
					if (volumeSteps > 0) {
						volumeSteps = 0;
					}
					volumeSteps--;
					if (volumeSteps == 0) {
						scanState = 0;
					} else if (volumeSteps < -1) {
						scanState = 3;
					} else {
						scanState = 1;
					}
				} else {
					scanState = 1;
				}
			}
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if (AppUtils.isExtendedMode()) {
					if (volumeSteps < 0) {
						volumeSteps = 0;
					}
					volumeSteps++;
					if (volumeSteps == 0) {
						scanState = 0;
					} else if (volumeSteps > 1) {
						scanState = 4;
					} else {
						scanState = 2;
					}
				} else {
					scanState = 2;
				}
			}
			// Every key is consumed while the scan waits, not only the volume keys.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The voice recording and far-left/far-right options exist only in extended mode; the menu
		// is rebuilt from this each time it is prepared.
		menu.findItem(R.id.record_your_voice).setVisible(AppUtils.isExtendedMode());
		menu.findItem(R.id.go_far_left).setVisible(AppUtils.isExtendedMode());
		menu.findItem(R.id.go_far_right).setVisible(AppUtils.isExtendedMode());
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.share_this_app) {
			if (checkInternet()) {
				Intent iShare = new Intent(Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				iShare.putExtra(Intent.EXTRA_SUBJECT,
						"Try '" + getString(R.string.app_name) +
								"' Android app.");
				iShare.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.store_address) + " ");
				startActivity(Intent.createChooser(iShare,
						"Share this app!"));
			}
		} else if (id == R.id.privacy_policy) {
			if (checkInternet()) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(
							getString(R.string.privacy_policy_url)));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (isUiReady()) {
						AppUtils.showToast(this,
								"Error! Unable to show");
					}
				}
			}
		} else if (id == R.id.record_your_voice) {
			// Shares frag_container with the photo picker, so opening either replaces the other.
			getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,
					RecordVoiceFragment.newInstance(),
					"fragRecordYourVoice")
					.commit();
		} else if (id == R.id.remove_adverts) {
			if (checkInternet()) {
				launchRemoveAdsPurchase();
			}
		} else if (id == R.id.go_left) {
			// Menu picks fix the result, and menuOverride makes later volume presses fall through
			// until showResult clears it.
			scanState = 1;
			menuOverride = true;
		} else if (id == R.id.go_right) {
			scanState = 2;
			menuOverride = true;
		} else if (id == R.id.go_far_left) {
			scanState = 3;
			menuOverride = true;
		} else if (id == R.id.go_far_right) {
			scanState = 4;
			menuOverride = true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		// isResumed is also set here, so dialogs can open from onStart before onResume runs.
		super.onStart();
		isResumed = true;
		// updateConsent runs its request only once unless that request failed or the activity was
		// finishing, in which case the next onStart retries.
		updateConsent();
		showHowToPlayOnce();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops and frees any playing clip so it does not continue after the screen is hidden.
		releaseMediaPlayer();
		// A released result clip never completes, so the scan it was closing ends here.
		if (awaitingKeyInput && hasOnCompletion) {
			onScanFinishedDelayed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The SoundPool used for recorded clips is freed before the activity is torn down.
		releaseSoundPool();
		super.onDestroy();
	}
	
	@Override
	public void shareResult() {
		// The screenshot is written before the share intent is built, so the shared file holds
		// this capture.
		saveScreenshot();
		if (AppUtils.isInstantApp(this)) {
			// The earlier install prompt is dismissed first so only one is shown at a time.
			if (installPrompt != null) {
				installPrompt.dismiss();
			}
			installPrompt = new InstallPrompt(this,
					"To share your results please install the game!");
		} else {
			// createScreenshotUri creates an empty file if none exists yet, so the URI is usable
			// even when the capture failed.
			Uri photoUri = createScreenshotUri();
			if (photoUri != null) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/png");
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "title");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				intent.putExtra(Intent.EXTRA_STREAM, photoUri);
				// Grants the receiving app read access to the FileProvider URI; without it the
				// chooser target cannot open the screenshot.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(intent, "Share Image"));
			} else if (isUiReady()) {
				AppUtils.showToast(this, "Error! Unable To Share " +
						"Result");
			}
		}
	}
	
	@Override
	public void rateApp() {
		// isRated is stored only after the store page opens, so a failed launch leaves the rate
		// prompt eligible for later scans.
		try {
			Intent iVoteUrl = new Intent(Intent.ACTION_VIEW);
			iVoteUrl.setData(Uri.parse(getString(R.string.rate_address)));
			startActivity(iVoteUrl);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isRated", true);
			editor.apply();
		} catch (ActivityNotFoundException e) {
			if (isUiReady()) {
				AppUtils.showToast(this,
						"Error! Unable to open");
			}
		}
	}
	
	@Override
	public void openAppSettings() {
		// Opens this app's system details page, where the user can grant the storage permission
		// that was refused.
		Intent intent = new Intent(
				Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}
	
	@Override
	public void openInstallPage() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Uses the instant-apps install prompt with request code 7 and a browsable intent to
			// the app's default URL as the post-install target.
			InstantApps.showInstallPrompt(this,
					new Intent(Intent.ACTION_VIEW,
							Uri.parse(getString(R.string.default_url)))
							.addCategory(Intent.CATEGORY_BROWSABLE),
					7, "InstallApiActivity");
		} else {
			showMessage(getString(R.string.no_internet_msg));
		}
	}
	
	@Override
	public void showInterstitial() {
		// Shows an ad only when ads are not removed and one has finished loading; after it shows,
		// the content callback drops it.
		if (!prefs.getBoolean("isPurchaseMade", false)) {
			if (interstitialAd != null) {
				interstitialAd.show(this);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clearing isResumed makes isUiReady false, so delayed callbacks skip toasts and dialogs
		// while paused.
		isResumed = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		// Re-checks ownership on each resume so ad visibility follows purchases or changes made
		// outside the app. Before billing setup finishes, this call returns at once.
		queryPurchases();
	}
	
	/**
	 * billingReady gates queryPurchases. Setup completion triggers the first query, because a
	 * query from an earlier onResume returned early. A disconnect is not retried here;
	 * launchRemoveAdsPurchase rebuilds the client when it is not ready.
	 */
	private void startBillingConnection() {
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				billingReady = true;
				queryPurchases();
			}
			
			@Override
			public void onBillingServiceDisconnected() {
				// nothing to do
			}
		});
	}
	
	/**
	 * Request code 0 is matched in onRequestPermissionsResult, which resumes the save once
	 * permission is granted. If permission is already held, the save runs directly.
	 */
	private void requestStoragePermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					0);
		} else {
			saveResultToGallery();
		}
	}
	
	private void requestReview() {
		// Asks for the in-app review flow; the result is handled in onReviewFlowComplete, which
		// launches it and advances the rate counter.
		final ReviewManager manager = ReviewManagerFactory.create(this);
		manager.requestReviewFlow().addOnCompleteListener(task -> onReviewFlowComplete(manager, task)
		);
	}
	
	/**
	 * Runs once, on the first photo chosen. Besides the hint, it presets the result to 4 in
	 * extended mode or 2 otherwise, unless keys or menu already chose one, so the first scan lands
	 * there.
	 */
	private void showScanHintOnce() {
		if (!prefs.getBoolean("isPressScanShown", false)) {
			showMessage(getString(R.string.scan_msg));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isPressScanShown", true);
			editor.apply();
			if (scanState == 0) {
				scanState = AppUtils.isExtendedMode() ? 4 : 2;
			}
		}
	}
	
	/**
	 * Shows the custom message only while the activity is resumed and not finishing.
	 */
	private void showMessage(String message) {
		if (isUiReady()) {
			new ToastMessage(this, message);
		}
	}
	
	/**
	 * Shows the no-internet message on failure, so callers only need to test the result.
	 */
	private boolean checkInternet() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			return true;
		} else {
			showMessage(getString(R.string.no_internet_msg));
			return false;
		}
	}
	
	private void showSavedToast() {
		if (isUiReady()) {
			AppUtils.showToast(this,
					"Saved To Pictures");
		}
	}
	
	private void updateConsent() {
		if (consentRequested) {
			return;
		}
		consentRequested = true;
		// EEA or unknown location is treated as EU: ads are requested non-personalised and
		// analytics is not started. Elsewhere, ads are personalised and analytics starts. Both
		// paths load the banner after writing the flags, because loadBannerAd reads
		// non_personalized.
		final ConsentInformation consentInfo = ConsentInformation.getInstance(this);
		String[] publisherIds = {getString(R.string.gdpr_id)};
		consentInfo.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// A result that arrives after the activity is finishing is ignored, and the guard
				// is cleared.
				if (isFinishing()) {
					consentRequested = false;
					return;
				}
				if (consentInfo.isRequestLocationInEeaOrUnknown()) {
					// EU user
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean("inEU", true);
					e.putBoolean("non_personalized", true);
					e.apply();
					loadBannerAd();
				} else {
					// non EU user
					SharedPreferences.Editor e = prefs.edit();
					e.putBoolean("inEU", false);
					e.putBoolean("non_personalized", false);
					e.apply();
					loadBannerAd();
					initAnalytics();
				}
			}
			
			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				consentRequested = false;
			}
		});
	}
	
	private void initAnalytics() {
		FirebaseAnalytics.getInstance(this);
	}
	
	/**
	 * Builds a new AdView on each call and adds it to the container. Ad size comes from getAdSize,
	 * and the npa extra asks for non-personalised ads when the consent step stored that
	 * preference.
	 */
	private void loadBannerAd() {
		if (!prefs.getBoolean("isPurchaseMade", false)) {
			AdView adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adContainer.addView(adView);
			
			AdRequest.Builder builder = new AdRequest.Builder();
			if (prefs.getBoolean("non_personalized", false)) {
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}
			AdRequest adRequest = builder.build();
			AdSize size = getAdSize();
			adView.setAdSize(size);
			adView.loadAd(adRequest);
		}
	}
	
	private void loadInterstitialAd() {
		// adLoading blocks overlapping loads. It is cleared on load failure or once the ad has
		// shown, but stays set while a loaded ad waits to be shown, so only one ad is held at a
		// time.
		if (adLoading || prefs.getBoolean("isPurchaseMade", false)) {
			return;
		}
		// Same non-personalised extra as the banner, taken from the flag written by updateConsent.
		AdRequest.Builder builder = new AdRequest.Builder();
		if (prefs.getBoolean("non_personalized", false)) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		}
		AdRequest request = builder.build();
		adLoading = true;
		InterstitialAd.load(this,
				"YOUR_INTERSTITIAL_AD_UNIT_ID",
				request,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						// Clearing adLoading here lets the next photo selection try again.
						interstitialAd = null;
						adLoading = false;
					}
					
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						interstitialAd = ad;
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
							}
							
							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
							}
							
							@Override
							public void onAdShowedFullScreenContent() {
								// The ad is dropped once it has shown, so it is never shown
								// twice. The next photo selection loads a fresh one.
								interstitialAd = null;
								adLoading = false;
							}
						});
					}
				});
	}
	
	private void initBilling() {
		// Pending purchases are enabled, and purchase results from the billing flow arrive in
		// onPurchasesUpdated. Calling this again replaces billingClient with a fresh client and
		// starts a new connection.
		billingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases()
				.setListener(this::onPurchasesUpdated)
				.build();
		startBillingConnection();
	}
	
	private void animateArmDown() {
		// Moves the arm down by the root image's height divided by 1.2 over 5 s, then reverses
		// once, so the sweep takes 10 s in total. For example, a 1200 px root gives a 1000 px
		// drop. When the sweep ends, the needle appears and the spin starts.
		ObjectAnimator animY = ObjectAnimator.ofFloat(scannerArm,
				"translationY", rootLayout.getHeight() /
						1.2f);
		animY.setDuration(5000);
		animY.setRepeatMode(ObjectAnimator.REVERSE);
		animY.setRepeatCount(1);
		animY.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				needle.setVisibility(View.VISIBLE);
				prepareSpin();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animY.start();
	}
	
	/**
	 * If no result was chosen during the sweep, one is drawn. Extended mode picks 1 to 4
	 * uniformly. Otherwise, result 2 is forced on an event day in event mode; else 1 or 2 is
	 * picked. The needle angle then depends on the mode: ±25° for left or right normally, ±10° in
	 * extended mode so the far results at ±35° lie beyond them.
	 */
	private void prepareSpin() {
		if (scanState == 0) {
			Random random = new Random();
			if (AppUtils.isExtendedMode()) {
				scanState = random.nextInt(4) + 1;
			} else {
				if (AppUtils.isEventModeEnabled() && isEventDay()) {
					scanState = 2;
				} else {
					scanState = random.nextInt(2) + 1;
				}
			}
		}
		scannerArm.setImageResource(R.drawable.scanner_arm);
		float target;
		switch (scanState) {
			case 1:
				target = AppUtils.isExtendedMode() ? -10f : -25f;
				rotateNeedle(target);
				break;
			case 2:
				target = AppUtils.isExtendedMode() ? 10f : 25f;
				rotateNeedle(target);
				break;
			case 3:
				target = -35f;
				rotateNeedle(target);
				break;
			case 4:
				target = 35f;
				rotateNeedle(target);
				break;
			default:
				// A result outside 1 to 4 ends the scan here without swinging the needle.
				awaitingKeyInput = false;
				setButtonsEnabled(true);
		}
	}
	
	/**
	 * Animates from the needle's current rotation to the absolute target over 3 s, then shows the
	 * result. Rotation is returned to 0 only in resetPhotoState.
	 */
	private void rotateNeedle(float target) {
		ObjectAnimator animRotation = ObjectAnimator.ofFloat(needle, "rotation",
				target);
		animRotation.setDuration(3000);
		animRotation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				showResult();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animRotation.start();
	}
	
	/**
	 * Gate for every toast, dialog and fragment change that can run from a delayed or asynchronous
	 * callback.
	 */
	private boolean isUiReady() {
		return isResumed && !isFinishing();
	}
	
	/**
	 * RATE_COUNT equal to 1 marks the start of each rating cycle (see incrementRateCount).
	 */
	private boolean shouldShowRateFirstTime() {
		boolean isFirstTime = prefs.getInt("RATE_COUNT", 0) == 1;
		return isFirstTime && shouldPromptRate();
	}
	
	/**
	 * RATE_COUNT starts at 0, so the first finished scan never shows the rate prompt; it only
	 * raises the count to 1.
	 */
	private boolean shouldPromptRate() {
		return NetworkUtils.isNetworkAvailable(this) &&
				!prefs.getBoolean("isRated", false) &&
				!AppUtils.isInstantApp(this) &&
				prefs.getInt("RATE_COUNT", 0) != 0;
	}
	
	/**
	 * A SoundPool clip has no completion callback, so a fixed five-second delay ends the scan
	 * after a recorded clip starts.
	 */
	private void scheduleScanFinish() {
		try {
			new Handler().postDelayed(
					this::onScanFinished,
					5000
			);
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Ends a scan that played a recorded clip. At count 1, the review flow is requested and the
	 * review prompt is shown; the count rises only if the flow request succeeds. Any other count
	 * shows the rate prompt when allowed, or else the review prompt, and then advances the count.
	 */
	private void onScanFinished() {
		awaitingKeyInput = false;
		setButtonsEnabled(true);
		if (!isUiReady()) {
			return;
		}
		if (shouldShowRateFirstTime()) {
			requestReview();
			new ReviewPrompt(this);
		} else {
			if (shouldPromptRate()) {
				new RatePrompt(this);
			} else {
				new ReviewPrompt(this);
			}
			incrementRateCount();
		}
	}
	
	private void saveBitmapAsync(Bitmap bitmap, String fileName) {
		// Encoding and writing run off the main thread; the outcome is posted back through
		// handler.
		new Thread(() -> saveBitmapToGallery(fileName, bitmap)).start();
	}
	
	/**
	 * On Android 10 and later, the image is inserted through MediaStore under Pictures and needs
	 * no permission. Older versions write straight to the public Pictures directory, which needs
	 * the storage permission requested in onSaveClicked. Any failure, including a null insert URI,
	 * posts the error toast instead of the success toast.
	 */
	private void saveBitmapToGallery(String name, Bitmap bitmap) {
		try {
			OutputStream outputStream;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentResolver resolver = getContentResolver();
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DISPLAY_NAME,
						name + ".jpg");
				values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
				Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				outputStream = resolver.openOutputStream((Objects.requireNonNull(imageUri)));
			} else {
				String pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
				File image = new File(pictures, name + ".jpg");
				outputStream = new FileOutputStream(image);
			}
			try (OutputStream out = Objects.requireNonNull(outputStream)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			handler.post(saveDoneAction);
		} catch (Exception e) {
			handler.post(saveFailedAction);
		}
	}
	
	/**
	 * Writes to a fixed screenshot.png in the app's external Pictures directory and overwrites it
	 * on each share. createScreenshotUri exposes this same file.
	 */
	private void saveScreenshotFile(Bitmap bitmap) {
		try {
			File cacheDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// Creates the directory if missing so opening the stream does not fail on first use.
			cacheDir.mkdirs();
			File file = new File(cacheDir + "/screenshot.png");
			try (FileOutputStream fOut = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The gallery name is the app name followed by the locale's date-time format of now. Captures
	 * that fail or throw, for example before layout gives the view a size, are dropped silently.
	 */
	private void saveResultToGallery() {
		try {
			Bitmap bitmap = captureScreenshot();
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			final String timeStamp = DateFormat
					.getDateTimeInstance()
					.format(new Date());
			final String fileName = getString(R.string.app_name) + " " +
					timeStamp;
			saveBitmapAsync(bitmap, fileName);
		} catch (Exception ignored) {
		}
	}
	
	private void setButtonsEnabled(boolean enabled) {
		for (ImageView button : buttons) {
			button.setEnabled(enabled);
		}
	}
	
	/**
	 * Only the products of the first returned purchase are compared with the remove-ads SKU. An
	 * empty list sets ads back on and clears the acknowledgement record.
	 */
	private void onPurchasesQueried(BillingResult result,
									List<Purchase> purchases) {
		boolean hasRemoveAds = false;
		if (!purchases.isEmpty()) {
			for (String sku : purchases.get(0).getProducts()) {
				if (getString(R.string.item_sku).equals(sku)) {
					hasRemoveAds = true;
					break;
				}
			}
		}
		setPurchaseMade(hasRemoveAds);
		if (hasRemoveAds) {
			acknowledgePurchases(purchases);
		}
	}
	
	/**
	 * Skipped once an acknowledgement has been recorded, or when offline. Otherwise every purchase
	 * in the list is acknowledged, and each success rewrites the same flag.
	 */
	private void acknowledgePurchases(List<Purchase> purchases) {
		boolean purchaseAcknowledged = prefs.getBoolean(
				"isPurchaseAcknowledged", false);
		if (!purchaseAcknowledged && NetworkUtils.isNetworkAvailable(this)) {
			for (Purchase purchase : purchases) {
				AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();
				billingClient.acknowledgePurchase(params, purchaseAckListener);
			}
		}
	}
	
	/**
	 * Ad visibility and the stored flag change together. Turning ads back on also clears the
	 * acknowledgement record, so a later purchase is acknowledged again.
	 */
	private void setPurchaseMade(boolean purchaseMade) {
		SharedPreferences.Editor editor = prefs.edit();
		if (purchaseMade) {
			adContainer.setVisibility(View.GONE);
		} else {
			adContainer.setVisibility(View.VISIBLE);
			editor.putBoolean("isPurchaseAcknowledged", false);
		}
		editor.putBoolean("isPurchaseMade", purchaseMade);
		editor.apply();
	}
	
	/**
	 * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
	 * density 2.625 gives 411 dp.
	 */
	private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density =
				outMetrics.density;
		float adWidthPixels = outMetrics.widthPixels;
		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	private void launchRemoveAdsPurchase() {
		
		// When the client is not connected, the user is told to retry and the client is rebuilt so
		// the next tap can succeed.
		if (billingClient.isReady()) {
			ImmutableList<QueryProductDetailsParams.Product> skuList = ImmutableList
					.of(QueryProductDetailsParams.Product.newBuilder()
							.setProductId(getString(R.string.item_sku))
							.setProductType(BillingClient.ProductType.INAPP)
							.build());
			QueryProductDetailsParams params = QueryProductDetailsParams
					.newBuilder()
					.setProductList(skuList)
					.build();
			billingClient.queryProductDetailsAsync(params, this::onSkuDetailsReceived);
		} else {
			showMessage(getString(
					R.string.unable_to_perfom_action_please_try_again));
			initBilling();
		}
	}
	
	/**
	 * A non-OK response ends the flow without a message. An empty list shows an error. Otherwise,
	 * the first product's details launch the purchase sheet.
	 */
	private void onSkuDetailsReceived(BillingResult result,
									  List<ProductDetails> skuDetailsList) {
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
			return;
		}
		if (skuDetailsList != null) {
			if (skuDetailsList.isEmpty()) {
				showMessage("Error - please try again.");
			} else {
				ProductDetails skuDetails = skuDetailsList.get(0);
				ImmutableList<BillingFlowParams.ProductDetailsParams> skuList = ImmutableList
						.of(BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(skuDetails)
								.build());
				BillingFlowParams params = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(skuList)
						.build();
				billingClient.launchBillingFlow(this, params);
			}
		}
	}
	
	/**
	 * Receives results from the purchase sheet. An OK result with a list removes ads and
	 * acknowledges it. A cancel is silent. Already-owned also removes ads, since the item is held,
	 * and shows a message. Any other code shows the generic error.
	 */
	public void onPurchasesUpdated(BillingResult billingResult,
								   List<Purchase> purchases) {
		if (billingResult.getResponseCode() ==
				BillingClient.BillingResponseCode.OK && purchases != null) {
			setPurchaseMade(true);
			acknowledgePurchases(purchases);
		} else if (billingResult.getResponseCode() ==
				BillingClient.BillingResponseCode.USER_CANCELED) {
			// User made no purchase - nothing to do
		} else {
			int stringId;
			
			if (billingResult.getResponseCode() ==
					BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				stringId = R.string.already_purchased;
				setPurchaseMade(true);
				if (purchases != null) {
					acknowledgePurchases(purchases);
				}
			} else {
				stringId = R.string.error_please_try_again;
			}
			showMessage(getString(stringId));
		}
	}
	
	/**
	 * Queries owned in-app purchases; the result goes to onPurchasesQueried. Failures while
	 * building or sending the query are swallowed.
	 */
	private void queryPurchases() {
		if (!billingReady) {
			return;
		}
		try {
			QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.SkuType.INAPP)
					.build();
			billingClient.queryPurchasesAsync(queryParams, this::onPurchasesQueried);
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Wires views and sizes the polaroid frame and photo from the full display size through
	 * AppUtils. The needle is kept awake so the screen stays on while it is shown.
	 */
	private void bindViews() {
		backgroundView = findViewById(R.id.background);
		rootLayout = findViewById(R.id.rootLayout);
		adContainer = findViewById(R.id.adContainerView);
		messageText = findViewById(R.id.txtMessage);
		photoGroup = findViewById(R.id.groupPhoto);
		needle = findViewById(R.id.imgNeedle);
		needle.setKeepScreenOn(true);
		// Deferred with post because the needle's width and height are zero until layout has run.
		needle.post(this::setNeedlePivot
		);
		scannerArm = findViewById(R.id.imgScannerArm);
		int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
		ImageView polaroid = findViewById(R.id.imgPolaroid);
		ViewGroup.LayoutParams polaroidParams = polaroid.getLayoutParams();
		polaroidParams.width = AppUtils.frameSize(screenWidth, 1.5);
		polaroidParams.height = AppUtils.frameSize(screenHeight, 2.1);
		polaroid.setLayoutParams(polaroidParams);
		photoView = findViewById(R.id.imgPhoto);
		ViewGroup.LayoutParams photoParams = photoView.getLayoutParams();
		photoParams.width = AppUtils.photoSize(screenWidth, 1.5);
		photoParams.height = AppUtils.photoSize(screenHeight,
				2.1);
		photoView.setLayoutParams(photoParams);
		ImageView save = findViewById(R.id.btnSave);
		save.setOnClickListener(this::onSaveClicked);
		ImageView reset = findViewById(R.id.btnReset);
		reset.setOnClickListener(this::onResetClicked);
		startButton = findViewById(R.id.btnStart);
		startButton.setOnClickListener(this::onStartClicked);
		buttons.add(save);
		buttons.add(reset);
		buttons.add(startButton);
		// The install button exists on screen but is shown and wired only in the instant-app
		// build.
		if (AppUtils.isInstantApp(this)) {
			ImageView installButton = findViewById(R.id.btnInstall);
			installButton.setVisibility(View.VISIBLE);
			installButton.setOnClickListener(this::onInstallClicked);
		}
	}
	
	private void onStartClicked(View view) {
		onMainButtonClicked();
	}
	
	private void onInstallClicked(View view) {
		openInstallPage();
	}
	
	/**
	 * The one main button has two modes. With a photo ready, it starts a scan: buttons are locked,
	 * the key count is reset, awaitingKeyInput is set, and the arm sweeps with the scan sound.
	 * Otherwise, it clears the board and opens the photo picker.
	 */
	public void onMainButtonClicked() {
		if (photoReady) {
			setButtonsEnabled(false);
			volumeSteps = 0;
			photoReady = false;
			awaitingKeyInput = true;
			startButton.setImageResource(R.drawable.btn_start);
			scannerArm.setImageResource(R.drawable.scanner_arm_lit);
			needle.setVisibility(View.INVISIBLE);
			animateArmDown();
			playSound(3);
		} else {
			resetPhotoState();
			playSound(1);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frag_container,
							PhotoPickerFragment.newInstance(),
							"fragPhotoPicker")
					.commit();
		}
	}
	
	/**
	 * Counts from 1 up to 9 and then wraps back to 1. For example, 9 becomes 10, which is reset to
	 * 1, so every ninth counted scan hits the first-time review branch again.
	 */
	private void incrementRateCount() {
		int rateCount = prefs.getInt("RATE_COUNT", 0);
		rateCount++;
		if (rateCount >= 10) {
			rateCount = 1;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("RATE_COUNT", rateCount);
		editor.apply();
	}
	
	/**
	 * Renders the background view into a new ARGB bitmap of the same size. Bitmap.createBitmap
	 * throws if the view has no size yet, and both callers catch that.
	 */
	public Bitmap captureScreenshot() {
		Bitmap bitmap = Bitmap.createBitmap(backgroundView.getWidth(),
				backgroundView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		backgroundView.draw(canvas);
		return bitmap;
	}
	
	private void saveScreenshot() {
		try {
			Bitmap bitmap = captureScreenshot();
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			saveScreenshotFile(bitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * createNewFile leaves an existing screenshot untouched. The URI is built through the
	 * FileProvider authority from resources, so other apps can read the file.
	 */
	private Uri createScreenshotUri() {
		try {
			File imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			imagePath.mkdir();
			File newFile = new File(imagePath, "screenshot.png");
			newFile.createNewFile();
			return FileProvider.getUriForFile(
					this,
					getString(R.string.file_provider),
					newFile);
		} catch (Exception ignored) {
			return null;
		}
	}
	
	private void onResetClicked(View view) {
		// Clears the photo and result but leaves the picker closed; the main button then reopens
		// it.
		playSound(5);
		resetPhotoState();
	}
	
	private void onSaveClicked(View view) {
		// Instant apps cannot save, so an install prompt replaces the save and no save sound
		// plays.
		if (AppUtils.isInstantApp(this)) {
			if (installPrompt != null) {
				installPrompt.dismiss();
			}
			String message = "To save your result please install the game!";
			installPrompt = new InstallPrompt(this, message);
			return;
		}
		// From Android 13 on, the MediaStore path needs no storage permission, so the request is
		// skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			saveResultToGallery();
		} else {
			requestStoragePermission();
		}
		playSound(6);
	}
	
	private boolean hasUserName() {
		return userName != null && !userName.isEmpty();
	}
	
	/**
	 * Any previous clip is released first, so only one MediaPlayer exists. Types: 0 intro, 1
	 * picker opened, 2 photo chosen, 3 scan, 4 result, 5 reset, 6 save. Rotating clips advance an
	 * index. For example, photoStartIndex 2 plays the third clip and wraps to 0.
	 */
	private void playSound(int type) {
		releaseMediaPlayer();
		int resId = 0;
		// Only a built-in result clip sets this, so only its completion ends the scan and onStop
		// can finish it instead.
		hasOnCompletion = false;
		switch (type) {
			case 0:
				if (!prefs.getBoolean("isPressScanShown", false)) {
					resId = R.raw.intro_1;
				}
				break;
			case 1:
				if (photoStartIndex == 0) {
					resId = R.raw.photo_picker_start_1;
				} else if (photoStartIndex == 1) {
					resId = R.raw.photo_picker_start_2;
				} else {
					resId = R.raw.photo_picker_start_3;
				}
				photoStartIndex++;
				if (photoStartIndex == 3) {
					photoStartIndex = 0;
				}
				break;
			case 2:
				if (photoDoneIndex == 0) {
					resId = R.raw.photo_picker_done_1;
				} else if (photoDoneIndex == 1) {
					resId = R.raw.photo_picker_done_2;
				} else {
					resId = R.raw.photo_picker_done_3;
				}
				photoDoneIndex++;
				if (photoDoneIndex == 3) {
					photoDoneIndex = 0;
				}
				break;
			case 3:
				resId = R.raw.scan_sound;
				break;
			case 4:
				switch (scanState) {
					case 1:
						if (!prefs.getBoolean("recordingLeft", false)) {
							hasOnCompletion = true;
							if (leftIndex == 0) {
								resId = R.raw.left_1;
							} else if (leftIndex == 1) {
								resId = R.raw.left_2;
							} else {
								resId = R.raw.left_3;
							}
							leftIndex++;
							if (leftIndex == 3) {
								leftIndex = 0;
							}
						} else {
							// A recorded voice replaces the built-in clips for this direction. It
							// plays through SoundPool, so resId stays 0 and no MediaPlayer is
							// created.
							loadRecordedSound("/recordingLeft.3gp");
						}
						break;
					case 2:
						if (!prefs.getBoolean("recordingRight", false)) {
							hasOnCompletion = true;
							if (rightIndex == 0) {
								resId = R.raw.right_1;
							} else if (rightIndex == 1) {
								resId = R.raw.right_2;
							} else {
								resId = R.raw.right_3;
							}
							rightIndex++;
							if (rightIndex == 3) {
								rightIndex = 0;
							}
						} else {
							loadRecordedSound("/recordingRight.3gp");
						}
						break;
					case 3:
						if (!prefs.getBoolean("recordingFarLeft", false)) {
							hasOnCompletion = true;
							if (farLeftIndex == 0) {
								// getIdentifier returns 0 when the resource is missing, and a 0 id
								// plays nothing.
								resId = getResourceId("far_left_1", "raw");
							} else if (farLeftIndex == 1) {
								resId = getResourceId("far_left_2", "raw");
							} else {
								resId = getResourceId("far_left_3", "raw");
							}
							farLeftIndex++;
							if (farLeftIndex == 3) {
								farLeftIndex = 0;
							}
						} else {
							loadRecordedSound("/recordingFarLeft.3gp");
						}
						break;
					case 4:
						if (!prefs.getBoolean("recordingFarRight", false)) {
							hasOnCompletion = true;
							if (farRightIndex == 0) {
								resId = getResourceId("far_right_1", "raw");
							} else if (farRightIndex == 1) {
								resId = getResourceId("far_right_2", "raw");
							} else {
								resId = getResourceId("far_right_3", "raw");
							}
							farRightIndex++;
							if (farRightIndex == 3) {
								farRightIndex = 0;
							}
						} else {
							loadRecordedSound("/recordingFarRight.3gp");
						}
						break;
				}
				break;
			case 5:
				resId = R.raw.reset;
				break;
			case 6:
				resId = R.raw.save;
				break;
		}
		// Zero means no clip was chosen, as with type 0 after the hint, or a recorded clip.
		if (resId > 0) {
			mediaPlayer = MediaPlayer.create(this, resId);
			if (mediaPlayer != null) {
				if (hasOnCompletion) {
					mediaPlayer.setOnCompletionListener(
							this::onSoundCompleted
					);
				}
				mediaPlayer.start();
			}
		}
	}
	
	/**
	 * Errors from stopping or releasing a player in a bad state are ignored, so cleanup cannot
	 * crash lifecycle callbacks.
	 */
	private void releaseMediaPlayer() {
		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (final Exception ignored) {
		}
	}
	
	/**
	 * The flag is saved only when the dialog was actually shown, so a start while not ready tries
	 * again on the next onStart.
	 */
	private void showHowToPlayOnce() {
		if (prefs.getBoolean("HOW_TO_PLAY_CHECKED_2", false)) {
			return;
		}
		if (isUiReady()) {
			new HowToPlayDialog(this);
			playSound(0);
			SharedPreferences.Editor editor =
					prefs.edit();
			editor.putBoolean("HOW_TO_PLAY_CHECKED_2", true);
			editor.apply();
		}
	}
	
	private void showSaveError() {
		if (isUiReady()) {
			AppUtils.showToast(this, "Error! Not Saved");
		}
	}
	
	/**
	 * Splits the milliseconds until the date into whole days, hours, minutes and seconds. For
	 * example, 90,061,000 ms gives 1, 1, 1, 1. Division truncates toward zero, so a past date
	 * yields parts that are all zero or negative.
	 */
	public static TimeRemaining getTimeUntil(final Date date) {
		final Date now = new Date();
		final long diff = date.getTime() - now.getTime();
		final long days = diff / (1000 * 60 * 60 * 24);
		final long hours = (diff % (1000 * 60 * 60 * 24)) /
				(1000 * 60 * 60);
		final long minutes = ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) /
				(1000 * 60);
		final long seconds =
				(((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
		return new TimeRemaining(days, hours, minutes, seconds);
	}
	
	/**
	 * Walks the schedule until an entry's day count is no longer negative; if every entry has
	 * passed, the last one is used. It returns true when that entry is less than a day past, or
	 * under a second ahead, because days is then 0 and the other parts are not positive.
	 */
	public boolean isEventDay() {
		TimeRemaining remaining = getTimeUntil(new Date(ReleaseSchedule.dates[0]));
		int index = 0;
		while (remaining.days < 0 && index < ReleaseSchedule.dates.length) {
			remaining = getTimeUntil(new Date(ReleaseSchedule.dates[index]));
			index++;
		}
		return remaining.days == 0 &&
				remaining.hours <= 0 &&
				remaining.minutes <= 0 &&
				remaining.seconds <= 0;
	}
	
	/**
	 * Returns the board to its neutral state. The needle goes back to 0° so the next swing starts
	 * from the centre, and photoReady is cleared so the main button opens the picker.
	 */
	public void resetPhotoState() {
		startButton.setImageResource(R.drawable.btn_start);
		messageText.setText("");
		photoGroup.setVisibility(View.INVISIBLE);
		photoView.setImageBitmap(null);
		rootLayout.setImageResource(R.drawable.background_neutral);
		needle.setRotation(0f);
		photoReady = false;
	}
	
	/**
	 * Runs 2 s after a pick. photoLoading is cleared first, even when the UI is not ready, so a
	 * later pick is accepted. A null URI only closes the picker.
	 */
	private void onPhotoChosen(Uri uri) {
		photoLoading = false;
		if (!isUiReady()) {
			return;
		}
		if (uri != null) {
			photoGroup.setVisibility(View.VISIBLE);
			startButton.setImageResource(R.drawable.btn_scan);
			playSound(2);
			photoReady = true;
			showScanHintOnce();
		}
		removeFragment("fragPhotoPicker");
	}
	
	/**
	 * Skipped while not resumed, since a commit after the state is saved would throw.
	 */
	private void removeFragment(String tag) {
		if (isUiReady()) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null) {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			}
		}
	}
	
	/**
	 * Maps the result to background, message and text colour, prefixing the user's name when one
	 * was given. The result clip is played before scanState is reset to 0, because playSound reads
	 * scanState to choose it.
	 */
	private void showResult() {
		String message;
		int resId = 0;
		int color = 0;
		switch (scanState) {
			case 1:
				resId = R.drawable.background_left;
				message = hasUserName()
						? userName + getString(R.string.left_message_with_name)
						: getString(R.string.left_message);
				color = R.color.colorLeft;
				break;
			case 2:
				resId = R.drawable.background_right;
				message = hasUserName()
						? userName + getString(R.string.right_message_with_name)
						: getString(R.string.right_message);
				color = R.color.colorRight;
				break;
			case 3:
				resId = getResourceId("background_far_left", "drawable");
				message = hasUserName()
						? userName + getString(getResourceId("far_left_message_with_name", "string"))
						: getString(R.string.far_left_message);
				color = R.color.colorFarLeft;
				break;
			case 4:
				resId = getResourceId("background_far_right", "drawable");
				message = hasUserName()
						? userName + getString(getResourceId("far_right_message_with_name", "string"))
						: getString(R.string.far_right_message);
				color = R.color.colorFarRight;
				break;
			default:
				message = "";
				awaitingKeyInput = false;
				setButtonsEnabled(true);
				break;
		}
		playSound(4);
		rootLayout.setImageResource(resId);
		messageText.setText(message);
		messageText.setTextColor(ContextCompat.getColor(this,
				color));
		scanState = 0;
		// Clearing the override lets volume keys steer the next scan again.
		menuOverride = false;
	}
	
	/**
	 * Looks up a resource by name at runtime and returns 0 when no such resource exists.
	 */
	private int getResourceId(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
	
	/**
	 * A fresh SoundPool is built for each clip, freeing the previous one. The file is read from
	 * internal storage; for example, "/recordingLeft.3gp" is appended to getFilesDir(). Playback
	 * waits for the load-complete callback.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void loadRecordedSound(String path) {
		releaseSoundPool();
		AudioAttributes.Builder aab = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
		SoundPool.Builder spb = new SoundPool.Builder();
		spb.setAudioAttributes(aab.build());
		soundPool = spb.build();
		int soundId = this.soundPool.load(getFilesDir() + path, 0);
		soundPool.setOnLoadCompleteListener(
				(soundPool, loadedId, status) -> onSoundLoaded(soundId, soundPool, loadedId, status)
		);
	}
	
	private void releaseSoundPool() {
		try {
			if (soundPool != null) {
				soundPool.release();
				soundPool = null;
			}
		} catch (Exception ignored) {
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a request with code 0 from requestStoragePermission and at least one result is
		// handled.
		if (grantResults.length <= 0 || requestCode != 0) {
			return;
		}
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			saveResultToGallery();
		} else {
			String message = "Allow permission to access storage in device settings to use this feature.";
			new PermissionNotice(this, message);
		}
	}
	
	/**
	 * The pivot is centred horizontally and set at the height divided by 1.3, so the needle swings
	 * about a point near its base. For example, a 130 px needle pivots at 100 px.
	 */
	private void setNeedlePivot() {
		needle.setPivotX(needle.getWidth() / 2f);
		needle.setPivotY(needle.getHeight() / 1.3f);
	}
	
	/**
	 * photoLoading ignores repeat picks until onPhotoChosen runs. The name is kept for result
	 * messages. Glide skips both caches so a changed file behind the same URI is reloaded. Each
	 * real photo also starts an interstitial load.
	 */
	@Override
	public void onPhotoSelected(Uri uri, String name) {
		if (photoLoading) {
			return;
		}
		photoLoading = true;
		userName = name;
		try {
			new Handler().postDelayed(
					() -> onPhotoChosen(uri),
					2000
			);
			if (uri != null) {
				RequestOptions options =
						new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
				Glide.with(this)
						.load(uri)
						.apply(options)
						.error(R.drawable.broken_image)
						.into(photoView);
				loadInterstitialAd();
			}
		} catch (Exception ignored) {
		}
	}
	
	/**
	 * Ends a scan after a built-in result clip completes, or from onStop when that clip was cut
	 * off. The rating flow is the same as in onScanFinished.
	 */
	private void onScanFinishedDelayed() {
		awaitingKeyInput = false;
		setButtonsEnabled(true);
		if (!isUiReady()) {
			return;
		}
		if (shouldShowRateFirstTime()) {
			requestReview();
			new ReviewPrompt(this);
		} else {
			if (shouldPromptRate()) {
				new RatePrompt(this);
			} else {
				new ReviewPrompt(this);
			}
			incrementRateCount();
		}
	}
	
	/**
	 * Plays the sample once at 1.6 times speed, then starts the five-second timer that ends the
	 * scan.
	 */
	private void onSoundLoaded(int sampleId, SoundPool soundPool, int loadedId,
							   int status) {
		float leftVolume = 1f;
		float rightVolume = 1f;
		int priority = 0;
		int loop = 0;
		float rate = 1.6f;
		soundPool.play(sampleId, leftVolume, rightVolume, priority, loop, rate);
		scheduleScanFinish();
	}
	
	/**
	 * A failed review request returns without counting, so the count stays at 1 and the first-time
	 * branch comes up again on the next scan.
	 */
	private void onReviewFlowComplete(ReviewManager manager,
									  Task<ReviewInfo> task) {
		if (!task.isSuccessful()) {
			return;
		}
		ReviewInfo reviewInfo = task.getResult();
		manager.launchReviewFlow(this, reviewInfo);
		incrementRateCount();
	}
	
	private void onSoundCompleted(MediaPlayer mediaPlayer) {
		onScanFinishedDelayed();
	}
	
	/**
	 * Immutable holder for getTimeUntil's result. MainActivity reads its fields directly, and
	 * other classes use the getters.
	 */
	public static class TimeRemaining {
		
		private final long days, hours, minutes, seconds;
		
		TimeRemaining(long days, long hours, long minutes, long seconds) {
			this.days = days;
			this.hours = hours;
			this.minutes = minutes;
			this.seconds = seconds;
		}
		
		public long getDays() {
			return this.days;
		}
		
		public long getHours() {
			return this.hours;
		}
		
		public long getMinutes() {
			return this.minutes;
		}
		
		public long getSeconds() {
			return this.seconds;
		}
	}
}
