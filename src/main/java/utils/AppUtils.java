package utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

/**
 * The game's switches and small helpers shared by the screens.
 */
public class AppUtils {
	
	/**
	 * Extended mode gives four results instead of two: far left and far right too, with their
	 * menu items and voice recording.
	 */
	public static boolean extendedMode = false;
	/**
	 * Turns on the event-day rule: in normal mode an unsteered scan on a ReleaseSchedule date
	 * lands right.
	 */
	public static boolean eventModeEnabled = true;
	
	public static boolean isExtendedMode() {
		return extendedMode;
	}
	
	public static boolean isEventModeEnabled() {
		return eventModeEnabled;
	}
	
	/**
	 * isInstantApp exists only from API 26, so older devices always count as installed.
	 */
	public static boolean isInstantApp(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
				context.getPackageManager().isInstantApp();
	}
	
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The photo frame's size in pixels: the screen's width or height over the divisor.
	 */
	public static int frameSize(int screenPx, double divisor) {
		// Truncates: a 1080 px screen over 1.5 gives 720.
		return (int) (screenPx / divisor);
	}
	
	/**
	 * The photo's size in pixels: nine tenths of the frame, so that it sits inside the border.
	 */
	public static int photoSize(int screenPx, double divisor) {
		// Truncates again: a 720 px frame gives 648.
		return (int) (frameSize(screenPx, divisor) * 0.9);
	}
}
