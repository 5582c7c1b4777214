/*
 * Drives MainActivity under Robolectric as a player would: each test starts the activity, clicks
 * views, picks menu items, sends volume keys and advances the main looper's clock, then checks
 * views, sounds, dialogs, toasts, started intents and stored preferences. Each media player
 * created is recorded, so the newest one names the sound just played. The statics that tests
 * change (extended mode, the event schedule, the SDK level, the billing answer and the default
 * locale) are set in setUp or put back in tearDown. A small content provider under the media
 * store's authority keeps saved images as cache files so that their bytes can be checked.
 */
package com.synolio.basescanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.synolio.basescanner.activities.MainActivity;
import com.synolio.love_detector.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import dialogs.HowToPlayDialog;
import dialogs.InstallPrompt;
import dialogs.PermissionNotice;
import dialogs.RatePrompt;
import dialogs.ReviewPrompt;
import utils.AppUtils;
import utils.ReleaseSchedule;

import static com.android.billingclient.api.BillingClient.answerForTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test for each thing a player does with the game, driving MainActivity as a user does, then
 * the rules that those rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	
	/**
	 * One day in milliseconds, 86,400,000: the span after each scheduled date that counts as its
	 * event day.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;
	/**
	 * Shadows of the media players in the order they were created, filled by the create listener
	 * set in setUp.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * The real schedule, kept so that tearDown can put it back after setUp and the tests have
	 * replaced the static array.
	 */
	private final long[] schedule = ReleaseSchedule.dates.clone();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SharedPreferences prefs;
	
	/**
	 * Every clip reports a 300 ms length and no preparation delay, so a clip ends 300 ms of looper
	 * time after it starts.
	 */
	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// No scan lands on an event day unless a test says so
		ReleaseSchedule.dates = new long[]{0};
	}
	
	/**
	 * Puts back the statics that tests change, so that one test's settings do not carry into the
	 * next; SDK 35 and a USER_CANCELED billing answer are the baseline that later tests start
	 * from.
	 */
	@After
	public void tearDown() {
		AppUtils.extendedMode = false;
		ReleaseSchedule.dates = schedule;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		answerForTest(BillingResponseCode.USER_CANCELED);
		Locale.setDefault(Locale.US);
	}
	
	/**
	 * setup() takes the activity through create, start and resume; the one-second idle lets work
	 * posted during start, such as the intro sound and the how-to-play dialog, run before a test
	 * looks.
	 */
	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		prefs = activity.getSharedPreferences("MyPreferences", 0);
		idle(1);
	}
	
	/**
	 * Advances the paused main looper's clock by the given seconds and runs every task due by
	 * then; zero runs only what is due now.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
	
	private <T extends View> T view(int id) {
		return activity.findViewById(id);
	}
	
	/**
	 * idle(0) runs whatever the click posted to the looper.
	 */
	private void click(int id) {
		view(id).performClick();
		idle(0);
	}
	
	/**
	 * Calls the activity's options-item handler for the id, then lets a second of posted work run.
	 */
	private void menu(int id) {
		shadowOf(activity).clickMenuItem(id);
		idle(1);
	}
	
	private Toolbar toolbar() {
		return view(R.id.toolbar);
	}
	
	/**
	 * The raw resource id of the newest player, which is the sound started last; it throws if no
	 * player was created.
	 */
	private int lastSound() {
		return players.get(players.size() - 1).getSourceResId();
	}
	
	/**
	 * The resource id that the view's drawable was created from, which tells which image is shown.
	 */
	private static int drawable(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
	
	/**
	 * A toast whose view is a TextView, like ToastMessage, is read from that view; a toast made by
	 * makeText is read through the shadow's text.
	 */
	private static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast.getView() instanceof TextView
				? ((TextView) toast.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}
	
	/** The text that a TextView shows. */
	private String shown(int id) {
		return ((TextView) view(id)).getText().toString();
	}
	
	/**
	 * The ad container's first child, read as a TextView; its text tells which kind of banner
	 * loaded.
	 */
	private String banner() {
		return ((TextView) ((ViewGroup) view(R.id.adContainerView)).getChildAt(0)).getText()
				.toString();
	}
	
	private String text(int id) {
		return activity.getString(id);
	}
	
	/** Opens the picker, types the name and picks an image (or cancels when uri is null). */
	private Intent pickPhoto(String name, Uri uri) {
		// Before a photo is chosen, the start button opens the name-and-photo picker, whose choose
		// button starts the image picker for a result.
		click(R.id.btnStart);
		((EditText) view(R.id.edtName)).setText(name);
		click(R.id.btnChoosePhoto);
		// The GetContent request just launched. Answering it as cancelled with no data gives the
		// fragment a null Uri, as a real cancelled picker does.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, uri == null ? Activity.RESULT_CANCELED
				: Activity.RESULT_OK, uri == null ? null : new Intent().setData(uri));
		// Three seconds let the activity load the photo, play its sound and show its toast.
		idle(3);
		return request.intent;
	}
	
	private void pickPhoto(String name) {
		// One fixed gallery uri, for tests that only need a photo in place.
		pickPhoto(name, Uri.parse("content://media/external/images/media/1"));
	}
	
	/** Presses scan, presses the keys during the sweep and waits for the result. */
	private void scan(int... keys) {
		// Robolectric runs an animation to its end as soon as the looper idles
		view(R.id.btnStart).performClick();
		// The keys go in during the sweep, before any idle lets the animation end.
		for (int key : keys) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		// Fourteen seconds cover the sweep, the result clip and the prompt that follows.
		idle(14);
	}
	
	/**
	 * The needle angle is compared to within 0.01 degrees; the message must match the string
	 * resource and its colour the colour resource.
	 */
	private void assertResult(float angle, int message, int color) {
		assertEquals(angle, view(R.id.imgNeedle).getRotation(), 0.01);
		assertEquals(text(message), shown(R.id.txtMessage));
		assertEquals(ContextCompat.getColor(activity, color),
				((TextView) view(R.id.txtMessage)).getCurrentTextColor());
	}
	
	/**
	 * A purchase is answered with a cancel, but the SKU is reported as owned, so the next check of
	 * purchases finds remove-ads bought.
	 */
	private void grantRemoveAds() {
		answerForTest(BillingResponseCode.USER_CANCELED, text(R.string.item_sku));
	}
	
	@Test
	public void startShowsScreenDialogAdAndQueriesPurchases() {
		start();
		assertNotNull(activity.getSupportActionBar());
		assertNotNull(toolbar().getMenu().findItem(R.id.remove_adverts));
		int width = Resources.getSystem().getDisplayMetrics().widthPixels;
		// The frame is the screen width over 1.5, the sum AppUtils.frameSize does: 320 pixels give
		// 213, and a photo at nine tenths of that would be 191, smaller than the frame.
		assertEquals((int) (width / 1.5), view(R.id.imgPolaroid).getLayoutParams().width);
		assertTrue(view(R.id.imgPhoto).getLayoutParams().width < (int) (width / 1.5));
		assertEquals(R.drawable.btn_start, drawable(view(R.id.btnStart)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof HowToPlayDialog);
		assertEquals(R.raw.intro_1, lastSound());
		assertEquals("Ad", banner());
		// contains shows that the purchase query stored a value; the true default in the next
		// check shows that the value is false.
		assertTrue(prefs.contains("isPurchaseMade"));
		assertFalse(prefs.getBoolean("isPurchaseMade", true));
		
		// Inside the EEA the banner is not personalised
		Locale.setDefault(Locale.GERMANY);
		// A second activity, built under the German locale, reads the EEA case afresh.
		start();
		assertTrue(prefs.getBoolean("non_personalized", false));
		assertEquals("Ad (non-personalised)", banner());
	}
	
	@Test
	public void closingHowToPlayRunsTheTutorialOnce() {
		start();
		// The close button cancels the dialog, which also dismisses it, so its dismiss listener
		// starts the tutorial.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogClose).performClick();
		idle(1);
		// The tutorial marks the first go as done and opens the overflow menu.
		assertTrue(prefs.getBoolean("IsFirstGo", false));
		assertTrue(toolbar().isOverflowMenuShowing());
		// A second start with the flag already set adds no dialog to those already shown.
		int shown = ShadowDialog.getShownDialogs().size();
		start();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
	
	@Test
	public void pickingAPhotoShowsItAndCancellingClosesThePicker() {
		start();
		Intent picker = pickPhoto("Sam", Uri.parse("content://media/external/images/media/1"));
		// The returned intent is the one sent to the system image picker.
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		assertEquals(View.VISIBLE, view(R.id.groupPhoto).getVisibility());
		assertEquals(R.drawable.btn_scan, drawable(view(R.id.btnStart)));
		assertEquals(R.raw.photo_picker_done_1, lastSound());
		assertEquals(text(R.string.scan_msg), lastToast());
		// A chosen photo also closes the picker fragment.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragPhotoPicker"));
		
		// After a reset the start button opens the picker again; this time the picker is
		// cancelled.
		click(R.id.btnReset);
		pickPhoto("Sam", null);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragPhotoPicker"));
		assertEquals(View.INVISIBLE, view(R.id.groupPhoto).getVisibility());
		assertEquals(R.drawable.btn_start, drawable(view(R.id.btnStart)));
	}
	
	@Test
	public void scanShowsAResultThenAPrompt() {
		start();
		pickPhoto("");
		// Without idling, the checks see the screen mid-sweep: saving is off, the arm is lit and
		// the scan sound is playing.
		view(R.id.btnStart).performClick();
		assertFalse(view(R.id.btnSave).isEnabled());
		assertEquals(R.drawable.scanner_arm_lit, drawable(view(R.id.imgScannerArm)));
		assertEquals(R.raw.scan_sound, lastSound());
		idle(14);
		// The first photo's scan lands right unless steered
		assertResult(25, R.string.right_message, R.color.colorRight);
		assertEquals(R.drawable.background_right, drawable(view(R.id.rootLayout)));
		assertEquals(R.raw.right_1, lastSound());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewPrompt);
		assertTrue(view(R.id.btnSave).isEnabled());
		
		// Later scans are random
		pickPhoto("");
		scan();
		// Random results in normal mode sit at plus or minus 25 degrees, and the sign picks left
		// or right.
		float angle = view(R.id.imgNeedle).getRotation();
		assertEquals(25, Math.abs(angle), 0.01);
		assertResult(angle, angle < 0 ? R.string.left_message : R.string.right_message,
				angle < 0 ? R.color.colorLeft : R.color.colorRight);
		
		// Leaving while the result clip plays still ends the scan
		pickPhoto("");
		// Pause and stop come while the scan is running; idling with the activity stopped must
		// still finish it.
		view(R.id.btnStart).performClick();
		idle(0);
		controller.pause().stop();
		idle(14);
		controller.start().resume();
		assertTrue(view(R.id.btnSave).isEnabled());
	}
	
	@Test
	public void volumeKeysSteerTheScan() {
		start();
		pickPhoto("Sam");
		// Volume down steers left; when a name is given, the name leads the message.
		scan(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(-25, view(R.id.imgNeedle).getRotation(), 0.01);
		assertEquals("Sam" + text(R.string.left_message_with_name),
				shown(R.id.txtMessage));
		pickPhoto("");
		// Of two opposite presses, the later one wins.
		scan(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		assertResult(25, R.string.right_message, R.color.colorRight);
		
		// In extended mode repeated presses go far; a press the other way counts afresh
		AppUtils.extendedMode = true;
		int[][] presses = {{KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN},
				{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP},
				{KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}};
		// Two downs give far left at -35 and two ups give far right at 35; down, down, up ends on
		// the near right result at 10.
		float[] angles = {-35, 35, 10};
		for (int i = 0; i < presses.length; i++) {
			pickPhoto("");
			scan(presses[i]);
			assertEquals(angles[i], view(R.id.imgNeedle).getRotation(), 0.01);
		}
	}
	
	@Test
	public void menuPresetsTheNextResult() {
		start();
		pickPhoto("");
		menu(R.id.go_left);
		// A menu choice is not changed by the volume keys
		scan(KeyEvent.KEYCODE_VOLUME_UP);
		// Left in normal mode is -25 degrees, the same angle as a random left.
		assertResult(-25, R.string.left_message, R.color.colorLeft);
		pickPhoto("");
		menu(R.id.go_right);
		scan();
		assertResult(25, R.string.right_message, R.color.colorRight);
	}
	
	@Test
	public void extendedModeHasFourResultsAndTheFarMenuItems() {
		start();
		// Outside extended mode the far items and the recording item are hidden.
		assertFalse(toolbar().getMenu().findItem(R.id.go_far_left).isVisible());
		assertFalse(toolbar().getMenu().findItem(R.id.record_your_voice).isVisible());
		AppUtils.extendedMode = true;
		// invalidateOptionsMenu has the menu prepared again, now in extended mode.
		activity.invalidateOptionsMenu();
		idle(1);
		assertTrue(toolbar().getMenu().findItem(R.id.go_far_right).isVisible());
		assertTrue(toolbar().getMenu().findItem(R.id.record_your_voice).isVisible());
		int[] items = {R.id.go_left, R.id.go_right, R.id.go_far_left, R.id.go_far_right};
		// In extended mode the near results sit at 10 degrees rather than the normal 25, and the
		// far ones at 35.
		float[] angles = {-10, 10, -35, 35};
		int[] messages = {R.string.left_message, R.string.right_message,
				R.string.far_left_message, R.string.far_right_message};
		int[] colors = {R.color.colorLeft, R.color.colorRight, R.color.colorFarLeft,
				R.color.colorFarRight};
		int[] backgrounds = {R.drawable.background_left, R.drawable.background_right,
				R.drawable.background_far_left, R.drawable.background_far_right};
		int[] sounds = {R.raw.left_1, R.raw.right_1, R.raw.far_left_1, R.raw.far_right_1};
		// The arrays run in parallel: item i must give angle i, message i, colour i, background i
		// and sound i.
		for (int i = 0; i < items.length; i++) {
			pickPhoto("");
			menu(items[i]);
			scan();
			assertResult(angles[i], messages[i], colors[i]);
			assertEquals(backgrounds[i], drawable(view(R.id.rootLayout)));
			assertEquals(sounds[i], lastSound());
		}
		// A far result with a name uses the named far message.
		pickPhoto("Sam");
		menu(R.id.go_far_right);
		scan();
		assertEquals("Sam" + text(R.string.far_right_message_with_name),
				shown(R.id.txtMessage));
	}
	
	@Test
	public void onAnEventDayAnUnsteeredScanLandsRight() {
		// A single date an hour ago puts now inside that date's first day.
		ReleaseSchedule.dates = new long[]{System.currentTimeMillis() - 60 * 60 * 1000};
		start();
		// Six unsteered scans in a row, each random on any other day, must all land right at 25.
		for (int i = 0; i < 6; i++) {
			pickPhoto("");
			scan();
			assertEquals(25, view(R.id.imgNeedle).getRotation(), 0.01);
		}
	}
	
	@Test
	public void isEventDayOnlyInTheFirstDayOfAScheduledDate() {
		start();
		long now = System.currentTimeMillis();
		// Only the date a minute ago counts: the one three days ago is past its first day, and the
		// one tomorrow has not begun.
		ReleaseSchedule.dates = new long[]{now - 3 * DAY, now - 60_000, now + DAY};
		assertTrue(activity.isEventDay());
		// A date a minute ahead has not started yet.
		ReleaseSchedule.dates = new long[]{now - 3 * DAY, now + 60_000};
		assertFalse(activity.isEventDay());
		// A day and a minute ago is just past the 24-hour window.
		ReleaseSchedule.dates = new long[]{now - 3 * DAY, now - DAY - 60_000};
		assertFalse(activity.isEventDay());
		// 90.5 seconds ago splits into 0 days, -1 minute and -30 seconds: each part keeps the
		// sign, and the half second is dropped.
		MainActivity.TimeRemaining past = MainActivity.getTimeUntil(new Date(now - 90_500));
		assertEquals(0, past.getDays());
		assertEquals(-1, past.getMinutes());
		assertEquals(-30, past.getSeconds());
		// A day, an hour and half a second ahead gives 1 day and 1 hour.
		MainActivity.TimeRemaining future = MainActivity.getTimeUntil(new Date(now + DAY + 3_600_500));
		assertEquals(1, future.getDays());
		assertEquals(1, future.getHours());
	}
	
	@Test
	public void resetClearsTheScreen() {
		start();
		pickPhoto("");
		scan();
		click(R.id.btnReset);
		// A reset empties the message, hides the photo, restores the neutral background and the
		// centred needle, and plays its own sound.
		assertEquals("", shown(R.id.txtMessage));
		assertEquals(View.INVISIBLE, view(R.id.groupPhoto).getVisibility());
		assertEquals(R.drawable.background_neutral, drawable(view(R.id.rootLayout)));
		assertEquals(0, view(R.id.imgNeedle).getRotation(), 0.01);
		assertEquals(R.raw.reset, lastSound());
	}
	
	/**
	 * Polls up to 50 times, sleeping 100 ms of real time and then running due looper tasks, so a
	 * toast that is not posted at once gets about five seconds to appear.
	 */
	private void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertEquals(text, lastToast());
	}
	
	/** The device's media store: each inserted image is a file in the cache folder. */
	public static class MediaStoreProvider extends ContentProvider {
		
		/**
		 * Static, so that the test can read the files after the activity has written them.
		 */
		static final List<File> images = new ArrayList<>();
		
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			images.add(new File(getContext().getCacheDir(),
					values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)));
			return ContentUris.withAppendedId(uri, images.size() - 1);
		}
		
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The id parsed from the uri picks the file back out of the list, opened in the
			// requested mode.
			return ParcelFileDescriptor.open(images.get((int) ContentUris.parseId(uri)),
					ParcelFileDescriptor.parseMode(mode));
		}
		
		@Override
		public boolean onCreate() {
			return true;
		}
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
							String order) {
			return null;
		}
		
		@Override
		public String getType(Uri uri) {
			return null;
		}
		
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}
		
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
	
	private static void assertJpeg(File file) throws Exception {
		// A saved image must have a .jpg name and start with the bytes FF D8, the JPEG
		// start-of-image marker.
		assertTrue(file.getName().endsWith(".jpg"));
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(file)) {
			// Two bytes must actually be read; a shorter file fails here.
			assertEquals(2, in.read(head));
		}
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);
	}
	
	@Test
	public void saveWritesAJpegIntoPictures() throws Exception {
		// The list is static and outlives a test, so it is cleared first; the provider then
		// registers under the media store's authority, where the activity's inserts land.
		MediaStoreProvider.images.clear();
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		start();
		// Saving needs no photo; it plays the save sound and writes a JPEG.
		click(R.id.btnSave);
		assertEquals(R.raw.save, lastSound());
		awaitToast("Saved To Pictures");
		assertJpeg(MediaStoreProvider.images.get(0));
	}
	
	@Test
	public void belowAndroid13SaveAsksForStorageFirst() throws Exception {
		// At SDK 28, saving first asks for write access to storage.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		start();
		click(R.id.btnSave);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// The denial is delivered directly, with request code 0.
		activity.onRequestPermissionsResult(0,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof PermissionNotice);
		notice.findViewById(R.id.btnDialogAction).performClick();
		// The notice's button opens this app's details screen, whose data carries the package name
		// after the scheme.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
		
		// Once granted, below Android 10 the file goes straight into the public Pictures folder
		shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the grant in place, the same button saves without asking.
		click(R.id.btnSave);
		awaitToast("Saved To Pictures");
		File[] saved = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one file lands in the public Pictures folder.
		assertEquals(1, saved.length);
		assertJpeg(saved[0]);
	}
	
	@Test
	public void shareResultSendsTheScreenshotThroughTheFileProvider() {
		start();
		pickPhoto("");
		scan();
		// The review prompt's action shares the result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAction).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser; the image goes as a content uri of the app's
		// file provider, with read access granted.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(text(R.string.file_provider), image.getAuthority());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
	
	@Test
	public void ratePromptsCycleAndRatingOpensTheStore() {
		start();
		// A stored count of nine is the state in which the next scan shows the rate prompt.
		prefs.edit().putInt("RATE_COUNT", 9).apply();
		pickPhoto("");
		scan();
		Dialog ratePrompt = ShadowDialog.getLatestDialog();
		assertTrue(ratePrompt instanceof RatePrompt);
		// After nine the count starts again at one, where the in-app review is requested: the
		// review prompt shows, and the count waits for the review, which no store gives here
		assertEquals(1, prefs.getInt("RATE_COUNT", 0));
		pickPhoto("");
		scan();
		// The next scan shows the review prompt, not another rate prompt.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewPrompt);
		assertEquals(1, prefs.getInt("RATE_COUNT", 0));
		// The first rate prompt, still held, opens the store page and marks the app as rated.
		ratePrompt.findViewById(R.id.btnDialogAction).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse(text(R.string.rate_address)), store.getData());
		assertTrue(prefs.getBoolean("isRated", false));
		
		// Once rated, only the review prompt follows a scan
		prefs.edit().putInt("RATE_COUNT", 3).apply();
		pickPhoto("");
		scan();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewPrompt);
		// Once rated, a scan still advances the count, from 3 to 4.
		assertEquals(4, prefs.getInt("RATE_COUNT", 0));
	}
	
	@Test
	public void shareAppAndPrivacyPolicyNeedANetwork() {
		start();
		menu(R.id.share_this_app);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text begins with the store address.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(R.string.store_address)));
		menu(R.id.privacy_policy);
		assertEquals(Uri.parse(text(R.string.privacy_policy_url)),
				shadowOf(activity).getNextStartedActivity().getData());
		
		// With no active network, neither menu item starts anything, and sharing toasts that there
		// is no internet.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		menu(R.id.share_this_app);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(text(R.string.no_internet_msg), lastToast());
		menu(R.id.privacy_policy);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
	
	@Test
	public void aRecordedVoicePlaysForItsResult() {
		AppUtils.extendedMode = true;
		start();
		// Granting the microphone up front lets the first press record instead of asking.
		shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
		menu(R.id.record_your_voice);
		click(R.id.btnRecordLeft);
		assertEquals(text(R.string.stop), shown(R.id.btnRecordLeft));
		// A second press on the same button stops the clip and flags it.
		click(R.id.btnRecordLeft);
		assertTrue(prefs.getBoolean("recordingLeft", false));
		click(R.id.btnClose);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragRecordYourVoice"));
		
		pickPhoto("");
		menu(R.id.go_left);
		scan();
		// The clip's path is the files folder plus the flag name and .3gp, as RecordVoiceFragment
		// writes it.
		String clip = activity.getFilesDir() + "/recordingLeft.3gp";
		// The activity plays the clip through its soundPool field; the test marks the path as
		// loaded before checking that it was played.
		android.media.SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		shadowOf(pool).notifyPathLoaded(clip, true);
		assertTrue(shadowOf(pool).wasPathPlayed(clip));
		Dialog before = ShadowDialog.getLatestDialog();
		// Five more seconds bring a new review prompt, a different dialog from the one seen
		// before.
		idle(5);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ReviewPrompt);
		assertTrue(before != ShadowDialog.getLatestDialog());
	}
	
	@Test
	public void removeAdvertsPurchaseFlow() {
		start();
		View banner = view(R.id.adContainerView);
		// The default cancel answer leaves the banner in place.
		menu(R.id.remove_adverts);
		assertEquals(View.VISIBLE, banner.getVisibility());
		
		answerForTest(BillingResponseCode.OK);
		menu(R.id.remove_adverts);
		assertEquals(View.GONE, banner.getVisibility());
		// A successful purchase hides the banner and stores the acknowledgement.
		assertTrue(prefs.getBoolean("isPurchaseAcknowledged", false));
		
		// A resume re-checks what is owned: another product is not the remove-ads one
		answerForTest(BillingResponseCode.USER_CANCELED, "other_product");
		// The resume checks the owned products again and brings the banner back.
		controller.pause().resume();
		idle(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertFalse(prefs.getBoolean("isPurchaseAcknowledged", true));
		
		// An already-owned answer also hides the banner and says so in a toast.
		answerForTest(BillingResponseCode.ITEM_ALREADY_OWNED);
		menu(R.id.remove_adverts);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(text(R.string.already_purchased), lastToast());
		
		// An error only toasts a message asking to try again.
		answerForTest(BillingResponseCode.ERROR);
		menu(R.id.remove_adverts);
		assertEquals(text(R.string.error_please_try_again), lastToast());
	}
	
	@Test
	public void anInterstitialLoadsWithAPhotoAndShowsWhenAPromptCloses() {
		start();
		pickPhoto("");
		// Picking a photo loads an interstitial into the activity's field.
		assertNotNull(ReflectionHelpers.getField(activity, "interstitialAd"));
		scan();
		// Closing the prompt shows the interstitial and clears the field.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogClose).performClick();
		idle(0);
		assertNull(ReflectionHelpers.getField(activity, "interstitialAd"));
		
		// With remove-ads owned after a resume, a new photo loads no interstitial.
		grantRemoveAds();
		controller.pause().resume();
		idle(1);
		pickPhoto("");
		assertNull(ReflectionHelpers.getField(activity, "interstitialAd"));
	}
	
	@Test
	public void theInstantAppAsksToInstall() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Setting the instant flag on the package's info makes the package manager report an
		// instant app.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
		start();
		assertEquals(View.VISIBLE, view(R.id.btnInstall).getVisibility());
		click(R.id.btnInstall);
		ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
		// The install button and the install prompt's action both open the default url for a
		// result with request code 7.
		assertEquals(7, install.requestCode);
		assertEquals(Uri.parse(text(R.string.default_url)), install.intent.getData());
		// Saving needs the installed game, so in the instant app it shows the install prompt.
		click(R.id.btnSave);
		assertTrue(ShadowDialog.getLatestDialog() instanceof InstallPrompt);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAction).performClick();
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}
}
