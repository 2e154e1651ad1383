/*
 * Tests the clock screen opened as the launcher opens it. The checks cover theme choice through
 * the stored preference, the per-second display driven by idling the main looper, and the analog
 * hand's background thread and its end on recreate. The battery broadcast and the date refresh on
 * the time tick are checked too. open() writes the theme before Host.launch so the activity reads
 * it when it is created.
 */
package com.drariria.digitalnightclockhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

	private Context app = RuntimeEnvironment.getApplication();

	/**
	 * Takes a string resource id and stores that resource's text, the same value chooseTheme
	 * stores.
	 */
	private Activity open(int theme) {
		app.getSharedPreferences(app.getString(R.string.preference_name), 0).edit()
				.putString(app.getString(R.string.current_theme), app.getString(theme)).commit();
		return Host.launch();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensTheDefaultClockTickingEachSecond() {
		Activity clock = Host.launch();
		assertEquals(app.getColor(R.color.default_digits), ((TextView) clock.findViewById(R.id.minutclock)).getCurrentTextColor());
		// Idling the looper for 1000 ms runs the Clock's next posted tick, so two idles one second
		// apart must change the seconds text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		String second = text(clock, R.id.secondsclock);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNotEquals(second, text(clock, R.id.secondsclock));
		assertTrue(text(clock, R.id.secondsclock).matches("\\d\\d"));
		// Twelve-hour form: the hour part accepts 00 to 12, with AM or PM shown in a separate
		// view.
		assertTrue(text(clock, R.id.minutclock).matches("(0\\d|1[0-2]):[0-5]\\d"));
		assertTrue(text(clock, R.id.ampmview).matches("AM|PM"));
		Date today = new Date();
		// The weekday is compared in English upper case, while the date and year use the default
		// locale.
		assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(today).toUpperCase(), text(clock, R.id.weekdayviewer));
		assertEquals(new SimpleDateFormat("dd MMMM").format(today), text(clock, R.id.dateviewer));
		assertEquals(new SimpleDateFormat("yyyy").format(today), text(clock, R.id.yearviewer));
		assertEquals("Alarm is OFF", text(clock, R.id.alarmonview));
	}

	@Test
	public void digitalThemeShowsTheSecondDigitalLayout() {
		Activity clock = open(R.string.digital_theme);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(app.getColor(R.color.digital_digits), ((TextView) clock.findViewById(R.id.minutclock)).getCurrentTextColor());
		assertTrue(text(clock, R.id.secondsclock).matches("\\d\\d"));
	}

	/**
	 * Collects threads that are running code of a class whose name ends in CountDownRunner; the
	 * analog test counts these as the hand's threads.
	 */
	private static Set<Thread> handThreads() {
		Set<Thread> found = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().endsWith("CountDownRunner"))
					found.add(thread.getKey());
		return found;
	}

	/**
	 * xhdpi fixes the density at 2, so at the default font scale 16sp becomes 32 px.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void analogThemeTurnsTheSecondsHandAndColoursToday() throws InterruptedException {
		// Hand threads from earlier tests may still be alive, so they are removed before counting.
		Set<Thread> earlier = handThreads();
		Activity clock = open(R.string.analog_theme);
		assertNull(clock.findViewById(R.id.minutclock));
		// labelsize is 16sp, scaled once by the density
		float label = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, clock.getResources().getDisplayMetrics());
		assertEquals(label, ((TextView) clock.findViewById(R.id.week1)).getTextSize(), 0.5f);
		int[] week = {R.id.week1, R.id.week2, R.id.week3, R.id.week4, R.id.week5, R.id.week6, R.id.week7};
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
		// into week, with week1 as Sunday.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		for (int day = 0; day < 7; day++)
			assertEquals(day == today, ((TextView) clock.findViewById(week[day])).getCurrentTextColor() == 0xff009cff);
		// the hand's thread posts each turn from outside the main thread
		for (int wait = 0; wait < 60 && clock.findViewById(R.id.imgsecond).getAnimation() == null; wait++) {
			// Up to 60 waits of 50 ms, three seconds in all, each followed by an idle so that work
			// posted from the hand's thread runs.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(clock.findViewById(R.id.imgsecond).getAnimation());
		Set<Thread> hand = handThreads();
		hand.removeAll(earlier);
		// Exactly one new hand thread is running for this screen.
		assertEquals(1, hand.size());
		// Recreating destroys the first screen; every hand thread it started must then end, each
		// given up to three seconds.
		clock.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : hand) {
			thread.join(3000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void batteryLevelShowsAsBarAndPercentZeroWhenMissing() {
		Activity clock = Host.launch();
		ProgressBar bar = (ProgressBar) clock.findViewById(R.id.batteryprog);
		// 80 comes from the sticky broadcast Host.launch sends, which the screen receives as soon
		// as it registers.
		assertEquals(80, bar.getProgress());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(57, bar.getProgress());
		assertEquals("57%", text(clock, R.id.percentageview));
		// A broadcast with no level extra: the screen shows 0 instead of keeping 57.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bar.getProgress());
		assertEquals("0%", text(clock, R.id.percentageview));
	}

	@Test
	public void timeTickRefreshesTheDate() {
		Activity clock = Host.launch();
		((TextView) clock.findViewById(R.id.dateviewer)).setText("");
		// Clearing the date first means only the tick's handler can have written it back.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new SimpleDateFormat("dd MMMM").format(new Date()), text(clock, R.id.dateviewer));
	}
}
