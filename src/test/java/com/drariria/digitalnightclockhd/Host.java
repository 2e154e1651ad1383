/*
 * Every test starts the app through launch(), which finds the entry activity from the manifest
 * instead of naming it and builds it through the full start-up. pickTime needs an activity whose
 * picker fragment has been requested, and it leaves the main looper idle so the alarm it schedules
 * can be read at once.
 */
package com.drariria.digitalnightclockhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * What the device and its user do around the app: a clock at the wall time, a battery that
 * reports its level, the launcher that opens the MAIN/LAUNCHER entry, and a time picked.
 */
public class Host {

	public static Activity launch() {
		// Robolectric's uptime starts near zero; advancing it by its gap to
		// System.currentTimeMillis brings it level with wall time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(System.currentTimeMillis() - SystemClock.uptimeMillis()));
		Application app = RuntimeEnvironment.getApplication();
		// Sticky, so the screen receives level 80 as soon as it registers, before any test sends
		// its own broadcast.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			// Loads the class the manifest names for MAIN/LAUNCHER; if it cannot be found, the
			// test fails with an AssertionError.
			Class<? extends Activity> entry = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(entry, launch).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets the picker that the activity shows under the tag "Set Alarm" and presses Done. */
	public static void pickTime(FragmentActivity activity, int hour, int minute) {
		// Idling first lets the fragment transaction from show() run, so findFragmentByTag can see
		// the picker.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Set Alarm");
		TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
		dialog.updateTime(hour, minute);
		// Clicking the positive button triggers onTimeSet; the final idle runs anything it posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
